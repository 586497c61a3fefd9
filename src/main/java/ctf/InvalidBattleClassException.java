/*
 * Unchecked exception carrying the reason a battleclass jar could not be loaded.
 */
package ctf;

public final class InvalidBattleClassException extends RuntimeException {
	private static final long serialVersionUID = -1526403819541468775L;

	InvalidBattleClassException(String msg)
{
	super(msg);
}
}
