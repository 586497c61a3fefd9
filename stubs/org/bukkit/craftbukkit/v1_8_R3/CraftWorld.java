// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftProjectile;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * A world of blocks that are air until set, and of the entities spawned into it. Weather, time and
 * mob spawning are not simulated, so their settings change nothing here.
 */
public final class CraftWorld implements World {
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<String, Material> types = new HashMap<>();
    private final Map<String, Byte> data = new HashMap<>();
    private final List<CraftEntity> entities = new ArrayList<>();

    public CraftWorld(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    /**
     * The spawn point is fixed for every world, while a real world keeps its own.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    public List<CraftEntity> getEntities() { return entities; }

    Material typeAt(String key) { return types.getOrDefault(key, Material.AIR); }
    byte dataAt(String key) { return data.getOrDefault(key, (byte) 0); }

    void setBlock(String key, Material type, byte value) {
        types.put(key, type);
        data.put(key, value);
    }

    public Block getBlockAt(int x, int y, int z) { return new CraftBlock(this, x, y, z); }

    public Block getBlockAt(Location l) {
        return getBlockAt((int) Math.floor(l.getX()), (int) Math.floor(l.getY()), (int) Math.floor(l.getZ()));
    }

    /** The air block above the highest solid one, or the bottom block of an empty column. */
    public Block getHighestBlockAt(Location l) {
        int x = getBlockAt(l).getX(), z = getBlockAt(l).getZ();
        for (int y = 255; y >= 0; y--) {
            if (getBlockAt(x, y, z).getType() != Material.AIR) {
                return getBlockAt(x, y + 1, z);
            }
        }
        return getBlockAt(x, 0, z);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                players.add(p);
            }
        }
        return players;
    }

    /** Solid blocks within power blocks of the centre are destroyed unless BlockExplodeEvent is cancelled. */
    public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
        List<Block> blocks = new ArrayList<>();
        int r = (int) Math.ceil(power);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    Block b = getBlockAt(new Location(this, x + dx, y + dy, z + dz));
                    if (dx * dx + dy * dy + dz * dz <= power * power && b.getType() != Material.AIR) {
                        blocks.add(b);
                    }
                }
            }
        }
        BlockExplodeEvent event = new BlockExplodeEvent(getBlockAt(new Location(this, x, y, z)), blocks);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // The setFire flag is ignored and no entity takes damage, unlike a real explosion.
        for (Block b : breakBlocks ? event.blockList() : new ArrayList<Block>()) {
            b.setType(Material.AIR);
        }
        return true;
    }

    public void setAutoSave(boolean value) { }
    public void setKeepSpawnInMemory(boolean keepLoaded) { }
    public void setStorm(boolean hasStorm) { }
    public void setThundering(boolean thundering) { }
    public void setThunderDuration(int duration) { }
    public void setWeatherDuration(int duration) { }
    public void setAmbientSpawnLimit(int limit) { }
    public void setAnimalSpawnLimit(int limit) { }
    public void setMonsterSpawnLimit(int limit) { }
    public void setTime(long time) { }
    /** The stand-in has no clients that play sound. */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    private <T extends CraftEntity> T add(T entity) {
        entities.add(entity);
        return entity;
    }

    private Location here(Location l) {
        Location copy = l.clone();
        copy.setWorld(this);
        return copy;
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        switch (type) {
            case ARROW: return add(new CraftArrow(here(loc)));
            case EGG: return add(new CraftProjectile(type, here(loc)));
            case PIG: return spawnCreature(loc, CreatureType.PIG);
            // Only these three types can be spawned in this stub, while CraftBukkit spawns many
            // other types too.
            default: throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        }
    }

    /** A plug-in's creature: CreatureSpawnEvent with reason CUSTOM, and none if it is cancelled. */
    public LivingEntity spawnCreature(Location loc, CreatureType type) {
        CraftLivingEntity creature = new CraftLivingEntity(EntityType.valueOf(type.name()), here(loc));
        CreatureSpawnEvent event = new CreatureSpawnEvent(creature, SpawnReason.CUSTOM);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        return add(creature);
    }

    public Arrow spawnArrow(Location location, Vector direction, float speed, float spread) {
        // Direction, speed and spread are ignored, so the arrow is not launched, unlike in
        // CraftBukkit.
        return add(new CraftArrow(here(location)));
    }

    public Item dropItem(Location location, ItemStack item) {
        return add(new CraftItem(here(location), item));
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // No random offset is applied, unlike CraftBukkit's dropItemNaturally.
        return dropItem(location, item);
    }
}
