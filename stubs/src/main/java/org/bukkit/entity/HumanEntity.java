// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.entity;

import org.bukkit.Location;

/** What can click in an inventory view; a player is one. */
public abstract class HumanEntity extends LivingEntity {

    protected HumanEntity(EntityType type, Location location) {
        super(type, location);
    }
}
