// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.RayTraceResult;

/**
 * A player whose screen is the server's output: chat, action bar, titles and open views each print
 * as a line.
 */
public class Player extends HumanEntity implements CommandSender {

    private static final double EYE_HEIGHT = 1.62;

    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();
    private String locale = "es_es";
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean op;
    private Inventory openInventory;

    public Player(UUID uniqueId, Location location) {
        super(EntityType.PLAYER, location);
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Location getEyeLocation() {
        Location at = getLocation();
        return new Location(at.getWorld(), at.getX(), at.getY() + EYE_HEIGHT, at.getZ(), at.getYaw(), at.getPitch());
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * Always false in this stub, while Bukkit reports whether the player is in a bed.
     */
    public boolean isSleeping() {
        return false;
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An op has every permission; anyone else only those whose default is true or not op. */
    @Override
    public boolean hasPermission(String permission) {
        // An op passes every check here, though Bukkit denies ops a permission whose default is
        // false or not op; attachments are not consulted.
        String def = Bukkit.getServer().getPermissionDefaults().getOrDefault(permission, "op");
        return op || def.equalsIgnoreCase("true") || def.equalsIgnoreCase("not op");
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[chat] " + message);
    }

    /**
     * The three timings are ignored, unlike Bukkit, which sends them to the client.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().print("[title] " + title + " | " + subtitle);
    }

    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        RayTraceResult result = eye.getWorld().rayTrace(eye, eye.getDirection(), maxDistance,
                FluidCollisionMode.NEVER, false, 0, entity -> false);
        return result == null ? null : result.getHitBlock();
    }

    /**
     * Null with no view open; Bukkit's version returns an InventoryView, the player's own one when
     * nothing else is open.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    /** Prints the view's title and size, then each slot that holds an item. */
    public void openInventory(Inventory inventory) {
        this.openInventory = inventory;
        Bukkit.getServer().print("[inventory] " + inventory.getTitle() + " (" + inventory.getSize() + ")");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                String shown = meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "";
                Bukkit.getServer().print("  " + slot + " " + item.getType() + " x" + item.getAmount() + shown);
            }
        }
    }

    public void closeInventory() {
        if (openInventory != null) {
            openInventory = null;
            Bukkit.getServer().print("[inventory] closed");
        }
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String channel = type == ChatMessageType.ACTION_BAR ? "actionbar" : "chat";
            Bukkit.getServer().print("[" + channel + "] " + TextComponent.toLegacyText(components));
        }
    }
}
