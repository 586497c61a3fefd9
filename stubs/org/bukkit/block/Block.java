// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Location getLocation();
    Material getType();
    byte getData();
    void setType(Material type);
    void setData(byte data, boolean applyPhysics);
    int getX();
    int getY();
    int getZ();
}
