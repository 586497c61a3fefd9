// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventory;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** The server: its worlds, online players, event handlers, scheduler and the one plug-in it runs. */
public final class CraftServer implements Server, PluginManager {
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) { System.out.println(ChatColor.stripColor(message)); }
        public boolean isOp() { return true; }
    };
    private final CraftScheduler scheduler = new CraftScheduler();
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private JavaPlugin plugin;
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public CraftServer() {
        worlds.add(new CraftWorld("world"));
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return this; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public CraftScheduler getScheduler() { return scheduler; }
    public List<World> getWorlds() { return new ArrayList<>(worlds); }
    /**
     * This returns a snapshot copied at call time, unlike CraftBukkit, whose list is a live,
     * unmodifiable view of the online players.
     */
    public Collection<CraftPlayer> getOnlinePlayers() { return Collections.unmodifiableCollection(new ArrayList<>(players.values())); }
    /**
     * This is an exact, case-sensitive lookup, while CraftBukkit's getPlayer also matches a unique
     * name prefix and ignores case.
     */
    public CraftPlayer getPlayer(String name) { return players.get(name); }
    public JavaPlugin getPlugin() { return plugin; }

    public World getWorld(String name) {
        for (World w : worlds) {
            if (w.getName().equals(name)) {
                return w;
            }
        }
        return null;
    }

    public World createWorld(WorldCreator creator) {
        World world = getWorld(creator.name());
        if (world == null) {
            worlds.add(world = new CraftWorld(creator.name()));
        }
        return world;
    }

    /** The first world stays, and so does a world with players in it. */
    public boolean unloadWorld(World world, boolean save) {
        // This stub neither fires WorldUnloadEvent nor uses the save flag, and CraftBukkit's
        // unloadWorld does both.
        if (world == null || world == worlds.get(0) || !world.getPlayers().isEmpty()) {
            return false;
        }
        return worlds.remove(world);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new CraftInventory(owner, size, title);
    }

    public int broadcastMessage(String message) {
        for (Player p : getOnlinePlayers()) {
            p.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    public void registerEvents(Listener listener, Plugin owner) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterTypes().length == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, owner, m, h));
            }
        }
        handlers.sort(Comparator.comparing((Handler h) -> h.annotation.priority()));
    }

    public void unregisterEvents(Listener listener) {
        handlers.removeIf(h -> h.listener == listener);
    }

    /** Handlers run LOWEST first and MONITOR last; each sees what the earlier ones left. */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            // The ignoreCancelled flag of @EventHandler is never read here, so handlers also
            // receive cancelled events, unlike in Bukkit.
            if (h.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + h.listener.getClass().getName());
                    (e.getCause() != null ? e.getCause() : e).printStackTrace(System.out);
                }
            }
        }
    }

    public CraftPlayer join(String name, boolean op) {
        CraftPlayer player = new CraftPlayer(name, worlds.get(0).getSpawnLocation(), op);
        players.put(name, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) {
            broadcastMessage(event.getJoinMessage());
        }
        return player;
    }

    public void quit(CraftPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    /**
     * Loads the plug-in in a class loader of its own over the jar or folder (as a real server gives
     * each plug-in one), from the main class that its plugin.yml names, and enables it.
     */
    @SuppressWarnings("unchecked")
    public void loadPlugin(File file) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL(), getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        commands = new LinkedHashMap<>();
        if (description.get("commands") != null) {
            commands.putAll((Map<String, Map<String, Object>>) description.get("commands"));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).newInstance();
        System.out.println("Enabling " + description.get("name") + " v" + description.get("version"));
        try {
            // onLoad is never called here, whereas a real server calls it before onEnable.
            plugin.onEnable();
        } catch (Throwable e) {
            System.out.println("Error occurred while enabling " + description.get("name") + " (Is it up to date?)");
            e.printStackTrace(System.out);
            disablePlugin();
        }
    }

    /** onDisable, then its tasks and event handlers go, as a real server disables a plug-in. */
    public void disablePlugin() {
        if (plugin == null) {
            return;
        }
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
        scheduler.cancelTasks(plugin);
        handlers.removeIf(h -> h.owner == plugin);
        plugin = null;
    }

    /**
     * A command goes to the plug-in when its plugin.yml lists it; false from onCommand shows the
     * usage line, and an exception an internal error.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0];
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        for (Map.Entry<String, Map<String, Object>> c : commands.entrySet()) {
            // Only the command names listed in plugin.yml match; the aliases and the plugin-name
            // prefix that a real server also registers do not.
            if (plugin != null && c.getKey().equalsIgnoreCase(label)) {
                try {
                    if (plugin.onCommand(sender, new Command(c.getKey()), label, args)) {
                        return true;
                    }
                    Object usage = c.getValue() == null ? null : c.getValue().get("usage");
                    if (usage != null) {
                        sender.sendMessage(usage.toString().replace("<command>", label));
                    }
                } catch (Throwable e) {
                    sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
                    System.out.println("Exception executing command '" + label + "' in plugin " + plugin.getClass().getName());
                    e.printStackTrace(System.out);
                }
                return false;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    private static final class Handler {
        private final Listener listener;
        private final Plugin owner;
        private final Method method;
        private final EventHandler annotation;

        private Handler(Listener listener, Plugin owner, Method method, EventHandler annotation) {
            this.listener = listener;
            this.owner = owner;
            this.method = method;
            this.annotation = annotation;
        }
    }

    /** Server classes come from the server; the plug-in's own classes from its jar, fresh each load. */
    private static final class PluginClassLoader extends URLClassLoader {
        private PluginClassLoader(URL url, ClassLoader parent) {
            super(new URL[] {url}, parent);
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            boolean server = name.startsWith("java") || name.startsWith("org.bukkit.") || name.startsWith("net.minecraft.")
                    || name.startsWith("com.mojang.") || name.startsWith("org.yaml.");
            Class<?> c = findLoadedClass(name);
            if (c == null && !server && findResource(name.replace('.', '/') + ".class") != null) {
                c = findClass(name);
            }
            return c != null ? c : super.loadClass(name, resolve);
        }
    }
}
