package ctf;

/**
 * Thrown by a battle class used after dispose. Unchecked, so classes may call its members without
 * catching it.
 */
public final class InstanceDisposedException extends RuntimeException {
	private static final long serialVersionUID = -5752848738769621428L;

	public InstanceDisposedException() {
		super("Instance has been disposed.");
	}
}
