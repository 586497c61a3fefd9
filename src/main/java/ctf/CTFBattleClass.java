/*
 * Base class for a player's combat class: a subclass supplies armor, equipment and event hooks,
 * and the plugin drives it through the package-private wrappers whose names end in 0.
 * onInitialization0 binds the instance to one player and the game world, fills the inventory and
 * runs onInitialization. The event wrappers then forward events to the hooks; most of them print a
 * hook's exception instead of passing it on. Spawned entities, block changes and timers go through
 * CTFPLUGIN, and timers are also kept here so dispose can cancel them. After dispose, every method
 * guarded by the disposed flag throws InstanceDisposedException.
 */
package ctf;

import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lib.ParticleEffect;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public abstract class CTFBattleClass {

	private Player thisPlayer;
	/**
	 * Player credited with the last hit on thisPlayer. It is set through setLastDamager, handed to
	 * onDefeat by onDefeat0 and cleared there.
	 */
	private Player lastDamager;
	/**
	 * Set once onInitialization0 finishes, so later calls to it do nothing.
	 */
	private boolean initcomplete = false;
	/**
	 * Once true, all guarded methods throw InstanceDisposedException and dispose does nothing.
	 */
	private boolean disposed = false;
	/**
	 * Armor and equipment as returned by the subclass at initialization; armor indices 0 to 3 map
	 * to helmet, chestplate, leggings and boots.
	 */
	private ItemStack[] armor = null;
	private ItemStack[] equipment = null;
	/**
	 * Timers created through this instance, kept so dispose can cancel them.
	 */
	private ArrayList<TickTimer> repeatingtimers = new ArrayList<TickTimer>();
	private ArrayList<TickTimer> delayedtimers = new ArrayList<TickTimer>();
	/**
	 * World of the current game map, captured at initialization; fixLoc moves every spawn location
	 * into it.
	 */
	private World currentworld = null;

	protected CTFBattleClass() {

	}

	public final Player[] getInGamePlayers()
	{
		// Builds a new array from the game's player collection, so changing the array does not
		// change that collection.
		return CTFPLUGIN.getGamePlayers().toArray(new Player[CTFPLUGIN.getGamePlayers().size()]);
	}
	public final Team getPlayerTeam(Player player)
	{
		return CTFPLUGIN.getGameHandler().getPlayerTeam(player, false);
	}
	/**
	 * Spawns in the game world and passes the entity with removedelay to
	 * CTFPLUGIN.addSpawnedEntity, returning what that call returns; the spawn and drop methods
	 * below follow the same pattern.
	 */
	public final Entity spawnEntity(Location location, EntityType entitytype, int removedelay) throws InstanceDisposedException
	{
		if (!disposed)
		{
			return CTFPLUGIN.addSpawnedEntity(currentworld.spawnEntity(fixLoc(location), entitytype), removedelay);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final LivingEntity spawnCreature(Location location, CreatureType creaturetype, int removedelay) throws InstanceDisposedException
	{
		if (!disposed)
		{
			return CTFPLUGIN.addSpawnedEntity(currentworld.spawnCreature(fixLoc(location), creaturetype), removedelay);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final Arrow spawnArrow(Location location, Vector vector, float speed, float spread, int removedelay) throws InstanceDisposedException
	{
		if (!disposed)
		{
			Arrow arrow = CTFPLUGIN.addSpawnedEntity(currentworld.spawnArrow(fixLoc(location), vector, speed, spread), removedelay);
			// The arrow is attributed to this battleclass's player as its shooter.
			arrow.setShooter(thisPlayer);
			return arrow;
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final Item dropItem(Location location, ItemStack itemstack, int removedelay) throws InstanceDisposedException
	{
		if (!disposed)
		{
			return CTFPLUGIN.addSpawnedEntity(currentworld.dropItem(fixLoc(location), itemstack), removedelay);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final Item dropItemNaturally(Location location, ItemStack itemstack, int removedelay) throws InstanceDisposedException
	{
		if (!disposed)
		{
			return CTFPLUGIN.addSpawnedEntity(currentworld.dropItemNaturally(fixLoc(location), itemstack), removedelay);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * Only computes the blocks an explosion of this power would reach, and plays the particles and
	 * sound at loc. No block is changed here, so the caller decides what to do with the returned
	 * blocks, which may contain the same block more than once.
	 */
	public final Block[] createBlockExplosion(Location loc, float power) throws InstanceDisposedException
	{
		if (!disposed)
		{
			Block[] blocks = calculateExplosionBlocks(power, loc, 1);
			ParticleEffect.EXPLOSION_NORMAL.display(new Vector(), 1f, loc, 100.0);
			ParticleEffect.SMOKE_NORMAL.display(new Vector(), 1f, loc, 100.0);
			currentworld.playSound(loc, Sound.EXPLODE, 1f, 1f);
			return blocks;
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final TickTimer registerNewRepeatingTask(Runnable runnable, int delay) throws InstanceDisposedException
	{
		if (!disposed)
		{
			// Delays below one tick become one, so a delay of 0 or -5 runs after 1 tick.
			if (delay <= 0)
			{
				delay = 1;
			}
			TickTimer ret = CTFPLUGIN.scheduleRepeatingTask(runnable, delay, this);
			// Recorded so dispose cancels it when the battleclass goes away.
			repeatingtimers.add(ret);
			return ret;
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final TickTimer registerNewDelayedTask(Runnable runnable, int delay) throws InstanceDisposedException
	{
		if (!disposed)
		{
			if (delay <= 0)
			{
				delay = 1;
			}
			TickTimer ret = CTFPLUGIN.scheduleDelayedTask(runnable, delay, this);
			delayedtimers.add(ret);
			return ret;
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final TickTimer[] getRegisteredTimers() throws InstanceDisposedException
	{
		if (!disposed)
		{
			// Snapshot of the repeating timers only; delayed timers are not included.
			return repeatingtimers.toArray(new TickTimer[repeatingtimers.size()]);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	@Deprecated
	public final void registerBukkitHandler() throws UnsupportedOperationException
	{
		try
		{
			// Works only if the concrete subclass also implements Listener; otherwise the cast
			// fails and is reported as UnsupportedOperationException.
			Bukkit.getServer().getPluginManager().registerEvents((Listener) this, CTFPLUGIN.getInstance());
		}
		catch (ClassCastException x)
		{
			throw new UnsupportedOperationException("Listener not implemented");
		}
	}
	@Deprecated
	public final void unregisterBukkitHandler() throws UnsupportedOperationException
	{
		try
		{
			HandlerList.unregisterAll((Listener) this);
		}
		catch (ClassCastException x)
		{
			throw new UnsupportedOperationException("Listener not implemented");
		}
	}
	public final void modifyBlock(Block block, Material material, byte data, int repairdelay) throws InstanceDisposedException
	{
		if (!disposed)
		{
			CTFPLUGIN.modifyBlock(block, repairdelay, material, data);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final void resetBlock(Block block) throws InstanceDisposedException
	{
		if (!disposed)
		{
			CTFPLUGIN.resetBlock(block);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * Not guarded by disposed; returns null before initialization and after dispose.
	 */
	public final World getGameWorld()
	{
		return currentworld;
	}
	public final void setDamager(Player victim)
	{
		// Tells the game handler that this battleclass's player damaged victim.
		CTFPLUGIN.getGameHandler().setDamager(thisPlayer, victim);
	}
	public final Player getLastDamager() throws InstanceDisposedException
	{
		if (!disposed)
		{
			return lastDamager;
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public final Player getPlayer() throws InstanceDisposedException
	{
		if (!disposed)
		{
			return thisPlayer;
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	
	/**
	 * Creates and return an array of ItemStack representing the armor slots for this battleclass
	 */
	public abstract ItemStack[] getArmor();
	/**
	 * Creates and return an array of ItemStack representing the equipment slots for this battleclass
	 */
	public abstract ItemStack[] getEquipment();
	/**
	 * Called when this battleclass kill a player.
	 * This method is overridable
	 * @param victim the Player this battleclass killed
	 */
	public abstract void onPlayerKill(Player victim);

	/**
	 * Forwards to onPlayerKill and prints any exception from the hook, so it does not reach the
	 * event code that called this wrapper; the wrappers below follow the same shape unless noted.
	 */
	final void onPlayerKill0(Player victim) throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				onPlayerKill(victim);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * Called when this battleclass is defeated in combat by a player.
	 * This method is overridable
	 * @param killer the Player who defeated this battleclass
	 */
	public abstract void onDefeat(Player killer);

	final void onDefeat0() throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				// Passes the stored last damager, which is null if no hit was recorded since the
				// last defeat.
				onDefeat(lastDamager);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Cleared so the next defeat is not credited to this killer unless a new hit is
			// recorded.
			lastDamager = null;
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * Called when this battleclass engages in combat with another living entity.
	 * This method is overridable
	 * @param victim the Entity this battleclass hits
	 * @param evtd DamageState of the event
	 * @param evtx CancelState of the event
	 * @param dtp DamageType of the event
	 */
	public abstract void onEntityHit(Entity victim, DamageState evtd, CancelState evtx, DamageType dtp);
	final void onEntityHit0(Entity victim, DamageState evtd, CancelState evtx, DamageType dtp) throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				onEntityHit(victim, evtd, evtx, dtp);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * Called when this battleclass is hit by another entity.
	 * This method is overridable
	 * @param damager the Entity who hit this battleclass
	 * @param damage the damage this battleclass will receive
	 * @param dtp DamageType of the event
	 */
	public abstract void onGetHit(Entity damager, double damage, DamageType dtp);
	final void onGetHit0(Entity damager, double damage, DamageType dtp) throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				onGetHit(damager, damage, dtp);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * This method is called when this player right-click on an entity
	 * @param victim the target entity
	 */
	public abstract void onEntityRightClick(Entity victim);

	final void onEntityRightClick0(Entity victim) throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				onEntityRightClick(victim);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * This method is called when this player right-click on a block
	 * @param block the block that this player right-clicked
	 */
	public abstract void onBlockRightClick(Block block);

	final void onBlockRightClick0(Block block) throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				onBlockRightClick(block);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * This method is called when this player left-click on a block
	 * @param block the block that this player left-clicked
	 */
	public abstract void onBlockLeftClick(Block block);

	final void onBlockLeftClick0(Block block) throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				onBlockLeftClick(block);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * This method is called when this player right-click on air
	 */
	public abstract void onAirRightClick();

	final void onAirRightClick0() throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				onAirRightClick();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	/**
	 * This method is called when this player left-click on air
	 */
	public abstract void onAirLeftClick();

	final void onAirLeftClick0() throws InstanceDisposedException
	{
		if (!disposed)
		{
			try
			{
				onAirLeftClick();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	public abstract void onDropItem(ItemStack dropped);

	/**
	 * Unlike the wrappers above, exceptions from this hook are not caught and reach the caller.
	 */
	final void onDropItem0(ItemStack dropped) throws InstanceDisposedException
	{
		if (!disposed)
		{
			onDropItem(dropped);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}

	public abstract void onProjectileLaunch(Projectile projectile, CancelState evtx);

	/**
	 * Exceptions from this hook are not caught either.
	 */
	final void onProjectileLaunch0(Projectile p, CancelState evtx) throws InstanceDisposedException
	{
		if (!disposed)
		{
			onProjectileLaunch(p, evtx);
		}
		else
		{
			throw new InstanceDisposedException();
		}
	}
	
	/**
	 * Hook run by dispose after the timers are cancelled and before the fields are cleared, so the
	 * player and world are still available to it.
	 */
	protected void cleanup() throws Exception { }

	/**
	 * Called once when this battleclass is initialized for its player
	 */
	public abstract void onInitialization();
	
	final void onInitialization0(Player player) throws Exception
	{
		// Runs at most once per instance and never after dispose; any other call returns silently.
		if (!disposed && !initcomplete)
		{
			// Player and world are set before the subclass hooks run, so getArmor, getEquipment
			// and onInitialization can already use getPlayer, getGameWorld and the spawn methods.
			thisPlayer = player;
			currentworld = CTFPLUGIN.getGameHandler().getGameMap().getWorld();
			armor = getArmor();
			equipment = getEquipment();
			PlayerInventory inv = player.getInventory();
			inv.clear();
			inv.setContents(CTFPLUGIN.copyItemStackArray(equipment));
			// Each armor slot falls back to a clone of CTFPLUGIN.emptystack on any exception, such
			// as a null armor array, an array shorter than four or a null entry. For example, an
			// armor array of length 2 gives leggings and boots the emptystack clone.
			try
			{
				inv.setHelmet(armor[0].clone());
			}
			catch (Exception e)
			{
				inv.setHelmet(CTFPLUGIN.emptystack.clone());
			}
			try
			{
				inv.setChestplate(armor[1].clone());
			}
			catch (Exception e)
			{
				inv.setChestplate(CTFPLUGIN.emptystack.clone());
			}
			try
			{
				inv.setLeggings(armor[2].clone());
			}
			catch (Exception e)
			{
				inv.setLeggings(CTFPLUGIN.emptystack.clone());
			}
			try
			{
				inv.setBoots(armor[3].clone());
			}
			catch (Exception e)
			{
				inv.setBoots(CTFPLUGIN.emptystack.clone());
			}
			try
			{
				onInitialization();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Set even when onInitialization threw, so the hook is not run a second time.
			initcomplete = true;
		}
	}
	final void setLastDamager(Player damager)
	{
		// Ignored after dispose, so a late hit cannot refill the cleared field.
		if (!disposed) lastDamager = damager;
	}
	final void removeTimer(TickTimer timer)
	{
		// Removes only from the repeating list; the delayed list is not touched.
		repeatingtimers.remove(timer);
	}
	private final Location fixLoc(Location location)
	{
		// Changes the caller's Location object in place and returns that same object.
		location.setWorld(currentworld);
		return location;
	}
	final void dispose()
	{
		// Second and later calls do nothing.
		if (!disposed)
		{
			try
			{
				// Iterates over a copied array, so removals from the list during cancelling, as
				// removeTimer makes, cannot disturb the loop. A failed cancel is swallowed so the
				// remaining timers are still cancelled.
				TickTimer[] list = repeatingtimers.toArray(new TickTimer[repeatingtimers.size()]);
				int count = list.length;
				for (int i = 0; i < count; i++)
				{
					try
					{
						list[i].cancelTask();
					}
					catch (Exception x)
					{
						//NO-OP
					}
				}
				list = null;
			}
			catch (NullPointerException x)
			{
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				TickTimer[] list = delayedtimers.toArray(new TickTimer[delayedtimers.size()]);
				int count = list.length;
				for (int i = 0; i < count; i++)
				{
					try
					{
						list[i].cancelTask();
					}
					catch (Exception x)
					{
						//NO-OP
					}
				}
				list = null;
			}
			catch (NullPointerException x)
			{
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				cleanup();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				// Throws for subclasses that are not Listeners; that case is expected and ignored.
				unregisterBukkitHandler();
			}
			catch (Exception e)
			{
				//NO-OP
			}
			// The fields are cleared last and disposed is set only after them, so cleanup and
			// handler removal still see a live instance.
			repeatingtimers.clear();
			repeatingtimers = null;
			thisPlayer = null;
			lastDamager = null;
			armor = null;
			equipment = null;
			currentworld = null;
			disposed = true;
		}
	}
	@SuppressWarnings("unused")
	@Deprecated
	@Override
	protected final Void clone()
	{
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected final void finalize() throws Throwable
	{
		try
		{
			// Runs dispose when the instance is garbage collected. ThreadDeath is rethrown; any
			// other error or throwable from dispose is dropped, so super.finalize still runs.
			dispose();
		}
		catch (Error e)
		{
			if (e instanceof ThreadDeath)
			{
				throw e;
			}
		}
		catch (Throwable t)
		{
			//NO-OP
		}
		super.finalize();
	}
	/**
	 * Casts 1352 rays from the centre, one towards each cell on the surface of a 16 by 16 by 16
	 * grid (4096 cells minus the 2744 inner cells of 14 by 14 by 14). Each ray is walked in steps
	 * of 0.3 blocks while its power lasts. Every visited block between heights 0 and 255 is added,
	 * so blocks repeat across rays and steps.
	 */
	private static final Block[] calculateExplosionBlocks(float size, Location location, float expansionRate)
	{
		Random random = new Random();
		List<Block> blocks = new ArrayList<Block>();
		for (int x = 0; x < 16; ++x)
		{
			for (int y = 0; y < 16; ++y)
			{
				for (int z = 0; z < 16; ++z)
				{
					if ((x == 0) || (x == 15) || (y == 0) || (y == 15) || (z == 0) || (z == 15))
					{
						// Maps grid index 0..15 to -1..1 (0 gives -1, 15 gives 1); dividing by
						// length below then turns the offset into a unit direction.
						double dx = x / 15.0F * 2.0F - 1.0F;
						double dy = y / 15.0F * 2.0F - 1.0F;
						double dz = z / 15.0F * 2.0F - 1.0F;
						double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
						dx /= length;
						dy /= length;
						dz /= length;
						// Each ray starts with 0.7 to 1.3 times size. With size 4 and a factor of
						// 1.0, power 4 lasts 18 steps (the 19th would be at -0.05), so the ray
						// visits points up to 5.1 blocks out.
						float power = size * (0.7F + random.nextFloat() * 0.6F);
						double px = location.getX();
						double py = location.getY();
						double pz = location.getZ();
						for (; power > 0.0F; power -= 0.225F)
						{
							// Blocks are looked up in the game map's world, whichever world the
							// location belongs to.
							Block block = CTFPLUGIN.getGameHandler().getGameMap().getWorld().getBlockAt((int) px, (int) py, (int) pz);
							if (block.getType() != Material.AIR)
							{
								// Each non-air block lowers size, which only shortens rays started
								// later. With expansionRate 1, as createBlockExplosion passes,
								// each such block lowers size by 0.39.
								size -= (expansionRate + 0.3F) * 0.3F;
							}
							if ((power > 0.0F) && ((block.getY() < 256) && (block.getY() >= 0)))
							{
								blocks.add(block);
							}
							px += dx * 0.3F;
							py += dy * 0.3F;
							pz += dz * 0.3F;
						}
					}
				}
			}
		}
		return blocks.toArray(new Block[blocks.size()]);
	}
}
