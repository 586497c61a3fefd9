/*
 * Runs the capture-the-flag plugin: the server constructs it once, and onEnable builds the game
 * handler, console, config, class prefabs and map manager, then registers this object as its own
 * event listener. onEnable also reads the GlobalSpawn, AutoStart and MinPlayersToStart config
 * keys, scans maps and battle classes, and starts a game when AutoStart is on and a set-up map
 * exists. onCommand dispatches text commands by their label to the map, poll, class-picker and
 * settings code. The event handlers forward events to GameHandler while its state is GAME, and
 * otherwise mostly cancel them for non-operators. Static helpers give other classes access to the
 * single instance's state, so they work only after a constructor has run. Location string helpers
 * write and read the stored spawn format.
 */
package ctf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as both the plugin object and its own Listener; onEnable passes this object twice to
 * registerEvents, as listener and as owning plugin.
 */
public final class CTFPLUGIN extends JavaPlugin implements Listener {

    final static int delay_lobby2game = 200;
    final static int delay_endgame2lobby = 300;
    /**
     * Set by every constructor and never cleared, even in onDisable. Every static accessor reads
     * it and so needs a constructed plugin.
     */
    private static CTFPLUGIN instance = null;
    /**
     * Live list of online players. onEnable fills it with everyone already online, PlayerJoin adds
     * and PlayerQuit removes. getGamePlayers returns this same list object, so any caller that
     * changes it changes the plugin's list.
     */
    private final ArrayList<Player> gameplayers = new ArrayList<>();
    /**
     * gamehandler, c, tc, pm and mapmgr are assigned only in onEnable, each in its own try block.
     * If one constructor throws, its field stays null and the enable is aborted. This is why the
     * event handlers and commands test gamehandler for null first.
     */
    private GameHandler gamehandler;
    private Console c;
    private TinyConfig tc;
    private PrefabManager<CTFBattleClass> pm;
    private MapManager mapmgr;
    /**
     * Set from the AutoStart config key and by "ctf set autostart". Within this class it is read
     * only near the end of onEnable, so a change made by command takes effect at the next enable;
     * the saved config value carries it there.
     */
    private boolean autoexe = false;
    final static ItemStack emptystack = new ItemStack(Material.AIR);
    /**
     * Title given to the class-picker inventory that getClassInventory builds.
     */
    final static String classinventoryname = "Available Class List";
    /**
     * One poll object shared by the vote command, requestNewMap and getVotedMap; onDisable resets
     * it.
     */
    private final Poll currentpoll = new Poll();
    
    
    /**
     * Where players go when they join outside a game, and where dead entities are sent when there
     * is no game handler. onEnable sets it from the config or from world 0's spawn, "ctf set
     * globalspawn" replaces it, and onDisable nulls it.
     */
    private org.bukkit.Location globalspawn;
    // used by getGlobalSpawn() while no global spawn is set
    private org.bukkit.Location defaultspawnlocation;
    
    /**
     * onCommand compares the command label against these strings with case-sensitive equals, so an
     * alias registered under another name matches none of them and the method returns false.
     */
    private static final String cmd_console     = "console";
    private static final String cmd_ctf         = "ctf";
    private static final String cmd_loadmap     = "loadmap";
    private static final String cmd_unloadmap   = "unloadmap";
    private static final String cmd_listmaps    = "listmaps";
    private static final String cmd_listworlds  = "listworlds";
    private static final String cmd_tpworld     = "tpworld";
    private static final String cmd_mapedit     = "mapedit";
    private static final String cmd_vote        = "vote";
    private static final String cmd_class       = "class";
   
