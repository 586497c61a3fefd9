package ctf;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One team's flag: an item of WOOL in the team's colour lying in the map world, or held by a
 * carrier. The respawn and drop counts only advance in update(), by the update interval per call.
 */
final class Flag {
	private final int updateInterval;
	private final int respawnTicks;
	private final int dropTickLimit;
	private Team team;
	private byte flagdata;
	private FlagState state;
	private Player carrier;
	private Item item;
	private Location place;
	private int ticks;
	// The broadcast flag of the action that sent the flag away, used again when it comes back.
	private boolean announce;

	Flag(int updateInterval, int respawnTicks, int dropTickLimit) {
		this.updateInterval = updateInterval;
		this.respawnTicks = respawnTicks;
		this.dropTickLimit = dropTickLimit;
	}

	/**
	 * Lays a first item at home right away, so getFlagItem() is never null during the game: the
	 * actionDespawn at game start removes it, and a removed Item keeps its UUID.
	 */
	final void setData(Team team, byte flagdata) {
		this.team = team;
		this.flagdata = flagdata;
		spawn(team.getFlagHomeLocation());
		this.state = FlagState.HOME;
	}

	/**
	 * Clears item and carrier; respawnTicks later the flag lies at home again. The removed item is
	 * kept until a new one replaces it.
	 */
	final void actionDespawn(boolean broadcast) {
		this.item.remove();
		this.carrier = null;
		this.state = FlagState.RESPAWNING;
		this.ticks = 0;
		this.announce = broadcast;
		if (broadcast) Bukkit.broadcastMessage(name() + " is respawning.");
	}

	/**
	 * The player carries the flag, unless he is of the flag's own team: then it is sent home as by
	 * actionDespawn.
	 */
	final void actionPickUp(Player player, boolean broadcast) {
		if (this.team.hasPlayer(player)) {
			if (broadcast) Bukkit.broadcastMessage(player.getDisplayName() + " returned " + name() + "!");
			actionDespawn(broadcast);
		} else {
			this.item.remove();
			this.carrier = player;
			this.state = FlagState.CARRIED;
			if (broadcast) Bukkit.broadcastMessage(player.getDisplayName() + " picked up " + name() + "!");
		}
	}

	/**
	 * The flag lies at location; after dropTickLimit ticks there it goes as by actionDespawn.
	 */
	final void actionDrop(Location location, boolean broadcast) {
		this.carrier = null;
		spawn(location.clone());
		this.state = FlagState.DROPPED;
		this.ticks = 0;
		this.announce = broadcast;
		if (broadcast) Bukkit.broadcastMessage(name() + " was dropped.");
	}

	final void update() {
		this.ticks += this.updateInterval;
		if (this.state == FlagState.RESPAWNING && this.ticks >= this.respawnTicks) {
			spawn(this.team.getFlagHomeLocation());
			this.state = FlagState.HOME;
			if (this.announce) Bukkit.broadcastMessage(name() + " has returned home.");
		} else if (this.state == FlagState.DROPPED && this.ticks >= this.dropTickLimit) {
			actionDespawn(this.announce);
		}
	}

	/**
	 * A lying flag whose item entity is gone gets a new one at the same place.
	 */
	final void genericUpdate() {
		if ((this.state == FlagState.HOME || this.state == FlagState.DROPPED) && this.item.isDead()) {
			spawn(this.place);
		}
	}

	final FlagState getState() {
		return this.state;
	}

	final Player getCarrier() {
		return this.carrier;
	}

	final Team getFlagTeam() {
		return this.team;
	}

	final Item getFlagItem() {
		return this.item;
	}

	final void dispose() {
		this.item.remove();
		this.team = null;
		this.carrier = null;
	}

	private void spawn(Location location) {
		this.place = location;
		this.item = location.getWorld().dropItem(location, new ItemStack(Material.WOOL, 1, this.flagdata));
	}

	private String name() {
		return "Team " + this.team.getName() + "'s flag";
	}
}
