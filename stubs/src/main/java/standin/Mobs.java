// Stand-in for a Minecraft server: the kinds of mob it spawns, each a Bukkit entity interface.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Boss;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.WaterMob;

final class Mobs {

    private Mobs() {}

    /**
     * Builds the mob without putting it in a world, unlike a server's spawnEntity, which adds it
     * at once.
     */
    static LivingEntity create(EntityType type, Location at) {
        return switch (type) {
            case ZOMBIE -> new MonsterMob(type, at);
            case COW -> new AnimalMob(type, at);
            case WOLF -> new TameableMob(type, at);
            case SQUID -> new WaterMobMob(type, at);
            case BAT -> new AmbientMob(type, at);
            case ENDER_DRAGON -> new BossMob(type, at);
            case PLAYER -> throw new IllegalArgumentException("players join, they are not spawned");
        };
    }

    static class MonsterMob extends LivingEntity implements Monster {
        MonsterMob(EntityType type, Location at) {
            super(type, at);
        }
    }

    static class AnimalMob extends LivingEntity implements Animals {
        AnimalMob(EntityType type, Location at) {
            super(type, at);
        }
    }

    static class TameableMob extends AnimalMob implements Tameable {
        /**
         * Bukkit's Tameable also has setTamed; here only spawn's tamed option sets this field.
         */
        boolean tamed;

        TameableMob(EntityType type, Location at) {
            super(type, at);
        }

        @Override
        public boolean isTamed() {
            return tamed;
        }
    }

    static class WaterMobMob extends LivingEntity implements WaterMob {
        WaterMobMob(EntityType type, Location at) {
            super(type, at);
        }
    }

    static class AmbientMob extends LivingEntity implements Ambient {
        AmbientMob(EntityType type, Location at) {
            super(type, at);
        }
    }

    static class BossMob extends LivingEntity implements Boss {
        BossMob(EntityType type, Location at) {
            super(type, at);
        }
    }
}
