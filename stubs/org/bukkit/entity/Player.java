// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

public interface Player extends HumanEntity, CommandSender, ProjectileSource {
    String getDisplayName();
    void updateInventory();
    void setSaturation(float value);
}
