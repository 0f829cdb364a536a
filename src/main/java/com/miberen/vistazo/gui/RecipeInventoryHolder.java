/*
 * Holds the context of one open recipe view: the viewing player, the item material, which recipe
 * of that material is shown, and whether it uses the crafting or the furnace layout. Because it is
 * the inventory's holder, click handling can recognise these views and read that context.
 */
package com.miberen.vistazo.gui;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class RecipeInventoryHolder implements InventoryHolder {

    private Inventory inventory;
    public final UUID playerUuid;
    public final Material material;
    public final int recipeIndex;
    public final boolean isCrafting;

    public RecipeInventoryHolder(UUID playerUuid, Material material, int recipeIndex, boolean isCrafting) {
        this.playerUuid = playerUuid;
        this.material = material;
        this.recipeIndex = recipeIndex;
        this.isCrafting = isCrafting;
    }

    /**
     * getInventory returns whatever was last passed here and null before any call, so set it once
     * the inventory has been created with this holder.
     */
    public void setInventory(Inventory inv) {
        this.inventory = inv;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
