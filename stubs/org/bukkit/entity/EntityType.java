// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.entity;

public enum EntityType {
    /** Projectiles, items and players: the kinds the stand-in spawns. */
    ARROW, EGG, DROPPED_ITEM, PLAYER, PIG
}
