// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.plugin.java;

import org.bukkit.plugin.PluginLoader;

public final class JavaPluginLoader implements PluginLoader {
}
