package ctf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A poll whose options are numbered from 0. Each player has one vote, and a later vote replaces
 * the earlier. endPoll keeps the votes; only beginPoll and resetPoll clear them.
 */
final class Poll {
	private final ArrayList<Vote> votes = new ArrayList<Vote>();
	private final HashMap<UUID, Vote> voters = new HashMap<UUID, Vote>();
	private boolean active;

	final void beginPoll(String title, String[] options) {
		resetPoll();
		for (int i = 0; i < options.length; i++) {
			this.votes.add(new Vote(i, options[i]));
		}
		this.active = true;
		Bukkit.broadcastMessage("Poll: " + title);
		for (Vote v : this.votes) {
			Bukkit.broadcastMessage(v.id + ": " + v.name);
		}
		Bukkit.broadcastMessage("Type \"vote <id>\" to vote.");
	}

	final boolean isActive() {
		return this.active;
	}

	/**
	 * False while closed or for a number that is no option.
	 */
	final boolean registerVote(int id, Player player) {
		if (!this.active || id < 0 || id >= this.votes.size()) return false;
		Vote old = this.voters.put(player.getUniqueId(), this.votes.get(id));
		if (old != null) old.count--;
		this.votes.get(id).count++;
		return true;
	}

	final void endPoll() {
		this.active = false;
	}

	/**
	 * The option with the most votes, ties going to the lowest number. Null only without options.
	 */
	final Vote getWinnerVote() {
		Vote winner = null;
		for (Vote v : this.votes) {
			if (winner == null || v.count > winner.count) winner = v;
		}
		return winner;
	}

	final void resetPoll() {
		this.active = false;
		this.votes.clear();
		this.voters.clear();
	}

	public static final class Vote {
		public final int id;
		public final String name;
		int count;

		Vote(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
