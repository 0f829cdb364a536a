// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.inventory;

import org.bukkit.Material;

public class FurnaceRecipe implements Recipe {

    private final ItemStack result;
    private final Material input;
    private final float experience;

    public FurnaceRecipe(ItemStack result, Material input, float experience) {
        this.result = result.clone();
        this.input = input;
        this.experience = experience;
    }

    public ItemStack getInput() {
        return new ItemStack(input);
    }

    public float getExperience() {
        return experience;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
