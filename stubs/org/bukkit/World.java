// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Declares only some methods of Bukkit's World interface, so a plug-in built against this stub can
 * call no others through it.
 */
public interface World {
    String getName();
    UUID getUID();
    Location getSpawnLocation();
    Block getHighestBlockAt(Location location);
    Block getBlockAt(Location location);
    Block getBlockAt(int x, int y, int z);
    List<Player> getPlayers();
    boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks);
    void setAutoSave(boolean value);
    void setKeepSpawnInMemory(boolean keepLoaded);
    void setStorm(boolean hasStorm);
    void setThundering(boolean thundering);
    void setThunderDuration(int duration);
    void setWeatherDuration(int duration);
    void setAmbientSpawnLimit(int limit);
    void setAnimalSpawnLimit(int limit);
    void setMonsterSpawnLimit(int limit);
    void setTime(long time);
    Entity spawnEntity(Location loc, EntityType type);
    LivingEntity spawnCreature(Location loc, CreatureType type);
    Arrow spawnArrow(Location location, Vector direction, float speed, float spread);
    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
