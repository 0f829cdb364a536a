/*
 * Runs every INTERVAL_TICKS ticks from startPendingOpen. Each run stops the hold if the player is
 * gone or dead, has stopped sneaking, or has moved more than 3 blocks from the starting spot.
 * Otherwise it adds the interval to its elapsed count, then either shows an action-bar progress
 * bar or, once the count reaches totalTicks, clears the pending entry and calls openRecipe.
 */
package com.miberen.vistazo.task;

import com.miberen.vistazo.VistazPlugin;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Counts down while the player holds sneak on a block and opens the recipe
 * GUI once the countdown completes without the player moving or un-sneaking.
 */
public class RecipeOpenTask extends BukkitRunnable {

    /** Ticks between each action-bar progress update. */
    public static final int INTERVAL_TICKS = 10;

    /** Maximum squared distance the player may move before cancellation. */
    private static final double MAX_DIST_SQ = 9.0; // 3 blocks

    /** Length of the visual progress bar. */
    private static final int BAR_LENGTH = 10;

    private final VistazPlugin plugin;
    private final Player player;
    private final Material material;
    private final Location origin;
    private final int totalTicks;
    private int ticksElapsed = 0;

    public RecipeOpenTask(VistazPlugin plugin, Player player, Material material,
                          Location origin, int totalTicks) {
        this.plugin = plugin;
        this.player = player;
        this.material = material;
        // A copy, so later changes to the caller's Location do not move the reference point.
        this.origin = origin.clone();
        this.totalTicks = totalTicks;
    }

    @Override
    public void run() {
        // Going offline or dying ends the task with no message.
        if (!player.isOnline() || player.isDead()) {
            cancel();
            return;
        }
        if (!player.isSneaking()) {
            sendBar(ChatColor.RED + "Mantenete agachado para ver la receta.");
            cancel();
            plugin.getRecipeViewerService().clearPending(player.getUniqueId());
            return;
        }
        // Comparing the squared distance against 9.0 tests a radius of 3 blocks without a square
        // root.
        if (player.getLocation().distanceSquared(origin) > MAX_DIST_SQ) {
            sendBar(ChatColor.RED + "No te muevas para ver la receta.");
            cancel();
            plugin.getRecipeViewerService().clearPending(player.getUniqueId());
            return;
        }

        // The count advances in interval steps, so the first run already counts 10. A totalTicks
        // of 0 or less therefore opens on the first run, before the bar math below could divide by
        // it.
        ticksElapsed += INTERVAL_TICKS;

        if (ticksElapsed >= totalTicks) {
            sendBar(ChatColor.GREEN + "\u2714 Receta encontrada!");
            cancel();
            plugin.getRecipeViewerService().clearPending(player.getUniqueId());
            // clearPending runs before openRecipe, so hasPending is already false when the GUI
            // opens.
            plugin.getRecipeViewerService().openRecipe(player, material);
            return;
        }

        // Draw progress bar
        int filled = (int) Math.round((double) ticksElapsed / totalTicks * BAR_LENGTH);
        int remaining = (int) Math.ceil((totalTicks - ticksElapsed) / 20.0);

        String bar = ChatColor.GREEN + "\u2588".repeat(filled)
                + ChatColor.DARK_GRAY + "\u2592".repeat(BAR_LENGTH - filled);

        sendBar(ChatColor.YELLOW + "Mantente agachado " + bar
                + ChatColor.YELLOW + " " + remaining + "s");
    }

    private void sendBar(String message) {
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(message)
        );
    }
}
