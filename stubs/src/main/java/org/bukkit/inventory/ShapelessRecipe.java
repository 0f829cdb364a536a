// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class ShapelessRecipe implements Recipe {

    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public ShapelessRecipe(ItemStack result) {
        this.result = result.clone();
    }

    /**
     * Bukkit refuses more than nine ingredients; this stub adds any number.
     */
    public ShapelessRecipe addIngredient(Material ingredient) {
        ingredients.add(new ItemStack(ingredient));
        return this;
    }

    public List<ItemStack> getIngredientList() {
        return ingredients.stream().map(ItemStack::clone).toList();
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