    /**
     * Sent by checkGenericPermission and by the op checks in the "ctf set" branches.
     */
    private static final String msg_nopermission = ChatColor.RED.toString() + "Invalid Permission";
    private static final String msg_playeronlycmd = "Command not available for console.";
    private static final String msg_unknownerror = "Unknown error occured while executing command.";
    private static final String msg_fail2exe = "Cannot execute this command now.";
    
    
    /**
     * No-argument constructor. checkSingleton runs before setInstance so that a second
     * construction throws while the first instance is still the one stored.
     */
    public CTFPLUGIN()
    {
        super();
        checkSingleton(0);
        setInstance();
    }
    /**
     * Same singleton steps as the other constructors; it passes the server object up to JavaPlugin
     * and reports constructor id 1.
     */
    @Deprecated
    protected CTFPLUGIN(PluginLoader loader, Server server, PluginDescriptionFile description, File dataFolder, File file) {
        super(loader, server, description, dataFolder, file);
        checkSingleton(1);
        setInstance();
    }
    /**
     * Loader-based constructor that reports constructor id 2; the singleton steps are the same.
     */
    protected CTFPLUGIN(JavaPluginLoader loader, PluginDescriptionFile description, File dataFolder, File file) {
        super(loader, description, dataFolder, file);
        checkSingleton(2);
        setInstance();
    }
    private final void setInstance() {
        instance = this;
    }
    /**
     * Prints which constructor ran, then throws AssertionError if an instance already exists.
     * Because the static field is only ever set, any second construction while this class stays
     * loaded fails here.
     */
    private static final void checkSingleton(int i) {
        System.out.println("Constructor id: " + i);
        if(instance != null) {
            throw new AssertionError("Only one instance of 'CTFPLUGIN' can be instantiated.");
        }
        String msg = ChatColor.RESET.toString() + ChatColor.GREEN + "First Instantiation after Initialization";
        System.out.println(msg);
    }
    /**
     * Each setup step has its own try block and only records a failure in abortEnable. That way
     * every failing step is logged before the single InitializationException at the end. The
     * version check is the exception: it throws at once.
     */
    @Override
    public final void onEnable() {
        String v = getVersion();
        System.out.println("Server Version: " + v);
        // getVersion returns the last segment of the server implementation's package name, so only
        // a server whose package name ends in a segment starting with this prefix passes.
        if(!v.startsWith("v1_8_R3")) {
            throw new InitializationException("Wrong Bukkit Version");
        }
        boolean abortEnable = false;
        try {
            // Top block above world 0's spawn point; getGlobalSpawn returns it whenever
            // globalspawn is null.
            defaultspawnlocation = Bukkit.getWorlds().get(0).getHighestBlockAt(Bukkit.getWorlds().get(0).getSpawnLocation()).getLocation();
        }catch(Exception e) {
            System.out.println("Exception occured while setting default spawn location.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        try {
            gamehandler = new GameHandler();
        }catch(Exception e) {
            System.out.println("Exception occured while instantiating 'GameHandler'.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        try {
            c = new Console();
        }catch(Exception e) {
            System.out.println("Exception occured while instantiating 'Console'.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        try {
            // Config file "ctfconfiguration.cfg" in folder "CTF/config" ("CTF\config" on Windows),
            // built with the platform separator. If this constructor throws, tc stays null and the
            // next block fails with its own logged exception and also aborts.
            tc = new TinyConfig("CTF" + File.separator + "config", "ctfconfiguration.cfg");
        }catch(Exception e) {
            System.out.println("Exception occured while instantiating 'TinyConfig'.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        try {
            tc.createConfigFile();
        }catch(Exception e) {
            System.out.println("Exception occured while creating new file for 'TinyConfig'.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        try {
            pm = new PrefabManager<>();
        }catch(Exception e) {
            System.out.println("Exception occured while instantiating 'PrefabManager'.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        try {
            mapmgr = new MapManager();
        }catch(Exception e) {
            System.out.println("Exception occured while instantiating 'MapManager'.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        try {
            // A failure here is only logged and does not set abortEnable. The config read and the
            // map scan below behave the same way.
            tc.setExceptionAction(new TinyConfig.ExceptionAction() {
                @Override
                public void ExceptionOccured(Exception e) {
                    e.printStackTrace(System.out);
                }
            });
        }catch(Exception e) {
            System.out.println("Exception occured while setting exception handler for 'TinyConfig'.");
            e.printStackTrace(System.out);
        }
        try {
            // Registers the @EventHandler methods below. Until this succeeds, the plugin receives
            // no join, damage or block events.
            getServer().getPluginManager().registerEvents(this, this);
        }catch(Exception e) {
            System.out.println("Exception occured while registering bukkit event handler.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        
        
        try {
            // On first run the key is missing, so "null" is stored and world 0's spawn is used. On
            // the next start, parseLocation rejects "null", so the method prints "Please set
            // global spawn." and falls back to the same spawn until "ctf set globalspawn" stores a
            // real location.
            if(tc.contains("GlobalSpawn")) {
                try {
                    globalspawn = parseLocation(tc.getStringValue("GlobalSpawn"), Bukkit.getWorlds().get(0));
                }catch(LocationParseException e) {
                    System.out.println("Please set global spawn.");
                    globalspawn = Bukkit.getWorlds().get(0).getSpawnLocation();
                }
            }else {
                tc.setStringValue("GlobalSpawn", "null");
                globalspawn = Bukkit.getWorlds().get(0).getSpawnLocation();
            }
            // Only the value "true", in any letter case, turns AutoStart on. A missing key or any
            // other value, for example "yes", is rewritten as "false" in the config.
            if(tc.contains("AutoStart") && tc.getStringValue("AutoStart").equalsIgnoreCase("true")) {
                autoexe = true;
            }else {
                tc.setStringValue("AutoStart", "false");
            }
            // A non-numeric value makes parseInt throw into the catch below, which also skips
            // saveConfig for this pass. When the key is missing, "5" is written, but setMinPlayers
            // is not called, so GameHandler keeps its own value until the next enable.
            if(tc.contains("MinPlayersToStart")) {
                GameHandler.setMinPlayers(Integer.parseInt(tc.getStringValue("MinPlayersToStart")));
            }else {
                tc.setStringValue("MinPlayersToStart", "5");
            }
            tc.saveConfig();
        }catch(Exception e) {
            System.out.println("Exception occured while reading main config.");
            e.printStackTrace(System.out);
        }
        
        try {
            System.out.println("CTF Battle maps found:");
            // A failure while scanning maps is logged but does not abort the enable; the game
            // simply finds no set-up maps below.
            mapmgr.scanMapsFolder(true);
        }catch(Exception e) {
            System.out.println("Exception occured while scanning for maps.");
            e.printStackTrace(System.out);
        }
        try {
            System.out.println("CTF Battle classes found:");
            // Prefab 0 becomes the default class, so a scan that yields no class 0 makes this
            // block fail and aborts the enable.
            pm.addAll(CTFBattleClassLoader.ScanClassFolder());
            pm.setDefaultPrefab(pm.getPrefabByID(0));
        }catch(Exception e) {
            System.out.println("Exception occured while scanning for classes.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }catch(ThreadDeath td) {
            throw td;
        }
        catch(Error e) {
            System.out.println("Error occured while scanning for classes.");
            e.printStackTrace(System.out);
            abortEnable = true;
        }
        
        // Reached only after every step has run, so the log shows all failures at once. The throw
        // comes before the player list is filled or a game starts.
        if(abortEnable) {
            System.out.println("Unable to start CTF plugin. See Exception log for details");
            throw new InitializationException();
        }
        
        // Players online before the enable, for example after a plugin reload, get no PlayerJoin
        // event, so they are added here.
        for(Player p : Bukkit.getOnlinePlayers()) {
            gameplayers.add(p);
        }
        // Both conditions must hold: at least one map that reports setup, and AutoStart on.
        // Otherwise a message says which one blocked the start.
        if(mapmgr.getSetupMapCount() > 0) {
            if(autoexe) {
                gamehandler.InitializeGame();
            }else {
                System.out.println("AutoStart setting is off, aborting start operation.");
            }
        }else {
            System.out.println("Cannot auto-start the game, no playable maps found!");
        }
        System.out.println("CTF Plugin Started");
    }
    /**
     * Each teardown step has its own try so that one failure does not skip the rest. The game is
     * ended before its maps are unloaded, and the maps are unloaded before the map manager is
     * disposed.
     */
    @Override
    public final void onDisable() {
        try {
            gamehandler.TerminateGame();
        }catch(Exception e) { e.printStackTrace(); }
        try {
            mapmgr.UnloadAll();
        }catch(Exception e) { e.printStackTrace(); }
        try {
            pm.clear();
        }catch(Exception e) { e.printStackTrace(); }
        try {
            mapmgr.dispose();
        }catch(Exception e) { e.printStackTrace(); }
        try {
            currentpoll.resetPoll();
        }catch(Exception e) { e.printStackTrace(); }
        // Once globalspawn is null, getGlobalSpawn returns defaultspawnlocation instead.
        globalspawn = null;
        System.out.println("CTF plugin disabled.");
    }
    private final Inventory getClassInventory(Player player) {
        // Chest-style inventories take sizes in rows of nine, so the size is rounded up. For
        // example, 10 classes give 18 slots and 0 to 9 classes give 9.
        Inventory inv = Bukkit.createInventory(player, getMinMultipleOfNine(pm.getPrefabCount()), classinventoryname);
        Prefab[] prefabs = pm.getPrefabArray();
        ItemStack is = new ItemStack(Material.PAPER, 1);
        // One paper stack is renamed for each prefab and a clone is stored, so every slot gets its
        // own name and lore. Each item goes into the slot numbered by the prefab's local ID, so
        // every local ID must be below the inventory size.
        for(int i=0; i<prefabs.length; ++i) {
            setDisplayName(is, prefabs[i].name);
            setLore(is, prefabs[i].description);
            inv.setItem(prefabs[i].getPrefabLocalID(), is.clone());
        }
        return inv;
    }
    /**
     * Returns true when a command succeeded. On false, the server also shows the command's usage
     * text from the plugin description. Each label branch checks the sender type, permission and
     * argument count before it acts.
     */
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(label.equals(cmd_vote)) {
            if(sender instanceof Player) {
                if(currentpoll.isActive()) {
                    // args[0] must parse as an int vote id. Poll.registerVote decides whether that
                    // id and this player's vote are accepted.
                    if(args.length >= 1) {
                        try {
                            int id = Integer.parseInt(args[0]);
                            if(currentpoll.registerVote(id, (Player) sender)) {
                                sender.sendMessage("You vote was registered.");
                                return true;
                            }else {
                                sender.sendMessage("Unable to register vote.");
                                return false;
                            }
                        }catch(java.lang.NumberFormatException e) {
                            sender.sendMessage("Error parsing vote is specified.");
                            return false;
                        }
                    }else {
                        sender.sendMessage("Usage: vote [vote id]");
                        return false;
                    }
                }else {
                    sender.sendMessage("No polls are currently active.");
                    return false;
                }
            }else {
                sender.sendMessage(msg_playeronlycmd);
                return false;
            }
        }else
        if(label.equals(cmd_class)) {
            // Opens the class picker only in the GAME and LOBBY states; any other state, or a
            // missing handler, gets msg_fail2exe.
            if(sender instanceof Player) {
                if(gamehandler != null) {
                    if(gamehandler.getGameState() == GameState.GAME || gamehandler.getGameState() == GameState.LOBBY) {
                        ((Player)sender).openInventory(getClassInventory((Player) sender));
                        return true;
                    }else {
                        sender.sendMessage(msg_fail2exe);
                        return false;
                    }
                }else {
                    sender.sendMessage(msg_fail2exe);
                    return false;
                }
            }else {
                sender.sendMessage(msg_playeronlycmd);
                return false;
            }
        }else
        if(label.equals(cmd_mapedit)) {
            // Argument layout is "mapedit <map> <sub> ...". The map must exist and be loaded, and
            // it must not be the map the game handler is using, because edits go straight into the
            // live map object.
            if(checkGenericPermission(sender)) {
                if(args.length >= 1) {
                    MapManager.CTFMap map = mapmgr.getMap(args[0]);
                    if(map!=null) {
                        if(map.isLoaded()) {
                            // Editing is allowed when there is no handler, no game map, or a game
                            // map whose ID differs from this map's ID.
                            if(gamehandler == null || gamehandler.getGameMap() == null || gamehandler.getGameMap().getID() != map.getID()) {
                                if(args.length >= 2) {
                                    if(args[1].equalsIgnoreCase("teams")) {
                                        if(args.length >= 3) {
                                            // "teams setcount <n>": a non-integer n is caught
                                            // below. The range of n is up to CTFMap.setTeamCount.
                                            if(args[2].equalsIgnoreCase("setcount")) {
                                                if(args.length >= 4) {
                                                    try {
                                                        map.setTeamCount(Integer.parseInt(args[3]));
                                                        sender.sendMessage("Map count set to " + args[3] + ".");
                                                        return true;
                                                    }catch(java.lang.NumberFormatException e) {
                                                        sender.sendMessage("Error occured while parsing team count.");
                                                        return false;
                                                    }
                                                }else {
                                                    sender.sendMessage("Usage: mapedit "+ map.getName() +" teams setcount [int{number of teams}]");
                                                    return false;
                                                }
                                            }else
                                            if(args[2].equalsIgnoreCase("get")) {
                                                // "teams get <team> <action> ...": the team is
                                                // looked up by name. The catch at the end of this
                                                // branch also receives NumberFormatException from
                                                // the coordinate parsing, so bad coordinates get the
                                                // generic msg_unknownerror reply.
                                                if(args.length >= 4) {
                                                    try {
                                                        TeamData team = map.getTeamByName(args[3]);
                                                        if(team != null) {
                                                            if(args.length >= 5) {
                                                                    if(args[4].equalsIgnoreCase("setflag")) {
                                                                        // With x, y and z given (eight arguments in all),
                                                                        // the flag goes at those coordinates in the map's
                                                                        // world with yaw and pitch 0. Otherwise a player in
                                                                        // the same world, compared by world UID, sets it to
                                                                        // a clone of their own location.
                                                                        if(args.length >= 8) {
                                                                            double x = Double.parseDouble(args[5]);
                                                                            double y = Double.parseDouble(args[6]);
                                                                            double z = Double.parseDouble(args[7]);
                                                                            team.setFlag(new org.bukkit.Location(map.getWorld(), x, y, z));
                                                                            sender.sendMessage("Flag location[" + x + ", " + y + ", " + z + "] set for team '" + team.getName() + "' in map '" + map.getName() + "'.");
                                                                            return true;
                                                                        }else {
                                                                            if(sender instanceof Player) {
                                                                                if(((Player)sender).getWorld().getUID().equals(map.getWorld().getUID())) {
                                                                                    team.setFlag(((Player)sender).getLocation().clone());
                                                                                    sender.sendMessage("Set flag location of team '" + team.getName() + "' in map '" + map.getName() + "' to current location.");
                                                                                    return true;
                                                                                }else {
                                                                                    sender.sendMessage("You are located in different world.");
                                                                                    return false;
                                                                                }
                                                                            }else {
                                                                                sender.sendMessage("Usage: mapedit "+ map.getName() +" teams "+ team.getName() +" setflag [x y z]");
                                                                                return false;
                                                                            }
                                                                        }
                                                                    }else
                                                                    if(args[4].equalsIgnoreCase("setspawn")) {
                                                                        // Same argument handling as setflag, but it sets the
                                                                        // team spawn point.
                                                                        if(args.length >= 8) {
                                                                            double x = Double.parseDouble(args[5]);
                                                                            double y = Double.parseDouble(args[6]);
                                                                            double z = Double.parseDouble(args[7]);
                                                                            team.setSpawn(new org.bukkit.Location(map.getWorld(), x, y, z));
                                                                            sender.sendMessage("Spawn location[" + x + ", " + y + ", " + z + "] set for team '" + team.getName() + "' in map '" + map.getName() + "'.");
                                                                            return true;
                                                                        }else {
                                                                            if(sender instanceof Player) {
                                                                                if(((Player)sender).getWorld().getUID().equals(map.getWorld().getUID())) {
                                                                                    team.setSpawn(((Player)sender).getLocation().clone());
                                                                                    sender.sendMessage("Set spawn location of team '" + team.getName() + "' in map '" + map.getName() + "' to current location.");
                                                                                    return true;
                                                                                }else {
                                                                                    sender.sendMessage("You are located in different world.");
                                                                                    return false;
                                                                                }
                                                                            }else {
                                                                                sender.sendMessage("Usage: mapedit "+ map.getName() +" teams "+ team.getName() +" setspawn [x y z]");
                                                                                return false;
                                                                            }
                                                                        }
                                                                    }else
                                                                    if(args[4].equalsIgnoreCase("setname")) {
                                                                        // Only the single argument args[5] becomes the new
                                                                        // name, so a name containing spaces is cut at the
                                                                        // first space.
                                                                        if(args.length >= 6) {
                                                                            String prevName = team.getName();
                                                                            team.setName(args[5]);
                                                                            sender.sendMessage("Changed name of team from '" + prevName + "' to '" + team.getName() + "' in map '" + map.getName() + "'.");
                                                                            return true;
                                                                        }else {
                                                                            sender.sendMessage("Usage: mapedit "+ map.getName() +" teams "+ team.getName() +" setname [new name]");
                                                                            return false;
                                                                        }
                                                                    }else
                                                                    if(args[4].equalsIgnoreCase("setflagdata")) {
                                                                        // Byte.parseByte accepts -128 to 127. For example,
                                                                        // "14" is stored, while "200" throws
                                                                        // NumberFormatException and gets "Error occured
                                                                        // while parsing data.".
                                                                        if(args.length >= 6) {
                                                                            try {
                                                                                team.setFlagData(Byte.parseByte(args[5]));
                                                                                sender.sendMessage("Changed flag data of team '" + team.getName() + "' to '" + args[5] + "' in map '" + map.getName() + "'.");
                                                                                return true;
                                                                            }catch(java.lang.NumberFormatException e) {
                                                                                sender.sendMessage("Error occured while parsing data.");
                                                                                return false;
                                                                            }
                                                                        }else {
                                                                            sender.sendMessage("Usage: mapedit "+ map.getName() +" teams "+ team.getName() +" setflagdata [int{WOOL damage value}]");
                                                                            return false;
                                                                        }
                                                                    }else {
                                                                        sender.sendMessage("Usage: mapedit "+ map.getName() +" teams [setcount | get]");
                                                                        return false;
                                                                    }
                                                            }else {
                                                                sender.sendMessage("Usage: mapedit "+ map.getName() +" teams "+ team.getName() +" [setflag | setspawn | setname | setflagdata]");
                                                                return false;
                                                            }
                                                        }else {
                                                            sender.sendMessage("Team with name '" + args[3] + "' was not found in map '"+ map.getName() +"'.");
                                                            return false;
                                                        }
                                                    }catch(Exception e) {
                                                        // Catches anything thrown from team lookup through
                                                        // the actions, including coordinate parse errors,
                                                        // and answers with the generic error message.
                                                        sender.sendMessage(msg_unknownerror);
                                                        return false;
                                                    }
                                                }else {
                                                    sender.sendMessage("Usage: mapedit "+ map.getName() +" teams get {team name} [setflag | setspawn | setname | setflagdata]");
                                                    return false;
                                                }
                                            }else {
                                                sender.sendMessage("Usage: mapedit "+ map.getName() +" teams [setcount | get]");
                                                return false;
                                            }
                                        }else {
                                            sender.sendMessage("Usage: mapedit "+ map.getName() +" teams [setcount | get]");
                                            return false;
                                        }
                                    }else
                                    if(args[1].equalsIgnoreCase("setflagcaps")) {
                                        // "setflagcaps <n>": the number of flag captures to win,
                                        // passed to the map as an int.
                                        if(args.length >= 3) {
                                            try {
                                                map.setFlagCaps(Integer.parseInt(args[2]));
                                                sender.sendMessage("'" + map.getName() + "' essential flag captures set to " + args[2] + ".");
                                                return true;
                                            }catch(java.lang.NumberFormatException e) {
                                                sender.sendMessage("Error parsing flag capture limit.");
                                                return false;
                                            }
                                        }else {
                                            sender.sendMessage("Usage: mapedit "+ map.getName() +" setflagcaps [int{number of caps to win}]");
                                            return false;
                                        }
                                    }else
                                    if(args[1].equalsIgnoreCase("teamlist")) {
                                        // Lists team names by index from 0 to getTeamCount() - 1
                                        // in one multi-line message.
                                        String msg = "Team List in world '" + map.getName() + "':";
                                        for(int i=0; i<map.getTeamCount(); ++i) {
                                            msg+="\n" + map.getTeamByIndex(i).getName();
                                        }
                                        msg+="\nEnd of Team List";
                                        sender.sendMessage(msg);
                                        return true;
                                    }else
                                    if(args[1].equalsIgnoreCase("savechanges")) {
                                        // Writes the edited settings through
                                        // CTFMap.SaveNewSettings, which also receives the sender.
                                        // Any exception is reported in red and printed, and the
                                        // command returns false.
                                        sender.sendMessage("Pushing configuration save for map '" + map.getName() + "' ...");
                                        try {
                                            map.SaveNewSettings(sender);
                                            sender.sendMessage("Configuration save completed for map '" + map.getName() + "'.");
                                            return true;
                                        }catch(Exception e) {
                                            sender.sendMessage(ChatColor.RED + "Configuration save failed for map '" + map.getName() + "'.");
                                            e.printStackTrace();
                                            return false;
                                        }
                                    }else
                                    if(args[1].equalsIgnoreCase("setlobbyspawn")) {
                                        // Five arguments set x, y and z through the
                                        // three-coordinate overload; six arguments take the same
                                        // path, and the sixth is ignored. Seven arguments also
                                        // pass yaw and pitch.
                                        if(args.length >= 5) {
                                            try {
                                                double x = Double.parseDouble(args[2]);
                                                double y = Double.parseDouble(args[3]);
                                                double z = Double.parseDouble(args[4]);
                                                if(args.length >= 7) {
                                                    float yaw = Float.parseFloat(args[5]);
                                                    float pitch = Float.parseFloat(args[6]);
                                                    map.setLobbyLocation(x, y, z, yaw, pitch);
                                                    sender.sendMessage("'" + map.getName() + " lobby location was set to [" + x + ", " + y + ", " + z + ", " + yaw + ", " + pitch + "].");
                                                    return true;
                                                }else {
                                                    map.setLobbyLocation(x, y, z);
                                                    sender.sendMessage("'" + map.getName() + " lobby location was set to [" + x + ", " + y + ", " + z + "].");
                                                    return true;
                                                }
                                            }catch(java.lang.NumberFormatException e) {
                                                sender.sendMessage("Error occured while parsing coordinates.");
                                                return false;
                                            }catch(Exception e) {
                                                sender.sendMessage(msg_unknownerror);
                                                e.printStackTrace(System.out);
                                                return false;
                                            }
                                        }else {
                                            // Without coordinates, only a player standing in the
                                            // map's own world can set the lobby spawn to a clone
                                            // of their location.
                                            if(sender instanceof Player) {
                                                if(((Player)sender).getWorld().getUID().equals(map.getWorld().getUID())) {
                                                    map.setLobbyLocation(((Player)sender).getLocation().clone());
                                                    sender.sendMessage("'" + map.getName() + "' lobby location was set to your current location.");
                                                    return true;
                                                }else {
                                                    sender.sendMessage("You are located in different world.");
                                                    return false;
                                                }
                                            }else {
                                                sender.sendMessage("Usage: mapedit "+ map.getName() +" setlobbyspawn [x y z {yaw pitch}]");
                                                return false;
                                            }
                                            
                                        }
                                    }else {
                                        sender.sendMessage("Usage: mapedit "+ map.getName() +" [savechanges | teamlist | teams | setlobbyspawn | setflagcaps]");
                                        return false;
                                    }
                                }else {
                                    sender.sendMessage("Usage: mapedit "+ map.getName() +" [savechanges | teamlist | teams | setlobbyspawn | setflagcaps]");
                                    return false;
                                }
                            }else {
                                sender.sendMessage("Cannot modify map that is used by game handler.");
                                return false;
                            }
                        }else {
                            sender.sendMessage("Map must be loaded prior editing its settings.");
                            return false;
                        }
                    }else {
                        sender.sendMessage("Specified map '" + args[0] + "' was not found.");
                        return false;
                    }
                }else {
                    sender.sendMessage(
                            "Usage: mapedit [map_name] [savechanges | teamlist | teams | setlobbyspawn | setflagcaps]\n"
                            +ChatColor.RESET+"Be sure to call "+ChatColor.RED+"mapedit [map name] savechanges"+ChatColor.RESET+" before calling any other commands after setting up a map!!!"
                    );
                    return false;
                }
            }else {
                return false;
            }
        }else
        if(label.equals(cmd_tpworld)) {
            // Player-only and op-only. The destination is the map's lobby spawn when args[0] names
            // a loaded map whose world is the one found; otherwise it is the world's spawn
            // location.
            if(sender instanceof Player) {
                if(checkGenericPermission(sender)) {
                    if(args.length >= 1) {
                        World w;
                        // The name is tried first as given, then with the "CTF\\maps\\" folder
                        // prefix ("CTF/maps/" on Linux) that map worlds carry. This lets a map be
                        // reached by its short name.
                        if((w = Bukkit.getWorld(args[0])) == null) {
                            // Second lookup under the map-folder prefix, reached only when the
                            // plain name is not a loaded world.
                            w = Bukkit.getWorld(MapManager.mapfolder + File.separator + args[0]);
                        }
                        if(w != null) {
                            org.bukkit.Location l = null;
                            MapManager.CTFMap map = mapmgr.getMap(args[0]);
                            if(map != null && map.isLoaded()) {
                                // The map found by name must own the same world, checked by UID,
                                // before its lobby spawn is used. A plain world whose name matches
                                // a map name therefore keeps its own spawn.
                                if(map.getWorld().getUID().equals(w.getUID())) {
                                    l = map.getLobbySpawn();
                                }
                            }
                            // Also covers a loaded map whose lobby spawn is null.
                            if(l == null) {
                                l = w.getSpawnLocation();
                            }
                            
                            // Three numbers after the world name replace x, y and z while keeping
                            // the world, yaw and pitch. With only one or two numbers the
                            // coordinates are ignored. The clone keeps the map's stored lobby
                            // spawn object from being moved.
                            if(args.length >= 4) {
                                l = l.clone();
                                try {
                                    l.setX(Double.parseDouble(args[1]));
                                    l.setY(Double.parseDouble(args[2]));
                                    l.setZ(Double.parseDouble(args[3]));
                                }catch(java.lang.NumberFormatException e) {
                                    sender.sendMessage("Error occured while parsing coordinates.");
                                    return false;
                                }
                                sender.sendMessage("Teleporting to specified destination of target world...");
                            }else {
                                sender.sendMessage("Teleporting to specified world...");
                            }
                            
                            ((Player)sender).teleport(l);
                            return true;
                        }else {
                            sender.sendMessage("Specified world '" + args[0] + "' does not exist or is not loaded.");
                            return false;
                        }
                    }else {
                        sender.sendMessage("Usage: tpworld [world name]\nGet list of available worlds with 'listworlds'.");
                        return false;
                    }
                }else {
                    return false;
                }
            }else {
                sender.sendMessage(msg_playeronlycmd);
                return false;
            }
        }else 
        if(label.equals(cmd_listworlds)) {
            // Lists every loaded world with its UID. The UID is the same value tpworld and mapedit
            // compare when matching worlds.
            if(checkGenericPermission(sender)) {
                String msg = ChatColor.WHITE + "Loaded worlds:";
                List<World> worlds = Bukkit.getWorlds();
                for(World w : worlds) {
                    String wname = w.getName();
                    if(wname.startsWith(MapManager.mapfolder + File.separator, 0)) {
                        // Removes the prefix "CTF\\maps\\" ("CTF/maps/" on Linux) so that map worlds
                        // are shown by their short name.
                        wname = wname.substring((MapManager.mapfolder + File.separator).length());
                    }
                    msg+="\n" + ChatColor.RESET + ChatColor.YELLOW + wname + ChatColor.GRAY + "{world_uid=" + w.getUID() + "}";
                }
                msg+= ChatColor.RESET.toString() + ChatColor.WHITE + "\nEnd of worlds list.";
                sender.sendMessage(msg);
                return true;
            }else {
                return false;
            }
        }else 
        if(label.equals(cmd_listmaps)) {
            // For each map in the manager, shows its name, ID, loaded state and setup state, in
            // index order.
            if(checkGenericPermission(sender)) {
                String msg = "Found maps:";
                for(int i=0; i<mapmgr.getMapCount(); ++i) {
                                msg+="\n" + mapmgr.getMapByIndex(i).getName() + " {map_id=" +
                                    mapmgr.getMapByIndex(i).getID() + ", loaded=" +
                                        mapmgr.getMapByIndex(i).isLoaded() + ", setup=" +
                                            mapmgr.getMapByIndex(i).isSetup() + "}";
                }
                msg+="\nEnd of maps list.";
                sender.sendMessage(msg);
                return true;
            }else {
                return false;
            }
        }else
        if(label.equals(cmd_unloadmap)) {
            // The argument count is checked before the permission, so even non-ops see the usage
            // text when they give no map name. A second argument of "true", in any letter case,
            // forces the unload; any other value leaves force off.
            if(args.length >= 1) {
                if(checkGenericPermission(sender)) {
                    MapManager.CTFMap map = mapmgr.getMap(args[0]);
                    if(map != null) {
                        boolean force = false;
                        if(args.length>=2 && args[1].equalsIgnoreCase("true")) {
                            force = true;
                        }
                        // CTFMap.unload reports success as a boolean; on false the command only
                        // replies with a failure message.
                        if(map.unload(force)) {
                            if(force)
                                sender.sendMessage("Map sucessfully unloaded with force.");
                            else
                                sender.sendMessage("Map sucessfully unloaded.");
                            return true;
                        }else {
                            sender.sendMessage("Unable to unload specified map.");
                            return false;
                        }
                    }else {
                        sender.sendMessage("No map with name '" + args[0] + "' was found.");
                        return false;
                    }
                }else {
                    return false;
                }
            }else {
                sender.sendMessage("Usage: " + cmd_unloadmap + " [map name]");
                return false;
            }
        }else
        if(label.equals(cmd_loadmap)) {
            // Loads the named map. An exception is reported to the sender as msg_unknownerror and
            // printed, and the command returns false.
            if(args.length >= 1) {
                if(checkGenericPermission(sender)) {
                    MapManager.CTFMap map = mapmgr.getMap(args[0]);
                    if(map != null) {
                        try {
                            map.load();
                        }catch(Exception e) {
                            sender.sendMessage(msg_unknownerror);
                            e.printStackTrace();
                            return false;
                        }
                        sender.sendMessage("Map '" + map.getName() + " loaded.");
                        return true;
                    }else {
                        sender.sendMessage("No map with name '" + args[0] + "' was found.");
                        return false;
                    }
                }else {
                    return false;
                }
            }else {
                sender.sendMessage("Usage: " + cmd_loadmap + " [map name]");
                return false;
            }
        }else
        if(label.equals(cmd_ctf)) {
            // Only "ctf set ..." is handled. Any other first argument falls out of this branch to
            // the final return false without a message.
            if(args.length >= 1) {
                if(args[0].equalsIgnoreCase("set")) {
                    if(args.length >= 2) {
                        if(args[1].equalsIgnoreCase("minplayers")) {
                            if(sender.isOp()) {
                                if(args.length >= 3) {
                                    try {
                                        GameHandler.setMinPlayers(Integer.parseInt(args[2]));
                                        // The raw argument text is stored, and parseInt has
                                        // already accepted it above. For example, "07" is saved as
                                        // "07" and read back as 7 at the next enable.
                                        tc.setStringValue("MinPlayersToStart", args[2]);
                                        tc.saveConfig();
                                        sender.sendMessage("Minimum player count to start set to " + args[2] +  ".");
                                        return true;
                                    }catch(java.lang.NumberFormatException e) {
                                        sender.sendMessage("Error occured while parsing minplayer count.");
                                        return false;
                                    }
                                }else {
                                    sender.sendMessage("Usage: ctf set minplayers [int{player count to start}]");
                                    return false;
                                }
                            }else {
                                sender.sendMessage(msg_nopermission);
                                return false;
                            }
                        }else
                        if(args[1].equalsIgnoreCase("autostart")) {
                            // Accepts only "true" or "false", in any letter case, and stores the
                            // text exactly as typed, which the AutoStart check at enable reads
                            // case-insensitively.
                            if(sender.isOp()) {
                                if(args.length >= 3) {
                                    boolean astart;
                                    if(args[2].equalsIgnoreCase("true")) {
                                        astart = true;
                                    }else
                                    if(args[2].equalsIgnoreCase("false")){
                                        astart = false;
                                    }else {
                                        sender.sendMessage("Usage: ctf set autostart [true | false]");
                                        return false;
                                    }
                                    autoexe = astart;
                                    tc.setStringValue("AutoStart", args[2]);
                                    tc.saveConfig();
                                    sender.sendMessage("AutoStart property set to " + args[2] + ".");
                                    return true;
                                }else {
                                    sender.sendMessage("Usage: ctf set autostart [true | false]");
                                    return false;
                                }
                            }else {
                                sender.sendMessage(msg_nopermission);
                                return false;
                            }
                        }else
                        if(args[1].equalsIgnoreCase("globalspawn")) {
                            // Only player senders are checked for op here, so the console may set
                            // coordinates. The location is always in world 0, and yaw and pitch
                            // stay 0 unless both are given.
                            if(args.length >= 5) {
                                if(sender instanceof Player) {
                                    if(!((Player) sender).isOp()) {
                                        sender.sendMessage(msg_nopermission);
                                        return false;
                                    }
                                }
                                try {
                                    double x = Double.parseDouble(args[2]);
                                    double y = Double.parseDouble(args[3]);
                                    double z = Double.parseDouble(args[4]);
                                    float yaw = 0, pitch = 0;
                                    if(args.length >= 7) {
                                        yaw = Float.parseFloat(args[5]);
                                        pitch = Float.parseFloat(args[6]);
                                    }
                                    globalspawn = new org.bukkit.Location(Bukkit.getWorlds().get(0), x, y, z, yaw, pitch);
                                    // Saved in the locationToString format so that parseLocation
                                    // can read it back at the next enable.
                                    tc.setStringValue("GlobalSpawn", locationToString(
                                            globalspawn.getX(),
                                            globalspawn.getY(),
                                            globalspawn.getZ(),
                                            globalspawn.getYaw(),
                                            globalspawn.getPitch()
                                            ));
                                    tc.saveConfig();
                                    sender.sendMessage("Global Spawn location successfully set to new coordinates. [" + x + ", " + y + ", " + z + ", " + yaw + ", " + pitch + "]");
                                    return true;
                                }catch(java.lang.NumberFormatException e) {
                                    sender.sendMessage("Error occured while parsing coordinates.");
                                    return false;
                                }catch(Exception e) {
                                    sender.sendMessage(msg_unknownerror);
                                    return false;
                                }
                            }else {
                                if(sender instanceof Player) {
                                    if(((Player)sender).isOp()) {
                                        // The no-coordinate form works only for an op player who
                                        // stands in world 0, the same world that onEnable uses
                                        // when it parses GlobalSpawn.
                                        if(((Player)sender).getWorld().getUID().equals(Bukkit.getWorlds().get(0).getUID()))
                                        {
                                            globalspawn = new org.bukkit.Location(((Player)sender).getWorld(),
                                                    ((Player)sender).getLocation().getX(),
                                                    ((Player)sender).getLocation().getY(),
                                                    ((Player)sender).getLocation().getZ(),
                                                    ((Player)sender).getLocation().getYaw(),
                                                    ((Player)sender).getLocation().getPitch()
                                            );
                                            tc.setStringValue("GlobalSpawn", locationToString(
                                                    globalspawn.getX(),
                                                    globalspawn.getY(),
                                                    globalspawn.getZ(),
                                                    globalspawn.getYaw(),
                                                    globalspawn.getPitch()
                                            ));
                                            tc.saveConfig();
                                            sender.sendMessage("Global Spawn location successfully set to your current location.");
                                            return true;
                                        }else {
                                            sender.sendMessage(ChatColor.RED + "Cannot set global spawn in non-initial world.");
                                            return false;
                                        }
                                    }else {
                                        sender.sendMessage(msg_nopermission);
                                        return false;
                                    }
                                }else {
                                    sender.sendMessage("Usage: ctf set globalspawn [x y z {yaw pitch}]\nDefault world used.");
                                    return false;
                                }
                            }
                        }else {
                            sender.sendMessage("Usage: ctf set [globalspawn | autostart | minplayers]");
                            return false;
                        }
                    }else {
                        sender.sendMessage("Usage: ctf set [globalspawn | autostart | minplayers]");
                        return false;
                    }
                }
            }else {
                sender.sendMessage("Usage: ctf [set]");
                return false;
            }
        }else
        if(label.equals(cmd_console) && (sender == org.bukkit.Bukkit.getServer().getConsoleSender()))
        {
            // Reached only when the label is "console" and the sender is the server console
            // itself; c.Show() is then called.
            c.Show();
            return true;
        }
        // Reached by unknown labels, by "console" from any other sender, and by "ctf" with a first
        // argument other than "set".
        return false;
    }
    
    /**
     * Takes the text after the last dot of the server class's package name. For example,
     * "org.bukkit.craftbukkit.v1_8_R3" gives "v1_8_R3".
     */
    static final String getVersion()
    {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }
    /*package*/ static final org.bukkit.Location getGlobalSpawn()
    {
        // Returns defaultspawnlocation only while globalspawn is null, which after onEnable
        // happens only once onDisable has run.
        if(instance.globalspawn == null) {
            return instance.defaultspawnlocation;
        }
        return instance.globalspawn;
    }
    /**
     * Returns the plugin's own list object, so changes made by the caller are seen by the event
     * handlers.
     */
    static final List<Player> getGamePlayers()
    {
        return instance.gameplayers;
    }
    /**
     * Ends any running poll first, then opens a "map" poll whose options are the names of every
     * set-up map. With no set-up maps, no poll is opened, and the vote command then reports that
     * none is active.
     */
    static final void requestNewMap() {
        instance.currentpoll.endPoll();
        MapManager.CTFMap[] maps = instance.mapmgr.getSetupMaps();
        String[] names = new String[maps.length];
        for(int i=0; i<names.length; ++i) {
            names[i] = maps[i].getName();
        }
        if(names.length > 0) {
            instance.currentpoll.beginPoll("map", names);
        }
    }
    /**
     * Closes the poll and looks up the winning option by map name. It returns null when there is
     * no winner, and it returns whatever getMap gives for that name, which the commands above
     * treat as possibly null.
     */
    static final MapManager.CTFMap getVotedMap() {
        instance.currentpoll.endPoll();
        Poll.Vote mapvote = instance.currentpoll.getWinnerVote();
        if(mapvote != null) {
            return instance.mapmgr.getMap(mapvote.name);
        }
        return null;
    }
    /*package*/ static final PrefabManager<CTFBattleClass> getPrefabManager() {
        return instance.pm;
    }
    /*package*/ static final MapManager getMapManager() {
        return instance.mapmgr;
    }
    /*package*/ static final CTFPLUGIN getInstance() {
        return instance;
    }
    /*package*/ static final GameHandler getGameHandler() {
        return instance.gamehandler;
    }
    
    /**
     * Does nothing when there is no game handler; otherwise the block change and its repair delay
     * are handed to GameHandler.
     */
    static final void modifyBlock(Block block, int repairdelay, Material newmat, byte data) {
        if(instance.gamehandler != null) {
            instance.gamehandler.modifyBlock(block, repairdelay, newmat, data);
        }
    }
    static final void resetBlock(Block block) {
        if(instance.gamehandler != null) {
            instance.gamehandler.resetBlock(block);
        }
    }
    /**
     * Acts only while a game is running. A positive removedelay removes the entity that many ticks
     * later. Zero is turned into -1, so zero and negative delays take the same path: an arrow goes
     * to GameHandler's arrow removal, and any other entity gets nothing scheduled. The same entity
     * is returned for chaining; static synchronized locks on the class object.
     */
    static final synchronized <T extends Entity> T addSpawnedEntity(final T e, int removedelay) {
        if( instance.gamehandler != null && instance.gamehandler.getGameState() == GameState.GAME ) {
            if(removedelay == 0) {
                removedelay = -1;
            }
            if(removedelay > 0) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        e.remove();
                    }
                }.runTaskLater(CTFPLUGIN.getInstance(), removedelay);
            }else
            if(e instanceof Arrow)
            {
                    instance.gamehandler.scheduleArrowRemove((Arrow) e);
            }
        }
        return e;
    }
    static final TickTimer scheduleRepeatingTask(Runnable runnable, int delay, CTFBattleClass instance) {
        try {
            // The parameter named instance hides the static field, so the plugin is reached as
            // CTFPLUGIN.instance. The task first runs with no delay and then repeats every delay
            // ticks.
            return new TickTimer(instance, Bukkit.getScheduler().runTaskTimer(CTFPLUGIN.instance, runnable, 0, delay));
        }catch(Exception e) {
            // On a scheduling failure the battle class that asked is looked up only to name it in
            // the log, and null is returned, so callers must handle a null TickTimer.
            Prefab<CTFBattleClass> p = getInstance().pm.getPrefabByInstance(instance);
            System.out.println("Exception caught in repeating timer registration.\nSuspected class: "
                    + p.name + "\nClass ID: " + p.getPrefabLocalID() + "\nException:\n");
            e.printStackTrace(System.out);
            return null;
        }
    }
    /**
     * Runs once, delay ticks from now. getInstance() is used because the parameter hides the
     * static field. Failures are logged and return null, as in scheduleRepeatingTask.
     */
    static final TickTimer scheduleDelayedTask(Runnable runnable, int delay, CTFBattleClass instance) {
        try {
            return new TickTimer(instance, Bukkit.getScheduler().runTaskLater(CTFPLUGIN.getInstance(), runnable, delay));
        }catch(Exception e) {
            Prefab<CTFBattleClass> p = getInstance().pm.getPrefabByInstance(instance);
            System.out.println("Exception caught in delayed timer registration.\nSuspected class: "
                    + p.name + "\nClass ID: " + p.getPrefabLocalID() + "\nException:\n");
            e.printStackTrace(System.out);
            return null;
        }
    }
    /**
     * Used to print a class ID. When the prefab's name is null, a placeholder such as
     * "ClassNotFound(3)" is returned instead.
     */
    static final String BattleClassIdToString(int classID) {
        String name = instance.pm.getPrefabByID(classID).name;
        return (name == null)?"ClassNotFound("+classID+")":name;
    }
    
    /**
     * Smallest multiple of nine that is at least init, and at least nine. For example, 0 to 9 give
     * 9, 10 gives 18, 27 gives 27 and 28 gives 36. The first loop pass sets mult back to 9, so the
     * growth starts on the second pass.
     */
    private static final int getMinMultipleOfNine(int init) {
        int mult = 9, i = 9;
        while (init > mult) {
            mult = i;
            i += 9;
        }
        return mult;
    }
    /**
     * Op players pass; other players are told they lack permission and fail. The console passes.
     * Any other sender fails without a message.
     */
    private static final boolean checkGenericPermission(CommandSender sender) {
        if(sender instanceof Player) {
            if(!((Player)sender).isOp()) {
                sender.sendMessage(msg_nopermission);
                return false;
            }else {
                return true;
            }
        }else
        if(sender == Bukkit.getConsoleSender()) {
            // Identity comparison against the server's console sender object.
            return true;
        }else {
            return false;
        }
    }
    
    
    
    
    /**
     * LOWEST priority, so this handler runs before other listeners. Every joiner is added to
     * gameplayers. During a game the join is handed to GameHandler; otherwise the join message is
     * blanked and the player is sent to globalspawn.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void PlayerJoin(PlayerJoinEvent event) {
        System.out.println("PlayerJoinEvent");
        gameplayers.add(event.getPlayer());
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.PlayerJoin(event);
        }else {
            event.setJoinMessage("");
            event.getPlayer().teleport(globalspawn);
        }
    }
    /**
     * Removes the player and forwards the quit to GameHandler in every state, not only during a
     * game.
     */
    @EventHandler
    public final void PlayerQuit(PlayerQuitEvent event) {
        System.out.println("PlayerQuit");
        gameplayers.remove(event.getPlayer());
        if(gamehandler != null) {
            gamehandler.PlayerQuit(event);
        }
    }
    /**
     * Outside a game, the entity is healed to full and moved to the current map's lobby spawn, or
     * to the global spawn when there is no map or no handler.
     */
    @EventHandler
    public final void EntityDeath(EntityDeathEvent event) {
        System.out.println("EntityDeath");
        if(gamehandler != null) {
            if(gamehandler.getGameState() == GameState.GAME) {
                gamehandler.EntityDeath(event);
            }else {
                event.getEntity().setHealth(((Damageable)(event.getEntity())).getMaxHealth());
                event.getEntity().teleport(gamehandler.getGameMap() != null ? gamehandler.getGameMap().getLobbySpawn() : CTFPLUGIN.getGlobalSpawn());
            }
        }else {
            event.getEntity().setHealth(((Damageable)(event.getEntity())).getMaxHealth());
            event.getEntity().teleport(CTFPLUGIN.getGlobalSpawn());
        }
    }
    /**
     * Clicks by players the handler counts as in-game go to GameHandler. For everyone else,
     * non-ops have their click cancelled, so they cannot move items. The clicker is cast to Player
     * without a check.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void InventoryClick(InventoryClickEvent event) {
        System.out.println("InventoryClick");
        if(gamehandler != null && gamehandler.isInGame((Player) event.getWhoClicked())) {
            gamehandler.InventoryClick(event);
        }else {
            if(!event.getWhoClicked().isOp()) {
                event.setCancelled(true);
            }
        }
    }
    /**
     * Outside the GAME state, all entity-on-entity damage is cancelled, including by ops.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void EntityDamageByEntity(EntityDamageByEntityEvent event) {
        System.out.println("EntityDamageByEntity");
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.EntityDamageByEntity(event);
        }else {
            event.setCancelled(true);
        }
    }
    /**
     * Explosions caused by entities are cancelled outside a game and handled by GameHandler during
     * one.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void EntityExplode(EntityExplodeEvent event) {
        System.out.println("EntityExplode");
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.EntityExplode(event);
        }else {
            event.setCancelled(true);
        }
    }
    /**
     * Block-caused explosions follow the same rule as entity explosions.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void BlockExplode(BlockExplodeEvent event) {
        System.out.println("BlockExplode");
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.BlockExplode(event);
        }else {
            event.setCancelled(true);
        }
    }
    /**
     * Right-clicking entities is blocked for everyone outside a game.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void PlayerInteractEntity(PlayerInteractEntityEvent event) {
        System.out.println("PlayerInteractEntity");
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.PlayerInteractEntity(event);
        }else {
            event.setCancelled(true);
        }
    }
    /**
     * Outside a game only ops may interact; for other players the interaction is cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void PlayerInteract(PlayerInteractEvent event) {
        System.out.println("PlayerInteract");
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.PlayerInteract(event);
        }else {
            if(!event.getPlayer().isOp()) {
                event.setCancelled(true);
            }
        }
    }
    @EventHandler(priority = EventPriority.LOWEST)
    public final void PlayerDropItem(PlayerDropItemEvent event) {
        System.out.println("PlayerDropItem");
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.PlayerDropItem(event);
            // Cancelled after GameHandler has handled the drop, so during a game no dropped item
            // leaves the inventory, whatever the handler did.
            event.setCancelled(true);
        }else {
            if(!event.getPlayer().isOp()) {
                event.setCancelled(true);
            }
        }
    }
    /**
     * Cancelled in every state, for every entity that would change a block.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void EntityChangeBlock(EntityChangeBlockEvent event) {
        event.setCancelled(true);
    }
    /**
     * Outside a game only ops may pick items up.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void PlayerPickupItem(PlayerPickupItemEvent event) {
        System.out.println("PlayerPickupItem");
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.PlayerPickupItem(event);
        }else {
            if(!event.getPlayer().isOp()) {
                event.setCancelled(true);
            }
        }
    }
    /**
     * Same rule as EntityDamageByEntity, but without the log line: any damage outside a game is
     * cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void EntityDamage(EntityDamageEvent event) {
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.EntityDamage(event);
        }else {
            event.setCancelled(true);
        }
    }
    @EventHandler(priority = EventPriority.LOWEST)
    public final void PlayerTeleport(PlayerTeleportEvent event) {
        // Forwarded in every state except LOBBY, and only for players in gameplayers. Outside
        // those cases the teleport goes ahead untouched.
        if(gamehandler != null && gamehandler.getGameState() != GameState.LOBBY && gameplayers.contains(event.getPlayer())) {
            gamehandler.PlayerTeleport(event);
        }
    }
    /**
     * Only forwarded during a game; otherwise the event is left as it is.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void ProjectileHit(ProjectileHitEvent event) {
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.ProjectileHit(event);
        }
    }
    @EventHandler(priority = EventPriority.LOWEST)
    public final void ProjectileLaunch(ProjectileLaunchEvent event) {
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.ProjectileLaunch(event);
        }else {
            // Outside a game only launches by non-op players are cancelled. Projectiles from
            // non-player shooters still fly.
            if(event.getEntity().getShooter() instanceof Player && !((Player) event.getEntity().getShooter()).isOp()) {
                event.setCancelled(true);
            }
        }
    }
    /**
     * Forwarded during a game only. Outside a game, creature spawns are neither cancelled nor
     * handled here.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void CreatureSpawn(CreatureSpawnEvent event) {
        if(gamehandler != null && gamehandler.getGameState() == GameState.GAME) {
            gamehandler.CreatureSpawn(event);
        }
    }
    /**
     * MONITOR priority, so this runs after all other listeners and its decision stands. Breaking
     * is allowed only for an op while a handler exists in state OTHER; in every other case,
     * including during a game, it is cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public final void BlockBreak(BlockBreakEvent event) {
        if(!(event.getPlayer().isOp() && gamehandler != null && gamehandler.getGameState() == GameState.OTHER)) {
            event.setCancelled(true);
        }
    }

    /**
     * Same rule as BlockBreak, applied to placing blocks.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public final void BlockPlace(BlockPlaceEvent event) {
        if(!(event.getPlayer().isOp() && gamehandler != null && gamehandler.getGameState() == GameState.OTHER)) {
            event.setCancelled(true);
        }
    }
    
    /**
     * Reads the format locationToString writes, for example
     * "location{x=1.5,y=64.0,z=-2.0,yaw=90.0,pitch=0.0}". Text before the first '{' is skipped.
     * Each of x, y, z and yaw is read up to the next comma, and pitch up to '}'. All five must be
     * found, or LocationParseException is thrown. A null, empty or "null" string is rejected at
     * once.
     */
    static final org.bukkit.Location parseLocation(String str, World world) throws LocationParseException {
        if(str == null || str.isEmpty() || str.equalsIgnoreCase("null")) {
            throw new LocationParseException("Invalid string.");
        }
        Double x_ = null,y_ = null,z_ = null;
        Float yaw_ = null, pitch_ = null;
        int state = 0; // 0 = before the opening brace, 1 = inside the braces
        for(int i=0; i<str.length(); ++i) {
            try {
                if(state == 0 && str.charAt(i) == '{') {
                    state = 1; continue;
                }
            }catch(Exception e) { throw new LocationParseException("Error parsing open bracket."); }
            if(state == 1) {
                try {
                    // After a value is parsed the scan carries on over its digits, which cannot
                    // match a key letter. If a key appears twice, the later value overwrites the
                    // earlier one.
                    if(str.charAt(i) == 'x' && str.charAt(i+1) == '=') {
                        x_ = Double.parseDouble(str.substring(i+2, str.indexOf(',', i+2)));
                        continue;
                    }
                }catch(Exception e) { throw new LocationParseException("Error parsing 'X'."); }
                try {
                    if(str.charAt(i) == 'y' && str.charAt(i+1) == '=') {
                        y_ = Double.parseDouble(str.substring(i+2, str.indexOf(',', i+2)));
                        continue;
                    }
                }catch(Exception e) { throw new LocationParseException("Error parsing 'Y'."); }
                try {
                    if(str.charAt(i) == 'z' && str.charAt(i+1) == '=') {
                        z_ = Double.parseDouble(str.substring(i+2, str.indexOf(',', i+2)));
                        continue;
                    }
                }catch(Exception e) { throw new LocationParseException("Error parsing 'Z'."); }
                try {
                    // Tested after the 'y' check. At "yaw=" the 'y' is followed by 'a', not '=',
                    // so the y branch does not fire and the scan reaches this one.
                    if(str.charAt(i) == 'y' && str.charAt(i+1) == 'a' && str.charAt(i+2) == 'w' && str.charAt(i+3) == '=') {
                        yaw_ = Float.parseFloat(str.substring(i+4, str.indexOf(',', i+4)));
                        continue;
                    }
                }catch(Exception e) { throw new LocationParseException("Error parsing 'YAW'."); }
                try {
                    if(str.charAt(i) == 'p' && str.charAt(i+1) == 'i' && str.charAt(i+2) == 't' && str.charAt(i+3) == 'c'
                            && str.charAt(i+4) == 'h' && str.charAt(i+5) == '=') {
                        // Pitch is the last field, so its value ends at the closing brace. When no
                        // '}' follows, indexOf returns -1, substring throws, and the catch reports
                        // a PITCH error.
                        pitch_ = Float.parseFloat(str.substring(i+6, str.indexOf('}', i+6)));
                    }
                }catch(Exception e) { throw new LocationParseException("Error parsing 'PITCH'."); }
            }
        }
        // A missing field, such as a string without "yaw=", ends here rather than at a default.
        if(x_ == null || y_ == null || z_ == null || yaw_ == null || pitch_ == null) {
            throw new LocationParseException("Error parsing location.");    
        }
        return new Location(world, x_, y_, z_, yaw_, pitch_);
    }
    /**
     * Yaw and pitch come in as doubles. A float yaw of 90 prints as "90.0", which Float.parseFloat
     * reads back in parseLocation.
     */
    static final String locationToString(double x, double y, double z, double yaw, double pitch) {
        return "location{x="+x+",y="+y+",z="+z+",yaw="+yaw+",pitch="+pitch+"}";
    }
    
    /**
     * getItemMeta hands out a copy, so the changed meta has to be stored back with setItemMeta for
     * the stack to change.
     */
    static final void setDisplayName(ItemStack is, String name) {
        ItemMeta im = is.getItemMeta();
        im.setDisplayName(name);
        is.setItemMeta(im);
    }
    /**
     * lore must be non-null, because toList reads its length. The list is written back the same
     * way as in setDisplayName.
     */
    static final void setLore(ItemStack is, String[] lore) {
        ItemMeta im = is.getItemMeta();
        im.setLore(toList(lore));
        is.setItemMeta(im);
    }
    /**
     * Builds a new, resizable ArrayList sized to the array, in the array's order.
     */
    static final List<String> toList(String[] stringarray) {
        ArrayList<String> stringlist = new ArrayList<String>(stringarray.length);
        for(int i=0; i<stringarray.length; ++i) {
            stringlist.add(stringarray[i]);
        }
        return stringlist;
    }
    static final ItemStack getUnbreakable(ItemStack is) {
        return is;
    }
    /**
     * Unchecked, though parseLocation declares it. onEnable catches it explicitly to fall back to
     * world 0's spawn.
     */
    static final class LocationParseException extends RuntimeException {
        private static final long serialVersionUID = 7875052097808398549L;
        public LocationParseException(String msg) {
            super(msg);
        }
    }
    /**
     * A null array gives an empty array. A null slot becomes a new AIR stack, so the result holds
     * no nulls. Every other slot is cloned, so changes to the copy leave the originals alone; for
     * example, [sword, null] gives [copy of sword, AIR].
     */
    static final ItemStack[] copyItemStackArray(ItemStack[] originalItemStackArray) {
        if(originalItemStackArray == null) {
            return new ItemStack[0];
        }else {
            ItemStack[] newItemStackArray = new ItemStack[originalItemStackArray.length];
            for(int i=0; i<newItemStackArray.length; ++i) {
                if(originalItemStackArray[i] != null) {
                    newItemStackArray[i] = originalItemStackArray[i].clone();
                }else {
                    newItemStackArray[i] = new ItemStack(Material.AIR);
                }
            }
            return newItemStackArray;
        }
    }
    /**
     * A non-static inner class, so each instance needs an enclosing CTFPLUGIN. onEnable creates it
     * with this as the enclosing instance, and the private constructors limit creation to code
     * inside CTFPLUGIN.
     */
    final class InitializationException extends RuntimeException {

        private static final long serialVersionUID = -8672456144046528827L;
         private InitializationException() {
             super("failed to initialize");
         }
         private InitializationException(String msg) {
             super(msg);
         }
     }
    
}
