// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.entity;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private final EntityType type;
    private Location location;
    private String customName;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public int getEntityId() {
        return entityId;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Always moves and returns nothing; Bukkit's teleport returns a boolean telling whether the
     * move took place.
     */
    public void teleport(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public double getWidth() {
        return type.width;
    }

    public double getHeight() {
        return type.height;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }
}
