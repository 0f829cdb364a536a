// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class RayTraceResult {

    private final Entity hitEntity;
    private final Block hitBlock;

    public RayTraceResult(Entity hitEntity, Block hitBlock) {
        this.hitEntity = hitEntity;
        this.hitBlock = hitBlock;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    public Block getHitBlock() {
        return hitBlock;
    }
}
