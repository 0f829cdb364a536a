// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit;

import java.util.Locale;

/**
 * Blocks carry their Minecraft 1.21 hardness (-1 for unbreakable); items are not blocks.
 */
public enum Material {
    AIR(0),
    STONE(1.5f),
    COBBLESTONE(2),
    DIRT(0.5f),
    SAND(0.5f),
    RED_SAND(0.5f),
    CLAY(0.6f),
    GLASS(0.3f),
    OAK_LOG(2),
    OAK_PLANKS(2),
    CRAFTING_TABLE(2.5f),
    WHEAT(0),
    BEDROCK(-1),
    IRON_ORE(3),
    DIAMOND_ORE(3),
    OBSIDIAN(50),
    COBWEB(4),
    FURNACE(3.5f),
    TORCH(0),
    BLACK_STAINED_GLASS_PANE(0.3f),
    STICK,
    RAW_IRON,
    IRON_INGOT,
    DIAMOND,
    COAL,
    CLAY_BALL,
    ARROW,
    BOOK,
    WOODEN_PICKAXE,
    STONE_PICKAXE,
    IRON_PICKAXE,
    GOLDEN_PICKAXE,
    DIAMOND_PICKAXE,
    NETHERITE_PICKAXE,
    IRON_AXE,
    IRON_SHOVEL,
    IRON_HOE,
    IRON_SWORD;

    private final boolean block;
    private final float hardness;

    Material() {
        this.block = false;
        this.hardness = 0;
    }

    Material(float hardness) {
        this.block = true;
        this.hardness = hardness;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Items give 0 here, while Bukkit's getHardness throws IllegalArgumentException for a material
     * that is not a block.
     */
    public float getHardness() {
        return hardness;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
