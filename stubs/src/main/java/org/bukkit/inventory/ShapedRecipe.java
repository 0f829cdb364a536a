// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe implements Recipe {

    private final ItemStack result;
    private final Map<Character, ItemStack> ingredients = new HashMap<>();
    private String[] shape = new String[0];

    public ShapedRecipe(ItemStack result) {
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... rows) {
        this.shape = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, new ItemStack(ingredient));
        return this;
    }

    public String[] getShape() {
        return shape.clone();
    }

    /** Copies of the ingredients by key; a key with no ingredient is absent. */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> copy = new HashMap<>();
        ingredients.forEach((key, item) -> copy.put(key, item.clone()));
        return copy;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
