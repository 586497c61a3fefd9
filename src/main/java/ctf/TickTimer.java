package ctf;

import org.bukkit.scheduler.BukkitTask;

/**
 * {@link TickTimer} allows a {@link CTFBattleClass} to implement repeatable timed actions.
 */
public final class TickTimer {
private CTFBattleClass boundclass;
private BukkitTask bukkittask;
private boolean exe = true;
	
	TickTimer(CTFBattleClass ctfbattleclass, BukkitTask bukkittask) {
		this.boundclass = ctfbattleclass;
		this.bukkittask = bukkittask;
	}
	
	/**
	 * 
	 * @return true if the timer has not been cancelled, or finished
	 */
	public final boolean isExecuting() {
		return exe;
	}
	
	/**
	 * 	Cancels this timer and unbinds it from its unit. No data is maintained.
	 */
	public final void cancelTask() {
		// Each step is guarded on its own, so a failing cancel still marks the timer stopped and
		// unbinds it.
		if (this.bukkittask != null) {
			try {
				this.bukkittask.cancel();
			}catch(Exception ex) {ex.printStackTrace();}
		}
		// This is cleared before unbinding, so the timer already reads as not executing during
		// removeTimer.
		this.exe = false;
		if (this.boundclass != null) {
			try {
				this.boundclass.removeTimer(this);
			}catch(Exception ex) {ex.printStackTrace();}
		}
	}
}
