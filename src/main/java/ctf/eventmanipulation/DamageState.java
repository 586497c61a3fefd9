package ctf.eventmanipulation;

/**
 * The damage of a hit. A class hook may change it, and the new value is written back to the event.
 */
public final class DamageState {
	private double damage;

	public DamageState(double damage) {
		this.damage = damage;
	}

	public final double getDamage() {
		return this.damage;
	}

	public final void setDamage(double damage) {
		this.damage = damage;
	}
}
