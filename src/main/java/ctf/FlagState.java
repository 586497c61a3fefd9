package ctf;

/**
 * HOME: lying at the team's flag home. CARRIED: held by a player. DROPPED: lying where its carrier
 * dropped it. RESPAWNING: gone until it comes back home.
 */
enum FlagState {
	HOME, CARRIED, DROPPED, RESPAWNING
}
