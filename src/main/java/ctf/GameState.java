package ctf;

/**
 * The phase the game cycle is in. OTHER is before the first cycle and after TerminateGame.
 */
enum GameState {
	OTHER, LOBBY, GAME, ENDGAME
}
