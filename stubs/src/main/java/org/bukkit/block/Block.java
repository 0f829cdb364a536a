// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public class Block {

    private Material type = Material.AIR;
    private BlockData blockData = new BlockData();

    public Material getType() {
        return type;
    }

    /** Wheat gets crop data, age 0 of 7; every other block plain data. */
    public void setType(Material type) {
        this.type = type;
        this.blockData = type == Material.WHEAT ? new Ageable(7) : new BlockData();
    }

    public BlockData getBlockData() {
        return blockData;
    }

    /**
     * What breaking the block with this tool drops, as Minecraft 1.21 has it for these blocks:
     * pickaxe blocks drop nothing without a pickaxe of the tier their tag needs, glass drops
     * nothing, unripe wheat drops nothing.
     */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        if (Tag.MINEABLE_PICKAXE.isTagged(type) && pickaxeTier(tool) < neededTier()) {
            return List.of();
        }
        return switch (type) {
            case AIR, GLASS, BLACK_STAINED_GLASS_PANE -> List.of();
            case STONE -> List.of(new ItemStack(Material.COBBLESTONE));
            case IRON_ORE -> List.of(new ItemStack(Material.RAW_IRON));
            case DIAMOND_ORE -> List.of(new ItemStack(Material.DIAMOND));
            case CLAY -> List.of(new ItemStack(Material.CLAY_BALL, 4));
            case WHEAT -> ((Ageable) blockData).getAge() < 7 ? List.of() : List.of(new ItemStack(Material.WHEAT));
            default -> List.of(new ItemStack(type));
        };
    }

    private int neededTier() {
        if (Tag.NEEDS_DIAMOND_TOOL.isTagged(type)) return 3;
        if (Tag.NEEDS_IRON_TOOL.isTagged(type)) return 2;
        if (Tag.NEEDS_STONE_TOOL.isTagged(type)) return 1;
        return 0;
    }

    /** -1 for anything that is not a pickaxe; wood and gold are tier 0. */
    private static int pickaxeTier(ItemStack tool) {
        String name = tool == null ? "" : tool.getType().name();
        if (!name.endsWith("_PICKAXE")) return -1;
        if (name.startsWith("STONE_")) return 1;
        if (name.startsWith("IRON_")) return 2;
        if (name.startsWith("DIAMOND_") || name.startsWith("NETHERITE_")) return 3;
        return 0;
    }
}
