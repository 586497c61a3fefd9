package ctf.eventmanipulation;

/**
 * Lets a class hook cancel the event it was given. Starts not cancelled.
 */
public final class CancelState {
	private boolean canceled;

	public final boolean isCanceled() {
		return this.canceled;
	}

	public final void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
