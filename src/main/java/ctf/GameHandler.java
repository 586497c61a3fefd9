/*
 * Runs a capture-the-flag round cycle on a Bukkit server. InitializeGame moves from OTHER to
 * ENDGAME, and waitForPlayers retries until enough players are present. StartPreGame then resets
 * players, loads any queued map as the lobby and schedules StartGame, which builds one Team and
 * Flag per map team, places players, switches to GAME and starts two repeating flag tasks. EndGame
 * tears down classes, teams and tasks, and when cycling it schedules StartPreGame again. The event
 * methods route clicks, damage, deaths, drops and pickups to each player's CTFBattleClass instance
 * and to the flags, and they cancel or empty explosion, spawn and portal events.
 */
package ctf;

import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * All game state lives in one instance and is kept in plain lists and HashMaps with no locking;
 * the tasks it schedules with runTaskTimer, runTaskLater and scheduleSyncDelayedTask run on the
 * main server thread, like the event methods.
 */
final class GameHandler {

    /**
     * Rebuilt by StartGame with one entry per map team index, in index order; EndGame and
     * StartPreGame dispose and clear it, so it is empty outside a running round.
     */
    private final ArrayList<Team> teams = new ArrayList<Team>();
    /**
     * Holds the live class instance per player; setClass0 and defaultPrefab replace it, leaveGame
     * removes one entry and EndGame disposes every instance and clears the map.
     */
    private final HashMap<Player, CTFBattleClass> player_class_map = new HashMap<Player, CTFBattleClass>();
    /**
     * EndGame does not clear this map, so the prefab a player chose survives into the next round
     * and joinGame reapplies it; only TerminateGame clears it all, and leaveGame drops one player.
     */
    private final HashMap<Player, Prefab<CTFBattleClass>> player_prefab_map = new HashMap<Player, Prefab<CTFBattleClass>>();
    
    private MapManager.CTFMap currentmap;
    private MapManager.CTFMap nextmap;
    /**
     * Only InitializeGame leaves OTHER; after that the cycle runs ENDGAME, then LOBBY, then GAME,
     * then back to ENDGAME, and TerminateGame resets it to OTHER.
     */
    private GameState gs = GameState.OTHER;
    
    /**
     * Both handles are created in StartGame and cancelled and set to null in EndGame, so a
     * non-null value means the round's flag timers are running.
     */
    private BukkitTask flagupdate_FixedUpdate = null;
    private BukkitTask flagupdate_GenericUpdate = null;
    
    /**
     * Static, so setMinPlayers changes it for every instance; waitForPlayers reads it on each
     * retry, so a change applies within 100 ticks.
     */
    private static int minplayercount = 5;

    /**
     * Polls the arrow every 20 ticks, starting at once, and removes it once it is on the ground or
     * dead, then cancels its own task; while the arrow stays in flight the task keeps running.
     */
    final void scheduleArrowRemove(final Arrow arrow)
    {
        new BukkitRunnable(){
            public void run()
            {
                if (arrow.isOnGround() || arrow.isDead())
                {
                    arrow.remove();
                    this.cancel();
                }
            }
        }.runTaskTimer(CTFPLUGIN.getInstance(), 0L, 20L);
    }
    
    /**
     * The first call for a block records its current material and data, then schedules the restore
     * after repairdelay ticks. A later call while that entry exists cancels the pending restore
     * and schedules one for the next tick, so its own repairdelay is not used. For example, a call
     * with delay 100 followed by another 10 ticks later restores the block one tick after the
     * second call. In both cases the new material is applied at the end.
     */
    final void modifyBlock(Block block, int repairdelay, Material newmat, byte data) {
        
        BlockMap bm = block2taskmap.get(block);
        
        if (bm != null) {
            
            // The task can be null; the NullPointerException that then results is ignored, so the
            // replacement still gets scheduled.
            try {bm.task.cancel();} catch (NullPointerException e){}
            
            // The anonymous task needs a final reference to the entry it will restore.
            final BlockMap b = bm;
            
            bm.task = new BukkitRunnable() {
                public void run() {
                    
                    resetBlockInternal(b);

                }
            }.runTaskLater(CTFPLUGIN.getInstance(), 0L);

        } else {

            // Captured before setType below, so the restore brings back the block as it was before
            // the first change, not an earlier replacement; the null task slot is filled by the
            // next statement.
            final BlockMap b = new BlockMap(block, null, block.getType(), block.getData());
            
            b.task = new BukkitRunnable() {
                public void run() {

                    resetBlockInternal(b);

                }
            }.runTaskLater(CTFPLUGIN.getInstance(), repairdelay);
            
            block2taskmap.put(block, b);

        }
        
        // setData is called with physics off, so neighbouring blocks get no physics update from
        // the change.
        block.setType(newmat);
        block.setData(data, false);

    }
    
    /**
     * Cancels the pending task, writes back the recorded material and data, removes the map entry
     * and then clears the entry's fields. The removal uses bm.block, so it must come before
     * dispose sets that field to null. Each of the first two steps catches and prints its own
     * failure, so a failed cancel still lets the block be restored.
     */
    final void resetBlockInternal(BlockMap bm) {
        
        try {bm.task.cancel();} catch (Exception e) {e.printStackTrace();}
        
        try {bm.block.setType(bm.initMaterial); bm.block.setData(bm.initData, false);} catch (Exception e) {e.printStackTrace();}
        
        this.block2taskmap.remove(bm.block);
        
        bm.dispose();
    
    }
    
    /**
     * Restores a block at once and drops its pending task; it does nothing for a block that
     * modifyBlock never changed or that has already been restored.
     */
    final void resetBlock(Block block) {
        
        BlockMap bm = this.block2taskmap.get(block);
        
        if (bm != null) {
            
            resetBlockInternal(bm);

       }
        
    }

