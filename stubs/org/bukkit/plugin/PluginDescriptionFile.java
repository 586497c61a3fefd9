// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.plugin;

/** A parameter type of a JavaPlugin constructor; the stand-in reads plugin.yml itself. */
public final class PluginDescriptionFile {
}
