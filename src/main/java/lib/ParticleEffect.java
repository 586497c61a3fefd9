package lib;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Particles sent as the server's world particle packet, looked up by reflection in the same
 * version package as PacketPlayer's packets. Each constant carries the server's particle name.
 */
public enum ParticleEffect {
	EXPLOSION_NORMAL("explode"),
	SMOKE_NORMAL("smoke");

	private static Constructor<?> _PacketPlayOutWorldParticles_constructor;

	private final String particleName;
	// The server's EnumParticle constant whose b() returns particleName
	private Object particle;

	static {
		String packageName = Bukkit.getServer().getClass().getPackage().getName(), pkg_mc = "net.minecraft.server." + packageName.substring(packageName.lastIndexOf('.')+1);
		try {
			Class<?> enumParticle = Class.forName(pkg_mc + ".EnumParticle");
			_PacketPlayOutWorldParticles_constructor = Class.forName(pkg_mc + ".PacketPlayOutWorldParticles").getConstructor(enumParticle, boolean.class, float.class, float.class, float.class, float.class, float.class, float.class, float.class, int.class, int[].class);
			Method b = enumParticle.getMethod("b");
			for (Object o : enumParticle.getEnumConstants()) {
				for (ParticleEffect p : values()) {
					if (p.particleName.equals(b.invoke(o))) p.particle = o;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	ParticleEffect(String particleName) {
		this.particleName = particleName;
	}

	/**
	 * Sends this particle at center, moving along direction at speed, to every online player in
	 * center's world within range of it. It goes as a directional particle: count 0, with the
	 * direction as offsets.
	 */
	public final void display(Vector direction, float speed, Location center, double range) {
		// Long distance, so the client shows it to every player the range lets through.
		Object packet = PacketPlayer.initWithConstructor(_PacketPlayOutWorldParticles_constructor, new Object[] {particle, true, (float) center.getX(), (float) center.getY(), (float) center.getZ(), (float) direction.getX(), (float) direction.getY(), (float) direction.getZ(), speed, 0, new int[0]});
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getWorld() == center.getWorld() && p.getLocation().distance(center) <= range) PacketPlayer.sendPacket(p, packet);
		}
	}
}
