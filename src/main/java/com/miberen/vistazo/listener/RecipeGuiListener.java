/*
 * Handles clicks in recipe views, recognised by their RecipeInventoryHolder. It cancels every
 * click in them, closes the view for players the plugin marks as disabled, and turns clicks on the
 * two arrow slots into previous-page or next-page requests to the recipe viewer service.
 */
package com.miberen.vistazo.listener;

import com.miberen.vistazo.VistazPlugin;
import com.miberen.vistazo.gui.RecipeInventoryHolder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class RecipeGuiListener implements Listener {

    private final VistazPlugin plugin;

    /**
     * Arrow slots in the crafting layout; the furnace pair below is checked in furnace views only.
     */
    private static final int PREV_SLOT = 38;
    private static final int NEXT_SLOT = 42;
    public static final int FURNACE_PREV = 20;
    public static final int FURNACE_NEXT = 24;

    public RecipeGuiListener(VistazPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof RecipeInventoryHolder holder)) return;

        // Cancelled before any other check, so items can never be moved out of a recipe view, even
        // when the clicker is not a player or has been disabled.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        if (plugin.isDisabled(player.getUniqueId())) {
            player.closeInventory();
            return;
        }

        // The raw slot counts the top inventory from 0, so clicks in the player's own inventory
        // never match an arrow slot. For example, raw slot 38 in a crafting view steps back one
        // recipe, while in a furnace view only slot 20 does that.
        int slot = event.getRawSlot();
        if (slot == (holder.isCrafting ? PREV_SLOT : FURNACE_PREV)) {
            plugin.getRecipeViewerService().navigate(player, holder, -1);
        } else if (slot == (holder.isCrafting ? NEXT_SLOT : FURNACE_NEXT)) {
            plugin.getRecipeViewerService().navigate(player, holder, +1);
        }
    }
}
