// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(type.maxHealth));
        attributes.put(Attribute.ARMOR, new AttributeInstance(type.armor));
        this.health = type.maxHealth;
    }

    public double getHealth() {
        return health;
    }

    /**
     * Any value is taken, while Bukkit throws IllegalArgumentException for health below 0 or above
     * the maximum.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    public boolean isDead() {
        return health <= 0;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
    }

    public void clearPotionEffects() {
        effects.clear();
    }
}