    /**
     * Stores the attacker on the victim's class instance so that EntityDeath can credit the kill;
     * it writes only when the attacker differs, and it ends quietly if the instance has been
     * disposed.
     */
    final void setDamager (Player damager, Player victim) {

        final CTFBattleClass ctfbc = this.getPlayerClassInstance(victim);
        
        try {
            
            if (ctfbc.getLastDamager() != damager) {
           
                ctfbc.setLastDamager(damager);
            
            }
        
        } catch (InstanceDisposedException e) {return;}
        
    
    }
    
    /**
     * A team is found only while the state is GAME; in any other state the result is null for
     * every player. With kickIfNull true, a null result sends the player through leaveGame. That
     * drops a carried flag, removes the player from the game lists and broadcasts a leave message,
     * so callers that pass true can cause a kick even between rounds.
     */
    final Team getPlayerTeam(final Player player, boolean kickIfNull) {
        
        if (gs == GameState.GAME) {
        
            if (player != null) {
                
                // Teams are scanned in list order and the first one that holds the player is
                // returned.
                for (int i=0; i < this.teams.size(); i++) {
                                        
                    if (this.teams.get(i).hasPlayer(player)) {
                        
                        return this.teams.get(i);
                    
                    }

                }

            }

        }
        
        if (kickIfNull) {
            // fail-safe, handle gracefully!
            
            this.leaveGame(player);
            
        }
        
        return null;

    }

    final CTFBattleClass getPlayerClassInstance(final Player player) {
        
        return this.player_class_map.get(player);
        
    }
    
    final Prefab<CTFBattleClass> getPlayerClass(final Player player){
        
        return this.player_prefab_map.get(player);
        
    }
    
    /**
     * EndGame(false) runs its teardown whatever the state, then both maps are unloaded and
     * forgotten and all prefab choices are cleared. State OTHER is the only one from which
     * InitializeGame starts a new cycle.
     */
    final void TerminateGame() {
        
        System.out.println("Terminating game cycle...");
        
        this.EndGame(false);
        
        if (currentmap != null) {
            
            this.currentmap.unload(true);
            this.currentmap = null;
        
        }
        
        if (nextmap != null) {
            
            this.nextmap.unload(true);
            this.nextmap = null;
        
        }
        
        this.player_prefab_map.clear();
        this.gs = GameState.OTHER;
    
    }
    
    /**
     * Acts only in OTHER. EndGame(false) clears anything left over, and ENDGAME is set before
     * waitForPlayers because StartPreGame proceeds only from that state.
     */
    final void InitializeGame() {
        
        if (this.gs == GameState.OTHER) {
            
            Bukkit.broadcastMessage("Game Cycle is being initialized...");

            this.EndGame(false);
            this.gs = GameState.ENDGAME;
                        
            if (!this.waitForPlayers()) {
                
                Bukkit.broadcastMessage("Not enough players... Waiting for players...");
                
            }
        
        }
    
    }
    
    /**
     * Cancels any pending cycle task, then either starts the pre-game at once or schedules itself
     * again in 100 ticks. With a minimum of 5 and 3 players it retries every 100 ticks until 5 are
     * present, and then calls StartPreGame. It returns false when it scheduled a retry.
     */
    private final boolean waitForPlayers() {

        if (this.gamestart != null) {
            
            this.gamestart.cancel();
        
        }
        
        // The comparison is >=, so exactly minplayercount players is enough to start.
        if (CTFPLUGIN.getGamePlayers().size() >= minplayercount) {

            this.StartPreGame();
            return true;
            
        }

        this.gamestart = new BukkitRunnable() {
            public void run() {
                
                waitForPlayers();
                
            }

        };

        this.gamestart.runTaskLater(CTFPLUGIN.getInstance(), 100L);
        
        return false;
    
    }
    
