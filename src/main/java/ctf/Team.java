/*
 * Holds one team's state in a capture-the-flag match: name, spawn and flag home locations, its
 * Flag, a capture count and a player list. The constructor copies a valid TeamData and binds the
 * given Flag to this team through setData; invalid data throws. incrimentFlagCaps counts captures
 * and can broadcast the total, and dispose clears everything, including the flag.
 */
package ctf;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class Team {
	/**
	 * Shared by every Team: each instance takes the next value through the index initializer, and
	 * getNextIndex advances the same counter.
	 */
	private static int staticindex = 0;
	private String teamname;
	private int index = staticindex++;
	private Location spawnhomeloc;//location where the player shall spawn
	private Location flaghomeloc;//location of where the flag shall spawn
	private Flag teamflag;
	private int currentFlagCaps = 0;
	private final ArrayList<Player> players = new ArrayList<Player>();
	
	Team(TeamData data, Flag teamflag) {
		if (data.isValid()) {
			this.teamname = data.getName();
			this.spawnhomeloc = data.getSpawn();
			this.flaghomeloc = data.getFlag();
			this.teamflag = teamflag;
			teamflag.setData(this, data.getFlagData());
		}else {
			throw new InvalidTeamDataException();
		}
	}
	
	final void removePlayer(Player player) {
		this.players.remove(player);
	}
	
	final int getAmountOfPlayers() {
		return this.players.size();
	}
	
	final boolean isValid() {
		if (this.spawnhomeloc != null && this.flaghomeloc != null) {
			return true;
		}
		return false;
	}
	
	public final String getName() {
		return this.teamname;
	}
	
	public final String toString() {
		return "[" + this.index + "]" + this.teamname;
	}
	
	final int getCurrentFlagCaps() {
		return this.currentFlagCaps;
	}
	
	/**
	 * The count rises before broadcasting, so going from 2 to 3 with maxcaps 5 reads "3 out of 5";
	 * reaching maxcaps is not checked here.
	 */
	final void incrimentFlagCaps(boolean broadcast, Team victimteam, int maxcaps) {
		this.currentFlagCaps += 1;
		if (broadcast) {
			Bukkit.broadcastMessage("Team " + this.teamname + " has captured Team " + victimteam.teamname + "'s flag!");
			Bukkit.broadcastMessage("Team " + this.teamname + " captured " + this.currentFlagCaps + " out of " + maxcaps + "!");
		}
	}
	
	final void setFlagCaps(int newFlagCaps) {
		this.currentFlagCaps = newFlagCaps;
	}
	
	final Flag getFlag() {
		return this.teamflag;
	}
	
	final Location getSpawnHomeLocation() {
		 return this.spawnhomeloc;		
	}
	
	final Location getFlagHomeLocation() {
		 // A clone is returned, so callers can move it without shifting the flag's home; the spawn
		 // getter returns the stored object.
		 return this.flaghomeloc.clone();		
	}
	
	final void addPlayer(Player player) {
		this.players.add(player);
	}
	
	final boolean hasPlayer(Player bukkitplayer) {
		return this.players.contains(bukkitplayer);
	}
	
	final void dispose() {
		teamname = null;
		index = 0;
		spawnhomeloc = null;
		flaghomeloc = null;
		currentFlagCaps = 0;
		teamflag.dispose();
		teamflag = null;
		players.clear();
	}
	
	static final int getNextIndex() {
		return Team.staticindex++;
	}
	
	
final class InvalidTeamDataException extends RuntimeException{
	private static final long serialVersionUID = -7269493505865788805L;

	InvalidTeamDataException() {
		super("TeamData object is invalid.");
	}
}
}
