/*
 * Starts the recipe-viewer countdown when a player begins sneaking while looking at a solid block.
 * The block's material and the player's current location go to the plugin's recipe viewer service.
 */
package com.miberen.vistazo.listener;

import com.miberen.vistazo.VistazPlugin;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class RecipeViewerListener implements Listener {

    private final VistazPlugin plugin;

    public RecipeViewerListener(VistazPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Starting to sneak on a block starts the countdown; the service and the task handle the rest.
     */
    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        if (!event.isSneaking()) return;
        Player player = event.getPlayer();
        // The reach comes from the range setting, 6 when unset. Sneaking at nothing within that
        // reach, or at air, starts no countdown.
        Block block = player.getTargetBlockExact(plugin.getConfig().getInt("range", 6));
        if (block == null || block.getType().isAir()) return;
        plugin.getRecipeViewerService().startPendingOpen(player, block.getType(), player.getLocation());
    }
}