    /**
     * Proceeds only from ENDGAME, so a stale or repeated call in another state changes nothing. It
     * resets every online player, loads the queued map as a lobby if it passes its readiness
     * check, and schedules StartGame after CTFPLUGIN.delay_lobby2game ticks.
     */
    private final void StartPreGame() {
        
        if (this.gs == GameState.ENDGAME) {
            
            Bukkit.broadcastMessage("CTF Battle is starting shortly...");
            
            for (Team t : this.teams) {
                
                t.dispose();
            
            }
            
            this.teams.clear();
                        
            // Every online player is healed to 20 health and stripped of armor and items, not only
            // those in the game player list.
            for (Player p : Bukkit.getOnlinePlayers()) {

                p.closeInventory();
                p.setHealth(20);
                p.getInventory().setArmorContents(new ItemStack[4]);
                p.getInventory().clear();

            }
            
            // The queued map is loaded now so that players can be sent to its lobby spawn; a map
            // that fails isReadyDeployment is unloaded and dropped, and a new map is then
            // requested below.
            if (this.nextmap != null) {
                
                this.nextmap.load();
            
                if (nextmap.isReadyDeployment()) {
         
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        
                        p.teleport(nextmap.getLobbySpawn());
                     
                    }
                    
                } else {
                    
                    this.nextmap.unload(true);
                    this.nextmap = null;
                
                }
                
            }
            
            if (this.currentmap != null) {
                
                // The map just played stays loaded when it was queued again.
                if (this.currentmap != this.nextmap) {
                    this.currentmap.unload(true);
                }
                // currentmap is cleared even when it stays loaded, because nextmap still refers to
                // the same map and the countdown moves it back into currentmap.
                this.currentmap = null;
            
            }
            
            if (this.gamestart != null) {
            
                this.gamestart.cancel();
            
            }
            
            if (this.nextmap == null) {
                
                CTFPLUGIN.requestNewMap();
            
            }
            
            for (Team t : this.teams) {
                t.dispose();
            }
            
            // When the countdown ends it promotes the queued map to currentmap, or takes the voted
            // map if none is queued, and then StartGame checks that map again.
            this.gamestart = new BukkitRunnable() {
                
                public void run() {
 
                    if (nextmap == null) {

                        currentmap = CTFPLUGIN.getVotedMap();
                    
                    } else {
                        
                        currentmap = nextmap;
                        nextmap = null;
                    
                    }

                    StartGame();
                

                }

            };
            
            // LOBBY is set before the countdown is scheduled because StartGame does nothing in any
            // other state.
            this.gs = GameState.LOBBY;
            this.gamestart.runTaskLater(CTFPLUGIN.getInstance(), CTFPLUGIN.delay_lobby2game);
        
        }
    
    }
    
    /**
     * Acts only in LOBBY. It loads and checks currentmap, builds the teams, joins every game
     * player, then switches to GAME and starts the flag timers. A missing or unready map sends the
     * cycle back to ENDGAME and waiting for players, then throws BadMapException.
     */
    private final void StartGame() {
        
        if (this.gs == GameState.LOBBY) {
            
            if (this.currentmap != null) {
                
                this.currentmap.load();
                
                if (currentmap.isReadyDeployment()) {
                    
                    System.out.println("CTF Battle has started!");
                    
                    if (this.gamestart != null) {
                        this.gamestart.cancel();
                    }
                                        
                    this.teams.clear();
                    
                    // Each team gets its own Flag, built from the map's update interval, respawn
                    // ticks and drop tick limit.
                    int count = currentmap.getTeamCount();
                    
                    for (int i=0; i < count; i++) {
                        
                        this.teams.add(new Team(currentmap.getTeamByIndex(i), new Flag(currentmap.getFlagUpdateInterval(), currentmap.getFlagRespawnTicks(), currentmap.getFlagDropTickLimit())));

                    }
                    
                    // Players join while the state is still LOBBY. During LOBBY isInGame is false
                    // for everyone, so joinGame accepts each player. getLeastPlayerTeam is read
                    // again for each player and keeps the first team on ties, so with 2 teams and
                    // 5 players the order is team 0, team 1, team 0, team 1, team 0, giving 3 and
                    // 2.
                    for (Player p : CTFPLUGIN.getGamePlayers()) {
                        
                        this.joinGame(p, this.getLeastPlayerTeam());
                        
                    }
                    
                    // GAME is set only after everyone has joined; from here on getPlayerTeam can
                    // find teams.
                    this.gs = GameState.GAME;
                    
                    for (Team t : this.teams) {
                        
                        t.getFlag().actionDespawn(true);
                    
                    }

                    // Calls update on every team's flag, first at once and then every
                    // getFlagUpdateInterval ticks, the same interval each Flag was built with.
                    this.flagupdate_FixedUpdate = Bukkit.getScheduler().runTaskTimer(CTFPLUGIN.getInstance(), new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                
                                for (Team t : teams) {
                                    
                                    t.getFlag().update();
                                    
                                }
                            }

                        }, 0L, currentmap.getFlagUpdateInterval());
                    
                    // Every 100 ticks it runs genericUpdate on each flag and sets every game
                    // player's saturation to a very large value.
                    this.flagupdate_GenericUpdate = Bukkit.getScheduler().runTaskTimer(CTFPLUGIN.getInstance(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            
                            for (Team t : teams) {
                                
                                t.getFlag().genericUpdate();
                                
                            }
                            
                            for (Player p : CTFPLUGIN.getGamePlayers()) {
                                
                                p.setSaturation(1000000000);
                                
                            }
                        }

                    }, 0L, 100L);

                } else {
                    
                    this.currentmap.unload(true);
                    // Thrown from inside the scheduled countdown task, after the map that failed
                    // its check has been unloaded and the cycle has gone back to waiting for
                    // players.
                    this.gs = GameState.ENDGAME;
                    this.waitForPlayers();
                    throw new BadMapException ("Selected map is not ready for deployment.");
                    
                }
                
            } else {
                
                this.gs = GameState.ENDGAME;
                this.waitForPlayers();
                throw new BadMapException ("Selected map is not ready for deployment.");
            
            }

        }
    
    }
    
    /**
     * Runs when a round is in progress, or at any time when cycle is false, as InitializeGame and
     * TerminateGame call it. With cycle true outside GAME nothing happens, so a second winning
     * capture cannot end the same round twice. It disposes class instances, clears inventories,
     * teams and tasks, and then either schedules the next pre-game or announces the stop.
     */
    private final void EndGame(boolean cycle) {
        
        if (this.gs == GameState.GAME || !cycle) {
        
            // Every instance is disposed before the map is cleared; the prefab choices in
            // player_prefab_map are kept.
            for (CTFBattleClass ctfbc : this.player_class_map.values()) {
                
                ctfbc.dispose();
                
            }
 
            // Only players in the game player list have their inventories cleared here.
            for (Player p : CTFPLUGIN.getGamePlayers()) {
                
                p.getInventory().clear();
                
            }

            this.player_class_map.clear();
            
            for (Team t : this.teams) {
                
                t.dispose();
            
            }
            
            this.teams.clear();
                        
            if (this.gamestart != null) {
                this.gamestart.cancel();
                this.gamestart = null;
            }
            
            // Dropped with the round, since its entries are class instances that were just
            // disposed.
            this.explosionclasses.clear();
            
            if (this.gamestart != null) {
                
                this.gamestart.cancel();
            
            }
  
            if (this.flagupdate_FixedUpdate != null) {
                
                this.flagupdate_FixedUpdate.cancel();
                this.flagupdate_FixedUpdate = null;
            
            }
            
            if (this.flagupdate_GenericUpdate != null) {
                
                this.flagupdate_GenericUpdate.cancel();
                this.flagupdate_GenericUpdate = null;
            
            }
            
            // Only a request to the JVM; collection may or may not run.
            System.gc();
            
            // A new map is requested when none is queued or when the queued one is the map just
            // played, and only when cycling.
            if (this.nextmap == null || this.nextmap == this.currentmap) {
                
                if (cycle) {
                    CTFPLUGIN.requestNewMap();
                }
            
            }
            
            if (cycle) {
            
                System.out.println("Another CTF Battle is starting soon...");
            
                // After CTFPLUGIN.delay_endgame2lobby ticks this fills nextmap from the vote if
                // needed and calls StartPreGame, which needs the ENDGAME state set below.
                this.gamestart = new BukkitRunnable() {
                    
                    public void run() {
                        
                        // The voted map is queued: StartPreGame loads the queued map for the lobby.
                        if (nextmap == null) {
                            
                            nextmap = CTFPLUGIN.getVotedMap();
                        
                        }
                        
                        StartPreGame();
                        
                    }

                };
                
                this.gamestart.runTaskLater(CTFPLUGIN.getInstance(), CTFPLUGIN.delay_endgame2lobby);
            
            } else {
                
                Bukkit.broadcastMessage("Game stopped.");
            
            }

        // Set inside the guard, so when the guard fails the state is left as it was.
        this.gs = GameState.ENDGAME; 
        
        }
        
    }
    
    final MapManager.CTFMap getGameMap() {
        
        return this.currentmap;
    
    }
    
    /**
     * Acts only for a team in this handler's list and a player not already on a team. Outside GAME
     * the list is empty apart from StartGame's own joins, so calls with a random team do nothing
     * then. The remembered prefab is reapplied, or the default is stored and applied, and the
     * player is teleported to the team spawn.
     */
    final void joinGame(Player player, Team team) {
                
        if (this.isLocalTeam(team) && !this.isInGame(player)) {
            
            team.addPlayer(player);
            
            Prefab<CTFBattleClass> prefab = this.player_prefab_map.get(player);
            
            if (prefab != null) {
                
                this.setClass0(player, prefab);
            
            } else {
                
                prefab = CTFPLUGIN.getPrefabManager().getDefaultPrefab();

                this.player_prefab_map.put(player, prefab);
                this.setClass0(player, prefab);
                
            }

            player.sendMessage("You have joined " + team.getName() + " team!");
            
            Bukkit.broadcastMessage(player.getDisplayName() + " has joined " + team.getName() + " team!");
            
            player.teleport(team.getSpawnHomeLocation());

        }
    
    }
    
    /**
     * The carried flag is dropped first, while the player is still its carrier, at the player's
     * location. Then the player is removed from every team, the game player list, the prefab map
     * and the class map. Each removal catches and prints its own failure, so one failure does not
     * skip the rest.
     */
    final void leaveGame(Player player) {
        
        Flag flag = this.getFlagFromFlagCarrier(player);
        
        if (flag != null) {
            
            flag.actionDrop(player.getLocation(), true);
            
        }
        
        for (Team t : this.teams) {
            
            try {
                
                t.removePlayer(player);
            
            } catch (Exception e) {
                
                e.printStackTrace(System.out);
            
            }
        
        }
        
        try {
            
            CTFPLUGIN.getGamePlayers().remove(player);
            
        } catch (Exception e) {
            
            e.printStackTrace(System.out);
        
        }
        
        try {
            
            this.player_prefab_map.remove(player);
            
        } catch (Exception e) {
            
            e.printStackTrace(System.out);
        
        }
        
        // A player with no class instance raises NullPointerException here, which is ignored.
        try {
            
            this.player_class_map.get(player).dispose();
            
        } catch (NullPointerException e) {
            
            
        
        } catch (Exception ex) {
            
            ex.printStackTrace(System.out);
        
        }
        
        try {
            
            this.player_class_map.remove(player);
        
        } catch (Exception e) {
            
            e.printStackTrace(System.out);
        
        }
        
        Bukkit.broadcastMessage(player.getDisplayName() + " left CTF Battle game.");

    }
       
    /**
     * Returns 0 when the class was set, 1 when the player is on no team, 2 when outside the cube
     * around the team spawn, and 3 when class setup failed or threw. InventoryClick turns these
     * into messages. Because kickIfNull is true, result 1 has also removed the player from the
     * game.
     */
    final int setBattleClass (Player player, Prefab<CTFBattleClass> prefab, double radius) {
        
        Location l = player.getLocation();
        Team t = this.getPlayerTeam(player, true);
        
        if (t != null) {
            
            Location tl = t.getSpawnHomeLocation();
            
            double   x = l.getX(),                      y = l.getY(),                      z = l.getZ(),
                    modAx = tl.getX() + radius,  modAy = tl.getY() + radius,  modAz = tl.getZ() + radius,
                    modBx = tl.getX() - radius,  modBy = tl.getY() - radius,  modBz = tl.getZ() - radius;
            
            // The area is inclusive on X, Y and Z. For spawn x=100, y=64 and radius 5, it accepts x
            // from 95 to 105 and y from 59 to 69, and z likewise.
            if (x <= modAx && y <= modAy && z <= modAz) {
                
                if (x >= modBx && y >= modBy && z >= modBz) {
                    
                    try {
                        
                        if (setClass0(player, prefab)) {
                            
                            return 0;
                        
                        } else {
                            
                            return 3;
                        
                        }
                      
                    } catch (Exception e) {e.printStackTrace(); return 3;}
                    
                } else {
                    
                    return 2;
                
                }
            } else {
                
                return 2;
            
            }
            
        } else {
            
            return 1;
        
        }
    
    }
    
    /**
     * Disposes the current instance, removes all potion effects and empties inventory and armor
     * before building the new class. A null prefab, a failing initPrefab or a failing
     * onInitialization0 falls back to defaultPrefab and returns its result. A null player returns
     * false and changes nothing.
     */
    private final boolean setClass0(Player player, Prefab<CTFBattleClass> prefab) {
        
        if (player != null) {

            CTFBattleClass ctfbc = this.player_class_map.get(player);
            
            if (ctfbc != null) {
                
                ctfbc.dispose();
                ctfbc = null;
            
            }
            
            for (PotionEffect pe : player.getActivePotionEffects()) {
           
                player.removePotionEffect(pe.getType());
            
            }
            
            player.getInventory().clear();
            player.getInventory().setArmorContents(new ItemStack[4]);

            if (prefab == null) {
                
                return this.defaultPrefab(player);
            
            }
            
            // The chosen prefab is recorded before it is built; if building fails, defaultPrefab
            // overwrites it with the default.
            this.player_prefab_map.put(player, prefab);
            
            CTFBattleClass newctfbc;
            
            try {
                
                newctfbc = prefab.initPrefab();
            
            } catch (Exception e) {
                
                return this.defaultPrefab(player);

            }
                        
            try {
                
                newctfbc.onInitialization0(player);
                // The instance is stored only after onInitialization0 succeeds, so a failed setup
                // never enters the map through this path.
                this.player_class_map.put(player, newctfbc);
                player.updateInventory();
                return true;
            
            } catch (Exception ex) {
                
                ex.printStackTrace();
                return this.defaultPrefab(player);
            
            }
        
        }
        
        return false;
    
    }

    /**
     * Rebuilds the player from the default prefab and records that prefab. If initPrefab or
     * onInitialization0 throws, the error is printed and false is returned, and the class map
     * entry is left as it was. A null player returns false.
     */
    private final boolean defaultPrefab(Player player) {
        
        if (player != null) {
            
            CTFBattleClass ctfbc = this.player_class_map.get(player);
            
            if (ctfbc != null) {
                
                ctfbc.dispose();
            
            }
            
            Prefab<CTFBattleClass> prefab = CTFPLUGIN.getPrefabManager().getDefaultPrefab();
            
            this.player_prefab_map.put(player, prefab);
            
            try {
                
                ctfbc = prefab.initPrefab();
            
            } catch (Exception e) {
                
                e.printStackTrace();
                player.updateInventory();
                return false;
            
            }
                    
            try {
                
                ctfbc.onInitialization0(player);
                
                this.player_class_map.put(player, ctfbc);
                
                player.updateInventory();
                
                return true;

            } catch (Exception e) {
                
                e.printStackTrace();
                player.updateInventory();
                return false;
            
            }
        
        } else {
            
            return false;
        
        }
    
    }
    
    /**
     * True only during GAME, since getPlayerTeam returns null in every other state.
     */
    final boolean isInGame(Player player) {
        
        if (this.getPlayerTeam(player, false) != null) {
            
            return true;
        
        }
        
        return false;
        
    }
    
    /**
     * Checks membership in this handler's current team list; null gives false.
     */
    final boolean isLocalTeam(Team team) {
        
        if (team != null) {
            
            return this.teams.contains(team);
            
        } else {
            
            return false;
        
        }
        
    }
    
    /**
     * Keeps the first team and replaces it only on a strictly smaller count, so ties go to the
     * earlier index; with counts 2, 1, 1 it returns the team at index 1. It returns null for an
     * empty list or when a count lookup throws.
     */
    final Team getLeastPlayerTeam()
    {
        try{
            
            if (this.teams.size() > 0) {
                
                Team p = this.teams.get(0);
                
                for (Team t : this.teams) {
                    
                    if (t.getAmountOfPlayers() < p.getAmountOfPlayers()) {
                        
                        p = t;
                    
                    }
                
                }
                
                return p;
            
            } else {
                
                return null;
            
            }
        
        } catch (Exception e) { }
        
        return null;
    
    }
    
    /**
     * Picks uniformly among the current teams using a fresh Random each call, and returns null
     * when there are none.
     */
    final Team getRandomTeam()
    {

        try{
            
            if (this.teams.size() > 0) {
                
                return this.teams.get(new Random().nextInt(this.teams.size()));
            
            } else {
                
                return null;
            
            }
        
        } catch (Exception e) { }
        
        return null;

    }
    
    final GameState getGameState() {
        
        return this.gs;
    
    }
        
    /**
     * Matches by the entity UUID of each flag's item, so it finds only the item entity each flag
     * currently holds; it returns null when no flag owns the item.
     */
    final Flag getFlagFromItem(Item item) {
        
        for (Team t : this.teams) {
            
            if (t.getFlag().getFlagItem().getUniqueId().equals(item.getUniqueId())) {
                
                return t.getFlag();
            
            }
            
        }
        
        return null;
        
    }
    
    /**
     * Compares carriers by reference and returns the first flag held by the player, or null.
     */
    final Flag getFlagFromFlagCarrier(final Player carrier) {
        
        for (Team t : this.teams) {
            
            if (t.getFlag().getCarrier() == carrier){
                
                return t.getFlag();
            
            }
        }
        
        return null;
    
    }
    
    /**
     * createBlockExplosion adds to this and EndGame empties it.
     */
    private final ArrayList<CTFBattleClass> explosionclasses = new ArrayList<CTFBattleClass>();

    /**
     * Holds the single pending step of the cycle: the player wait retry, the lobby countdown or
     * the end-of-round delay. Each step cancels or replaces it.
     */
    private BukkitRunnable gamestart;
    
    /**
     * Needs a current map, since it takes the world from getGameMap. The explosion is centred in
     * the block by adding 0.5 on each axis, with fire off and block breaking on. EntityExplode and
     * BlockExplode empty the block lists of explosion events, and EntityDamage cancels damage with
     * cause BLOCK_EXPLOSION.
     */
    final Block createBlockExplosion(CTFBattleClass battleinstance, final Location loc, final float power) {

        this.explosionclasses.add(battleinstance);
        
        World w = this.getGameMap().getWorld();
        Block b = w.getBlockAt(loc);
        
        w.createExplosion(b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5, power, false, true);
        
        return b;
    
    }
    
    /**
     * Joining is tried with a random team. Outside GAME the team list is empty, so joinGame gets
     * null and does nothing.
     */
    final void PlayerJoin(PlayerJoinEvent event) {
        
        this.joinGame(event.getPlayer(), this.getRandomTeam());
        
    }
    
    final void PlayerQuit(PlayerQuitEvent event) {
        
        this.leaveGame(event.getPlayer());
        
    }
    
    /**
     * For a dying player it drops any carried flag at the death spot. It then calls onPlayerKill0
     * on the last damager's class and onDefeat0 on the victim's, forces a respawn and teleports
     * the victim to the team spawn. Any other exception is printed and the death is otherwise left
     * alone.
     */
    final void EntityDeath(EntityDeathEvent event) {
        
        try {
            
            if (event.getEntity() instanceof Player) {
                
                final Player victim = (Player) event.getEntity();
                
               Flag f = this.getFlagFromFlagCarrier(victim);
               if (f != null) {
                   
                   f.actionDrop(event.getEntity().getLocation(), true);
                   
               }
                
                try {
                    
                    final CTFBattleClass ctfbc_damaged = this.getPlayerClassInstance(victim);
                    
                    final Player damager = ctfbc_damaged.getLastDamager();
                    
                    try {
                        
                        // A death with no damager, such as a fall, credits no one.
                        final CTFBattleClass ctfbc_damager = this.getPlayerClassInstance(damager);
                        if (ctfbc_damager != null) {
                            ctfbc_damager.onPlayerKill0(victim);
                        }
                      
                    } catch (InstanceDisposedException e) {
                        
                        // A disposed damager instance is replaced with the default class, and that
                        // kill gets no credit.
                        this.setClass0(ctfbc_damaged.getLastDamager(), CTFPLUGIN.getPrefabManager().getDefaultPrefab());
                    
                    }
                    
                    try {
                        
                        ctfbc_damaged.onDefeat0();
                    
                        // Runs only after onDefeat0 succeeds; a disposed victim instance skips the
                        // forced respawn and gets the default class instead.
                        sendRespawnPacket(victim);
                    
                    } catch (InstanceDisposedException e) {
                        
                        this.setClass0(victim, CTFPLUGIN.getPrefabManager().getDefaultPrefab());

                    }

                    // A NullPointerException is swallowed here. This happens when the victim has
                    // no class instance or no team, and in that case neither kill credit nor
                    // teleport happens.
                    event.getEntity().teleport(this.getPlayerTeam(victim, false).getSpawnHomeLocation());
                    
                } catch (NullPointerException e) {
                    
                }
                
            }
        
        } catch (Exception e) {e.printStackTrace();}
    
    }

    // Forces a dead player to respawn right away through the server's internal client command packet
    private static final void sendRespawnPacket(final Player player) {
        
        // Scheduled with no delay, so it runs on the next tick, after the death event has
        // finished; it acts only if the player is still dead then.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(CTFPLUGIN.getInstance(), new Runnable() {
            public void run() {
                
                if (player.isDead()) {
         
                    try{
                        
                        // Each server class is looked up by name through reflection in the package
                        // of the player's handle class. The packet is rebuilt with the
                        // PERFORM_RESPAWN constant and handed to the connection's method named a.
                        // Any lookup or invoke failure is printed and the player stays dead.
                        Object nmsPlayer = player.getClass().getMethod("getHandle").invoke(player);
                        Object packet = Class.forName(nmsPlayer.getClass().getPackage().getName() + ".PacketPlayInClientCommand").newInstance();
                        Class<?> enumClass = Class.forName(nmsPlayer.getClass().getPackage().getName() + ".EnumClientCommand");
                                                
                                for (Object ob : enumClass.getEnumConstants()) {
                                        
                                    if (ob.toString().equals("PERFORM_RESPAWN")) {
                                            
                                        packet = packet.getClass().getConstructor(new Class<?>[] {enumClass}).newInstance(ob);
                                            
                                    }
                                        
                                }
                        
                                Object con = nmsPlayer.getClass().getField("playerConnection").get(nmsPlayer);
                                con.getClass().getMethod("a", new Class<?>[] {packet.getClass()}).invoke(con, packet);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                
                }

            }

        });
        
    }

    /**
     * Only damage caused by block explosions is cancelled; every other cause passes through
     * unchanged.
     */
    final void EntityDamage(EntityDamageEvent event) {
        
        if (event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {
            
            event.setCancelled(true);
            return;
        
        }
    
    }
    
    /**
     * Cancels entity-explosion damage. It then resolves a projectile to its shooting entity and
     * runs the attacker's hit hook when the attacker is on a team and the victim is not on that
     * same team. That includes non-player victims, whose team stays null. The hook may change the
     * damage or cancel the hit. The victim's onGetHit0 then runs for any victim on a team.
     */
    final void EntityDamageByEntity(EntityDamageByEntityEvent event) {
        
        if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) {
            
            event.setCancelled(true);
            return;
        
        }
        
        // OTHER stays for any cause that is neither a projectile nor a melee ENTITY_ATTACK.
        DamageType dmgt = DamageType.OTHER;
        
        {
            
            Entity damager = event.getDamager();
            Team damagerteam = null;
        
            if (damager instanceof Projectile) {
                
                // A block such as a dispenser is no entity, so its projectile has no damager.
                damager = ((Projectile) damager).getShooter() instanceof Entity ? (Entity) ((Projectile) damager).getShooter() : null;
                dmgt = DamageType.PROJECTILE;
            
            } else if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
                
                dmgt = DamageType.DIRECT;

            }
            
            Entity victim = event.getEntity();
            Team victimteam = null;

            if (damager instanceof Player) {
                
                damagerteam = this.getPlayerTeam((Player) damager, false);
                
            }
                        
            if (victim instanceof Player) {

                victimteam = this.getPlayerTeam((Player) victim, false);
                
            }
        
            // Hits between teammates skip this block, so the damage is neither changed nor
            // cancelled here.
            if (damagerteam != null && damagerteam != victimteam) {
                
                // Recorded before the hook runs, so a hook that kills the victim still credits the
                // damager.
                if (victimteam != null) {
                    
                    this.setDamager((Player) damager, (Player) victim);
                
                }
                
                CancelState c = new CancelState();
                DamageState d = new DamageState(event.getDamage());
                
                try {
                
                    this.getPlayerClassInstance((Player) damager).onEntityHit0(victim, d, c, dmgt);
                
                } catch (InstanceDisposedException e) {e.printStackTrace();}
                
                // The hook's damage value is written back even when the hit is then cancelled.
                event.setDamage(d.getDamage());
                
                if (c.isCanceled()) {
                    
                    event.setCancelled(true);
                    return;
                    
                }
            
            }
        
            if (victimteam != null) {
                
                try {
                    
                    // getFinalDamage is read after the hook's change has been applied, so the
                    // victim hook sees the adjusted amount.
                    this.getPlayerClassInstance((Player) victim).onGetHit0(damager, event.getFinalDamage(), dmgt);
                
                } catch (InstanceDisposedException e) {e.printStackTrace();}
                
            }
        
        }
        
    }
    
    final void EntityExplode (EntityExplodeEvent event) {
        
        // Explosions never destroy terrain
        
        event.blockList().clear();
    
    }
    
    /**
     * Same rule as EntityExplode, for explosions caused by blocks.
     */
    final void BlockExplode (BlockExplodeEvent event) {
        
        event.blockList().clear();
        
    }
    
    /**
     * Every click is cancelled first, so no item moves in any inventory. In the class menu, the
     * display name of the clicked item selects a prefab by name, which is applied within a radius
     * of 5 around the team spawn, a cube 10 blocks wide. Clicks elsewhere only resync the client's
     * view.
     */
    final void InventoryClick(InventoryClickEvent event) {
        
        event.setCancelled(true);
        
        if (!(event.getWhoClicked() instanceof Player)) {
            
            return;
        
        }
        
        String name;
        
        if (event.getInventory().getName().equals(CTFPLUGIN.classinventoryname)) {
            
            // -999 is the slot Bukkit reports for a click outside the window. A click in the
            // player's own inventory below the list has a raw slot past the list's size.
            if (event.getSlot() != -999 && event.getRawSlot() < event.getInventory().getSize()) {
                
                ItemStack is = event.getInventory().getItem(event.getSlot());
                if (is != null)   {
                    name = is.getItemMeta().getDisplayName();
                } else {
                    event.setCancelled(true);
                    return;
                }
                // The switch maps setBattleClass's return codes 0 to 3 to messages; only success
                // closes the menu.
                switch(this.setBattleClass((Player) event.getWhoClicked(), CTFPLUGIN.getPrefabManager().getPrefabByName(name), 5.0)) {
                    
                    case 0:
                        event.getWhoClicked().closeInventory();
                        ((Player) event.getWhoClicked()).sendMessage("Class '" + name + "' set.");
                        break;
                        
                    case 1:
                        ((Player) event.getWhoClicked()).sendMessage("Cannot set class while not in game.");
                        break;
                        
                    case 2:
                        ((Player) event.getWhoClicked()).sendMessage("Class can only be set in team spawn area.");
                        break;
                    
                    case 3:
                        ((Player) event.getWhoClicked()).sendMessage("Unable to set class.");
                        break;
                        
                    default:
                        ((Player) event.getWhoClicked()).sendMessage("Unknown error occured while executing code.");
                        break;
                    
                }
            
            }
            
        } else {
            
            ((Player) event.getWhoClicked()).updateInventory();
        
        }
    
    }
    
    /**
     * Passes a right-clicked entity to the player's class; a disposed instance ends the call
     * silently.
     */
    final void PlayerInteractEntity(PlayerInteractEntityEvent event) {
        
        try {
            
            final CTFBattleClass ctfbc = this.getPlayerClassInstance(event.getPlayer());
            if (ctfbc != null) {
                ctfbc.onEntityRightClick0(event.getRightClicked());
            }
          
        } catch (InstanceDisposedException e) {return;}
    
    }
    
    /**
     * Dispatches the four click actions to the matching class hooks and ignores any other action.
     * A disposed instance gets the player reset to the default class.
     */
    final void PlayerInteract(PlayerInteractEvent event) {
        
        final CTFBattleClass ctfbc = this.getPlayerClassInstance(event.getPlayer());
        
        if (ctfbc != null) {
            
            try {

                                    
                if (event.getAction() == Action.LEFT_CLICK_AIR) {
                        
                    ctfbc.onAirLeftClick0();
                    return;
                        
                } else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                    
                    ctfbc.onBlockLeftClick0(event.getClickedBlock());
                    return;
                    
                } else if (event.getAction() == Action.RIGHT_CLICK_AIR) {
                        
                    ctfbc.onAirRightClick0();
                    return;
                        
                } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        
                    ctfbc.onBlockRightClick0(event.getClickedBlock());
                    return;
                        
                }
                    
            
            } catch (InstanceDisposedException e) {
                
                this.setClass0(event.getPlayer(), CTFPLUGIN.getPrefabManager().getDefaultPrefab());
                return;
            
            }
        
        }
    
    }
    
    /**
     * Pickup is always cancelled, so items never enter the inventory this way; only flag items on
     * a player of this round are acted on. Touching one's own flag at home while carrying another
     * flag scores a capture and despawns the carried flag. For example, with getFlagCaps of 3, the
     * third capture ends the round through EndGame(true). Any other flag that is dropped or at
     * home goes to actionPickUp, and that includes one's own dropped flag.
     */
    final void PlayerPickupItem(PlayerPickupItemEvent event) {
        
        final Team team = this.getPlayerTeam(event.getPlayer(), false);
                
        event.setCancelled(true);
        if (this.isLocalTeam(team))
        {
            try
            {
                Flag flag = this.getFlagFromItem(event.getItem());
                if (flag == null) return;
                // Touching one's own flag at home without carrying a flag matches this branch and
                // does nothing.
                if (flag == team.getFlag() && flag.getState() == FlagState.HOME)
                {
                    Flag capturedflag = this.getFlagFromFlagCarrier(event.getPlayer());
                    if (capturedflag != null)
                    {
                        team.incrimentFlagCaps(true, capturedflag.getFlagTeam(), this.currentmap.getFlagCaps());
                        capturedflag.actionDespawn(true);
                        if (team.getCurrentFlagCaps() >= this.currentmap.getFlagCaps())
                        {
                            Bukkit.broadcastMessage("Team " + team.getName() + " has captured all " + this.currentmap.getFlagCaps() + " flags and wins the game!");
                            this.EndGame(true);
                            return;
                        }
                    }
                }
                else if (flag.getState() == FlagState.DROPPED || flag.getState() == FlagState.HOME)
                {
                    flag.actionPickUp(event.getPlayer(), true);
                }
            }
            catch (NullPointerException e) { }
        }
    }
    
    /**
     * Passes the dropped stack to the player's class. A disposed instance gets the player reset to
     * the default class; the drop itself is not cancelled here.
     */
    final void PlayerDropItem (PlayerDropItemEvent event) {
        
        try {
            
            final CTFBattleClass ctfbc = this.getPlayerClassInstance(event.getPlayer());
            if (ctfbc != null) {
                ctfbc.onDropItem0(event.getItemDrop().getItemStack());
            }
        
        } catch (InstanceDisposedException e) {
            
            this.setClass0(event.getPlayer(), CTFPLUGIN.getPrefabManager().getDefaultPrefab());
        
        }
        
    }
    
    /**
     * Blocks teleports through end and nether portals; other causes pass.
     */
    final void PlayerTeleport(PlayerTeleportEvent event) {
        
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.END_PORTAL || event.getCause() == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) {
            
            event.setCancelled(true);
            return;
            
        }
    
    }
    
    /**
     * Thrown eggs are removed as soon as they hit something.
     */
    final void ProjectileHit(ProjectileHitEvent event) {
        
        if (event.getEntity().getType() == EntityType.EGG) {
            
            event.getEntity().remove();
            return;
        
        }
    
    }
    
    /**
     * Lets the shooter's class decide whether to cancel a launched projectile. setCancelled always
     * takes the hook's state, so it also overrides any earlier cancel state. A disposed instance
     * gets the shooter reset to the default class.
     */
    final void ProjectileLaunch(ProjectileLaunchEvent event) {
        
        ProjectileSource shooter = event.getEntity().getShooter();
        
        if (shooter instanceof Player) {
            
            try {
                
                CTFBattleClass ctfbc = this.getPlayerClassInstance((Player) shooter);
                CancelState cancel = new CancelState();
                
                ctfbc.onProjectileLaunch0(event.getEntity(), cancel);
                
                event.setCancelled(cancel.isCanceled());
             
            } catch (InstanceDisposedException e) {
                
                this.setClass0((Player) shooter, CTFPLUGIN.getPrefabManager().getDefaultPrefab());
                return;
            
            }
        
        }
        
    }
    
    /**
     * Only spawns with reason CUSTOM are allowed; every natural or other spawn is cancelled.
     */
    final void CreatureSpawn(CreatureSpawnEvent event) {
        
        if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM) {
            
            return;
            
        } else {
        
            event.setCancelled(true);
            return;
        
        }
    
    }
    
    /**
     * Static, so it changes the threshold for all instances; it takes effect at the next
     * waitForPlayers check.
     */
    final static void setMinPlayers(int minplayers) {
        
        minplayercount = minplayers;
    
    }
    
    final static int getMinPlayers() {
        
        return minplayercount;
    
    }
    
    /**
     * Maps each block changed by modifyBlock to its recorded original state and pending restore;
     * an entry exists only until resetBlockInternal runs.
     */
    private final HashMap<Block,BlockMap> block2taskmap = new HashMap<Block, BlockMap>();
    
    /**
     * Unchecked, so it passes out of the scheduled countdown task in StartGame without being
     * declared.
     */
    static final class BadMapException extends RuntimeException {
        
        private static final long serialVersionUID = 6129484095702029634L;
        
        public BadMapException(String msg) {
            
            super(msg);
        
        }
    
    }
    
    /**
     * Holds one changed block, the task that will restore it, and the material and data it had
     * before the first change.
     */
    private static final class BlockMap {
        
        private Block block;
        private BukkitTask task;
        private Material initMaterial;
        private byte initData;
        
        private BlockMap(Block block, BukkitTask monitor, Material material, byte data) {
            
            this.block = block;
            this.task = monitor;
            this.initMaterial = material;
            this.initData = data;
        
        }
        
        /**
         * Clears every field once the entry has been restored and removed; the entry is not used
         * after this.
         */
        private void dispose() {
            
            this.block = null;
            this.task = null;
            this.initMaterial = null;
            this.initData = 0;
        
        }
    
    }
    
}
