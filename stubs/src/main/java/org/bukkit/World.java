// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * A world of full-cube blocks (air where none was set) and the entities spawned in it.
 */
public class World {

    /** Length of one ray-trace step, in blocks. */
    private static final double STEP = 0.01;

    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block());
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * Steps along the ray and returns the first entity that the filter accepts, its box grown by
     * raySize on every side, or the first block that is not air, whichever comes first.
     */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance,
                                   FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks,
                                   double raySize, Predicate<? super Entity> filter) {
        for (double t = 0; t <= maxDistance; t += STEP) {
            double x = start.getX() + direction.getX() * t;
            double y = start.getY() + direction.getY() * t;
            double z = start.getZ() + direction.getZ() * t;
            for (Entity entity : entities) {
                Location at = entity.getLocation();
                double half = entity.getWidth() / 2 + raySize;
                if (Math.abs(x - at.getX()) <= half && Math.abs(z - at.getZ()) <= half
                        && y >= at.getY() - raySize && y <= at.getY() + entity.getHeight() + raySize
                        && (filter == null || filter.test(entity))) {
                    return new RayTraceResult(entity, null);
                }
            }
            Block block = blocks.get((int) Math.floor(x) + "," + (int) Math.floor(y) + "," + (int) Math.floor(z));
            if (block != null && !block.getType().isAir()) {
                return new RayTraceResult(null, block);
            }
        }
        return null;
    }
}
