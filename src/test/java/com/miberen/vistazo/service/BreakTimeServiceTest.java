/*
 * Checks BreakTimeService.calculateBreakTicks on the target block and held item, set up by the
 * ticks helper, with worked tick counts. It covers tool and tier, efficiency, haste and mining
 * fatigue, unbreakable and instant blocks, and formatTicks rendering a tick count as ticks or
 * seconds.
 */
package com.miberen.vistazo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** The break-time rules behind the block HUD (job 2). */
class BreakTimeServiceTest {

    private final World world = new World("world");
    private final Player player = new Player(UUID.randomUUID(), new Location(world, 0, 64, 0, 0, 0));

    private int ticks(Material block, Material held, int efficiency) {
        Block target = world.getBlockAt(0, 65, 3);
        target.setType(block);
        ItemStack item = new ItemStack(held);
        if (efficiency > 0) item.addUnsafeEnchantment(Enchantment.EFFICIENCY, efficiency);
        player.getInventory().setItemInMainHand(item);
        return BreakTimeService.calculateBreakTicks(player, target);
    }

    @Test
    void toolAndTierSetSpeedAndDivisor() {
        // Stone has hardness 1.5. A wooden pickaxe has speed 2 and the correct-tool divisor is 30,
        // so 2 / 1.5 / 30 per tick gives 22.5, rounded up to 23.
        assertEquals(23, ticks(Material.STONE, Material.WOODEN_PICKAXE, 0));
        assertEquals(46, ticks(Material.STONE, Material.IRON_AXE, 0));
        // Wood and gold are below the stone tier, so the divisor is 100.
        assertEquals(150, ticks(Material.IRON_ORE, Material.WOODEN_PICKAXE, 0));
        assertEquals(25, ticks(Material.IRON_ORE, Material.GOLDEN_PICKAXE, 0));
        assertEquals(20, ticks(Material.COBWEB, Material.IRON_SWORD, 0));
    }

    @Test
    void efficiencyCountsOnlyWithTheCorrectToolAndEffectsScaleSpeed() {
        // Efficiency 5 adds 5² + 1 = 26 to the iron pickaxe's 6. Then 32 / 1.5 / 30 per tick gives
        // 1.4, rounded up to 2.
        assertEquals(2, ticks(Material.STONE, Material.IRON_PICKAXE, 5));
        assertEquals(46, ticks(Material.STONE, Material.IRON_AXE, 5));
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 1));
        // Haste amplifier 1 scales speed by 1 + 0.2 × 2 = 1.4, so 22.5 / 1.4 ≈ 16.1 rounds up to
        // 17.
        assertEquals(17, ticks(Material.STONE, Material.WOODEN_PICKAXE, 0));
        player.clearPotionEffects();
        player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 0));
        // Fatigue amplifier 0 scales speed by 0.3, so 22.5 / 0.3 = 75.
        assertEquals(75, ticks(Material.STONE, Material.WOODEN_PICKAXE, 0));
        // Fatigue stops growing at level 4.
        player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 9));
        // The scale is 0.3 to the power of the level, capped at 4. Then 22.5 / 0.0081 ≈ 2777.8
        // rounds up to 2778.
        assertEquals(2778, ticks(Material.STONE, Material.WOODEN_PICKAXE, 0));
    }

    @Test
    void unbreakableAndInstantBlocks() {
        // -1 marks a block that cannot be broken, whatever the tool.
        assertEquals(-1, ticks(Material.BEDROCK, Material.NETHERITE_PICKAXE, 5));
        assertEquals(0, ticks(Material.TORCH, Material.AIR, 0));
        // A speed of 32 on hardness-0.5 dirt gives 32 / 0.5 / 30 ≈ 2.1 per tick, at least a whole
        // block, so the break counts as instant at 0.
        assertEquals(0, ticks(Material.DIRT, Material.IRON_SHOVEL, 5));
    }

    @Test
    void formatTicksShowsTicksUnderASecondAndTenthsAbove() {
        assertEquals("~0t", BreakTimeService.formatTicks(0));
        assertEquals("19t", BreakTimeService.formatTicks(19));
        assertEquals("1.0s", BreakTimeService.formatTicks(20));
        // 23 ticks is 1.15 s, shown rounded to one decimal.
        assertEquals("1.2s", BreakTimeService.formatTicks(23));
    }
}
