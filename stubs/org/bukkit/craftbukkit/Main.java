// Stand-in (stubs/) for the Minecraft 1.8 server's console: it starts the server with the plug-in and reads console lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryPlayer;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;

/**
 * Usage: java org.bukkit.craftbukkit.Main PLUGIN(.jar or class folder), started in the server folder.
 * Console lines: a plug-in command, join P [op], quit P, as P COMMAND, tick [N], move P X Y Z,
 * hit A V [DAMAGE], click P SLOT, look P, reload, stop.
 */
public final class Main {
    private final File pluginFile;
    private final CraftServer server = new CraftServer();

    public Main(File pluginFile) throws Exception {
        this.pluginFile = pluginFile;
        server.loadPlugin(pluginFile);
    }

    public CraftServer getServer() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        Main console = new Main(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.execute(line);
        }
        console.server.disablePlugin();
        System.exit(0);
    }

    /** Runs one console line; an unknown player or a malformed number is told, not thrown. */
    public void execute(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) {
            return;
        }
        CraftPlayer p = w.length > 1 ? server.getPlayer(w[1]) : null;
        boolean needsPlayer = Arrays.asList("quit", "as", "move", "hit", "click", "look").contains(w[0]);
        if (needsPlayer && p == null) {
            System.out.println("No player '" + (w.length > 1 ? w[1] : "") + "' is online.");
            return;
        }
        try {
            switch (w[0]) {
                case "join": server.join(w[1], w.length > 2 && w[2].equals("op")); break;
                case "quit": server.quit(p); break;
                case "as": server.dispatchCommand(p, line.trim().split("\\s+", 3)[2]); break;
                case "tick": for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.getScheduler().tick(); break;
                case "move": move(p, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])); break;
                case "hit": hit(p, server.getPlayer(w[2]), w.length > 3 ? Double.parseDouble(w[3]) : 1); break;
                case "click": click(p, Integer.parseInt(w[2])); break;
                case "look": look(p); break;
                case "reload": server.disablePlugin(); server.loadPlugin(pluginFile); break;
                default: server.dispatchCommand(server.getConsoleSender(), line);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.out.println("Malformed line: " + line + " (see the usage in the README)");
        }
    }

    /** The player walks there and touches each item within one block, as a client's pickup does. */
    private void move(CraftPlayer p, double x, double y, double z) {
        Location to = p.getLocation();
        to.setX(x);
        to.setY(y);
        to.setZ(z);
        p.moveTo(to);
        for (CraftEntity e : ((CraftWorld) p.getWorld()).getEntities().toArray(new CraftEntity[0])) {
            if (e instanceof CraftItem && !e.isDead() && e.getLocation().distance(to) <= 1) {
                PlayerPickupItemEvent event = new PlayerPickupItemEvent(p, (CraftItem) e);
                server.callEvent(event);
                if (!event.isCancelled() && !e.isDead() && ((CraftInventoryPlayer) p.getInventory()).addItem(((CraftItem) e).getItemStack())) {
                    e.remove();
                }
            }
        }
    }

    private void hit(CraftPlayer attacker, CraftPlayer victim, double damage) {
        if (victim == null || victim.isDead()) {
            System.out.println("No living player to hit.");
            return;
        }
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim, DamageCause.ENTITY_ATTACK, damage);
        server.callEvent(event);
        if (!event.isCancelled() && !victim.isDead()) {
            victim.setHealth(Math.max(0, victim.getHealth() - event.getFinalDamage()));
        }
    }

    /** A click in the window the player has open, or in its own inventory when none is open. */
    private void click(CraftPlayer p, int slot) {
        Inventory inv = p.getOpenInventory() != null ? p.getOpenInventory() : p.getInventory();
        server.callEvent(new InventoryClickEvent(p, inv, slot));
    }

    private void look(CraftPlayer p) {
        System.out.println(p.getName() + " in " + p.getLocation() + ", health " + p.getHealth() + "/" + p.getMaxHealth()
                + (p.isDead() ? " (dead)" : "") + (p.isOp() ? ", op" : ""));
        System.out.println("effects: " + p.getActivePotionEffects());
        System.out.println("inventory: " + p.getInventory());
        System.out.println("open: " + p.getOpenInventory());
    }
}
