// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public CraftLivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() { return health; }
    public double getMaxHealth() { return 20; }

    /** At 0 the entity dies and EntityDeathEvent fires; any health above 0 is alive again. */
    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
        }
        boolean wasAlive = health > 0;
        health = value;
        if (wasAlive && value <= 0) {
            Bukkit.getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
        }
    }

    @Override
    public boolean isDead() {
        return health <= 0 || super.isDead();
    }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }
}
