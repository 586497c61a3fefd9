package ctf;

import org.bukkit.Location;

/**
 * One team of a map as its config stores it: name, spawn, flag home and flag data (the WOOL colour,
 * -1 while unset).
 */
final class TeamData {
	private String name;
	private Location flag;
	private Location spawn;
	private byte flagdata;

	TeamData(String name, Location flag, Location spawn, byte flagdata) {
		this.name = name;
		this.flag = flag;
		this.spawn = spawn;
		this.flagdata = flagdata;
	}

	/**
	 * An empty slot, named the way ReloadSettings names a team that has no name.
	 */
	TeamData() {
		this("Team-" + Team.getNextIndex(), null, null, (byte) -1);
	}

	final String getName() {
		return this.name;
	}

	final void setName(String name) {
		this.name = name;
	}

	final Location getFlag() {
		return this.flag;
	}

	final void setFlag(Location flag) {
		this.flag = flag;
	}

	final Location getSpawn() {
		return this.spawn;
	}

	final void setSpawn(Location spawn) {
		this.spawn = spawn;
	}

	final byte getFlagData() {
		return this.flagdata;
	}

	final void setFlagData(byte flagdata) {
		this.flagdata = flagdata;
	}

	/**
	 * True when name, spawn and flag are set and the flag data is not negative.
	 */
	final boolean isValid() {
		return this.name != null && this.spawn != null && this.flag != null && this.flagdata >= 0;
	}
}
