package ctf.eventmanipulation;

/**
 * How a hit was dealt: PROJECTILE for a shot, DIRECT for a melee attack, OTHER for the rest.
 */
public enum DamageType {
	OTHER, PROJECTILE, DIRECT
}
