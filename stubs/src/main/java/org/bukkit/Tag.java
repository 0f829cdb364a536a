// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit;

import java.util.EnumSet;
import java.util.Set;

/**
 * The block tags of Minecraft 1.21, limited to the materials this stand-in knows.
 */
public final class Tag {

    public static final Tag MINEABLE_PICKAXE = new Tag(EnumSet.of(Material.STONE, Material.COBBLESTONE,
            Material.IRON_ORE, Material.DIAMOND_ORE, Material.OBSIDIAN, Material.FURNACE));
    public static final Tag MINEABLE_AXE = new Tag(EnumSet.of(Material.OAK_LOG, Material.OAK_PLANKS, Material.CRAFTING_TABLE));
    public static final Tag MINEABLE_SHOVEL = new Tag(EnumSet.of(Material.DIRT, Material.SAND, Material.RED_SAND, Material.CLAY));
    public static final Tag MINEABLE_HOE = new Tag(EnumSet.noneOf(Material.class));
    public static final Tag NEEDS_STONE_TOOL = new Tag(EnumSet.of(Material.IRON_ORE));
    public static final Tag NEEDS_IRON_TOOL = new Tag(EnumSet.of(Material.DIAMOND_ORE));
    public static final Tag NEEDS_DIAMOND_TOOL = new Tag(EnumSet.of(Material.OBSIDIAN));

    private final Set<Material> values;

    private Tag(Set<Material> values) {
        this.values = values;
    }

    public boolean isTagged(Material material) {
        return values.contains(material);
    }
}
