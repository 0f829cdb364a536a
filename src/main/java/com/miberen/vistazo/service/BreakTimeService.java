/*
 * Estimates how many ticks a player needs to break a block with the item in the main hand. It
 * first decides whether that item is the right tool type and a high enough tier, works out a speed
 * from the tool tier, Efficiency, Haste and Mining Fatigue, and divides that speed by the block
 * hardness. formatTicks turns the result into a short label.
 */
package com.miberen.vistazo.service;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class BreakTimeService {

    private BreakTimeService() {}

    public static int calculateBreakTicks(Player player, Block block) {
        Material mat = block.getType();
        float hardness = mat.getHardness();

        // Callers get -1 for blocks that cannot be broken and 0 for instant breaks.
        if (hardness < 0) return -1;   // unbreakable: bedrock, portals

        if (hardness == 0) return 0;

        ItemStack held = player.getInventory().getItemInMainHand();
        boolean correctTool = isCorrectTool(held, mat);

        double speed = computeSpeed(player, held, mat, correctTool);
        boolean canHarv = canHarvest(held, mat);

        // Example: stone with hardness 1.5 and an unenchanted iron pickaxe gives a speed of 6 and
        // a harvestable block, so damage is 6 / 1.5 / 30 ≈ 0.133 per tick and the result is
        // ceil(7.5) = 8 ticks.
        double damage = speed / hardness / (canHarv ? 30.0 : 100.0);
        if (damage > 1.0) return 0;  // instant

        return (int) Math.ceil(1.0 / damage);
    }

    public static boolean canHarvest(ItemStack tool, Material mat) {
        if (!Tag.NEEDS_STONE_TOOL.isTagged(mat)
                && !Tag.NEEDS_IRON_TOOL.isTagged(mat)
                && !Tag.NEEDS_DIAMOND_TOOL.isTagged(mat)) {
            return true;
        }
        if (tool == null || tool.getType() == Material.AIR) return false;

        String name = tool.getType().name();

        // The highest tier is checked first, so a block in several tier tags needs the strictest
        // tool. Tiers are matched by name prefix, so a golden tool never counts for tier-tagged
        // blocks.
        if (Tag.NEEDS_DIAMOND_TOOL.isTagged(mat)) {
            return name.startsWith("DIAMOND_") || name.startsWith("NETHERITE_");
        }
        if (Tag.NEEDS_IRON_TOOL.isTagged(mat)) {
            return name.startsWith("IRON_") || name.startsWith("DIAMOND_") || name.startsWith("NETHERITE_");
        }
        if (Tag.NEEDS_STONE_TOOL.isTagged(mat)) {
            return name.startsWith("STONE_") || name.startsWith("IRON_")
                    || name.startsWith("DIAMOND_") || name.startsWith("NETHERITE_");
        }
        return true;
    }

    public static boolean isCorrectTool(ItemStack tool, Material mat) {
        if (tool == null || tool.getType() == Material.AIR) return false;
        String name = tool.getType().name();

        // Suffix matching keeps pickaxes out of the axe case, because "_PICKAXE" does not end with
        // "_AXE".
        if (name.endsWith("_PICKAXE") && Tag.MINEABLE_PICKAXE.isTagged(mat)) return true;
        if (name.endsWith("_AXE") && Tag.MINEABLE_AXE.isTagged(mat)) return true;
        if (name.endsWith("_SHOVEL") && Tag.MINEABLE_SHOVEL.isTagged(mat)) return true;
        if (name.endsWith("_HOE") && Tag.MINEABLE_HOE.isTagged(mat)) return true;
        if (name.endsWith("_SWORD") && mat == Material.COBWEB) return true;

        return false;
    }

    private static double computeSpeed(Player player, ItemStack tool, Material mat, boolean correctTool) {
        double speed = getBaseSpeed(tool, correctTool);

        if (correctTool && tool != null && tool.getType() != Material.AIR) {
            int eff = tool.getEnchantmentLevel(Enchantment.EFFICIENCY);
            // Efficiency only helps with the right tool. For example, level 2 adds 2*2 + 1 = 5.
            if (eff > 0) speed += eff * eff + 1.0;
        }

        PotionEffect haste = player.getPotionEffect(PotionEffectType.HASTE);
        // Each Haste level adds 20% to the speed. Mining Fatigue multiplies by 0.3 per level,
        // capped at four levels, which is 0.0081.
        if (haste != null) speed *= 1.0 + 0.2 * (haste.getAmplifier() + 1);

        PotionEffect fatigue = player.getPotionEffect(PotionEffectType.MINING_FATIGUE);
        if (fatigue != null) speed *= Math.pow(0.3, Math.min(fatigue.getAmplifier() + 1, 4));

        return speed;
    }

    private static double getBaseSpeed(ItemStack tool, boolean correctTool) {
        if (!correctTool || tool == null || tool.getType() == Material.AIR) return 1.0;
        String n = tool.getType().name();
        if (n.startsWith("WOODEN_"))    return 2.0;
        if (n.startsWith("STONE_"))     return 4.0;
        if (n.startsWith("IRON_"))      return 6.0;
        if (n.startsWith("DIAMOND_"))   return 8.0;
        if (n.startsWith("NETHERITE_")) return 9.0;
        // Golden tools are the fastest tier here, even though canHarvest rejects them for
        // tier-tagged blocks.
        if (n.startsWith("GOLDEN_"))    return 12.0;
        return 1.0;
    }

    public static String formatTicks(int ticks) {
        if (ticks <= 0) return "~0t";
        if (ticks < 20) return ticks + "t";
        // Rounded to tenths of a second. For example, 25 ticks becomes 12.5, rounds to 13 and
        // prints "1.3s", and 40 ticks prints "2.0s".
        long shifted = Math.round(ticks / 20.0 * 10.0);
        return (shifted / 10) + "." + (shifted % 10) + "s";
    }
}
