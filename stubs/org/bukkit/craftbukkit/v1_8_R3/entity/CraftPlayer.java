// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.List;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.Packet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public class CraftPlayer extends CraftHumanEntity implements Player {
    private final String name;
    private float saturation = 5;

    public CraftPlayer(String name, Location location, boolean op) {
        super(EntityType.PLAYER, location, op);
        this.name = name;
        entity = new EntityPlayer(this);
    }

    @Override
    public EntityPlayer getHandle() { return (EntityPlayer) entity; }
    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public void setSaturation(float value) { saturation = value; }
    public List<Packet> getReceivedPackets() { return getHandle().playerConnection.getSentPackets(); }
    /** The client is told its inventory anew; the stand-in's inventory is always the client's. */
    public void updateInventory() { }

    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(message).split("\n")) {
            System.out.println("[" + name + "] " + line);
        }
    }

    /** Teleports fire PlayerTeleportEvent (cause PLUGIN), which a listener may cancel. */
    @Override
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to, TeleportCause.PLUGIN);
        Bukkit.getServer().getPluginManager().callEvent(event);
        return !event.isCancelled() && super.teleport(to);
    }

    /** The client's walk: no event, as the stand-in has no movement checks. */
    public void moveTo(Location to) {
        super.teleport(to);
    }

    /** The respawn screen's button: full health where the player stands. */
    public void respawn() {
        setHealth(getMaxHealth());
    }
}
