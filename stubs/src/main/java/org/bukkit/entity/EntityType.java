// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.NamespacedKey;

/**
 * Entity types with their Minecraft 1.21 box size, maximum health and natural armor.
 */
public enum EntityType {
    PLAYER(0.6, 1.8, 20, 0),
    ZOMBIE(0.6, 1.95, 20, 2),
    COW(0.9, 1.4, 10, 0),
    WOLF(0.6, 0.85, 8, 0),
    SQUID(0.8, 0.8, 10, 0),
    BAT(0.5, 0.9, 6, 0),
    ENDER_DRAGON(16, 8, 200, 0);

    final double width;
    final double height;
    final double maxHealth;
    final double armor;

    EntityType(double width, double height, double maxHealth, double armor) {
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.armor = armor;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
