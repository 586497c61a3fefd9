package lib;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PacketPlayer {

	protected static Class<?> _Entity;
	protected static Class<?> _DataWatcher;
	protected static Class<?> _PacketPlayOutEntityMetadata;
	protected static Class<?> _CraftPlayer;
	protected static Class<?> _EntityPlayer;
	protected static Class<?> _PlayerConnection;
	protected static Class<?> _CraftItemStack;
	protected static Class<?> _ItemStack;
	protected static Class<?> _PlayerInventory;
	protected static Class<?> _EntityHuman;
	protected static Class<?> _Packet;
	protected static Class<?> _PacketPlayOutAnimation;
	protected static Class<?> _PacketPlayOutEntity;
	protected static Class<?> _PacketPlayOutRelEntityMove;
	protected static Class<?> _PacketPlayOutRelEntityMoveLook;
	protected static Class<?> _PacketPlayOutEntityDestroy;
	protected static Class<?> _PacketPlayOutEntityHeadRotation;
	protected static Class<?> _PacketPlayOutEntityTeleport;
	protected static Class<?> _PacketPlayOutEntityEquipment;
	protected static Class<?> _PacketPlayOutNamedEntitySpawn; 

	protected static Field _EntityHuman_field_inventory;
	protected static Field _EntityPlayer_field_PlayerConnection;
	protected static Field _CraftPlayer_field_entity;
	protected static Field _Entity_field_entityCount;
	
	protected static Constructor<?> _DataWatcher_constructor;
	protected static Constructor<?> _PacketPlayOutEntityMetadata_constructor;

	protected static Method _DataWatcher_method_a;
	protected static Method _CraftItemStack_method_asNMSCopy;
	protected static Method _PlayerInventory_method_getArmorContents;
	protected static Method _PlayerInventory_method_getItem;
	protected static Method _PlayerConnection_method_sendPacket;
	
	static {
		// The version segment is whatever follows the last dot in the server class's package name,
		// so this class only loads on servers whose NMS and CraftBukkit packages carry that same
		// segment.
		String packageName = Bukkit.getServer().getClass().getPackage().getName(), version = packageName.substring(packageName.lastIndexOf('.')+1);
		String pkg_mc = "net.minecraft.server." + version, pkg_bukkit = "org.bukkit.craftbukkit." + version;
		try {
			_Entity = Class.forName(pkg_mc + ".Entity");
			_Entity_field_entityCount = _Entity.getDeclaredField("entityCount");
			_Entity_field_entityCount.setAccessible(true);

			_DataWatcher = Class.forName(pkg_mc + ".DataWatcher");
			_DataWatcher_method_a = _DataWatcher.getMethod("a", int.class, Object.class);
			_DataWatcher_constructor = _DataWatcher.getConstructor(_Entity);
			
			_PacketPlayOutEntityMetadata = Class.forName(pkg_mc + ".PacketPlayOutEntityMetadata");
			_PacketPlayOutEntityMetadata_constructor = _PacketPlayOutEntityMetadata.getConstructor(int.class, _DataWatcher, boolean.class);

			_CraftPlayer = Class.forName(pkg_bukkit + ".entity.CraftPlayer");
			// getDeclaredField only searches the exact class it is called on, so this depends on
			// "entity" being declared exactly three superclasses above CraftPlayer.
			_CraftPlayer_field_entity = _CraftPlayer.getSuperclass().getSuperclass().getSuperclass().getDeclaredField("entity");
			_EntityPlayer = Class.forName(pkg_mc + ".EntityPlayer");
			_EntityPlayer_field_PlayerConnection = _EntityPlayer.getField("playerConnection");

			// The field is not public, so it must be made accessible before getHandle reads it.
			_CraftPlayer_field_entity.setAccessible(true);

			_Packet = Class.forName(pkg_mc + ".Packet");

			_PlayerConnection = Class.forName(pkg_mc + ".PlayerConnection");
			_PlayerConnection_method_sendPacket = _PlayerConnection.getMethod("sendPacket", _Packet);
			
			_CraftItemStack = Class.forName(pkg_bukkit + ".inventory.CraftItemStack");
			_CraftItemStack_method_asNMSCopy = _CraftItemStack.getMethod("asNMSCopy", ItemStack.class);

			_ItemStack = Class.forName(pkg_mc + ".ItemStack");

			_PlayerInventory = Class.forName(pkg_mc + ".PlayerInventory");
			_PlayerInventory_method_getArmorContents = _PlayerInventory.getMethod("getArmorContents");
			_PlayerInventory_method_getItem = _PlayerInventory.getMethod("getItem", int.class);

			_EntityHuman = Class.forName(pkg_mc + ".EntityHuman");
			_EntityHuman_field_inventory = _EntityHuman.getField("inventory");

			_PacketPlayOutAnimation = Class.forName(pkg_mc + ".PacketPlayOutAnimation");

			_PacketPlayOutEntity = Class.forName(pkg_mc + ".PacketPlayOutEntity");

			_PacketPlayOutEntityDestroy = Class.forName(pkg_mc + ".PacketPlayOutEntityDestroy");

			_PacketPlayOutEntityHeadRotation = Class.forName(pkg_mc + ".PacketPlayOutEntityHeadRotation");

			_PacketPlayOutEntityTeleport = Class.forName(pkg_mc + ".PacketPlayOutEntityTeleport");
			
			_PacketPlayOutEntityEquipment = Class.forName(pkg_mc + ".PacketPlayOutEntityEquipment");
			
			_PacketPlayOutNamedEntitySpawn = Class.forName(pkg_mc + ".PacketPlayOutNamedEntitySpawn");
			
			// The relative move packets are nested member classes of PacketPlayOutEntity and are
			// found by simple name. getClasses lists only public members, and a class not found
			// here leaves its field null.
			for (Class<?> c : _PacketPlayOutEntity.getClasses()) {
				if (c.getSimpleName().equals("PacketPlayOutRelEntityMove")) _PacketPlayOutRelEntityMove = c;
				else if (c.getSimpleName().equals("PacketPlayOutRelEntityMoveLook")) _PacketPlayOutRelEntityMoveLook = c;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup failure aborts class initialization, so no PacketPlayer can be built on a
			// server where one of these names is missing.
			throw new RuntimeException("Initialization Exception");
		}
		// This runs only after every lookup succeeded, and every constructor adds to this list.
		undestroyed = new ArrayList<>();
	}


	@Deprecated
	/**
	 * Instantiates a new stationary fake player at <i>location</i>.
	 *   
	 * @param name the player name
	 * @param location the initial location 
	 * @param itemInHand the item in hand
	 */
	public PacketPlayer(String name, Location location, int itemInHand) {
		this.name = name;
		// The id is taken from the server's entity counter, so no real or fake entity shares it.
		id = nextEntityId();
		boxedId = id;
		undestroyed.add(boxedId);
		l = location;
		this.itemInHand = itemInHand;
		
		/* Init DataWatcher obj with default settings */
		Object d = initDataWatcher(); //New DataWatcher
		// The casts set the boxed type handed to the DataWatcher, so (byte)0 and (short)0 are not
		// interchangeable with a plain 0.
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)0);
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0);
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Init spawn packet */
		Class<?> ppones = _PacketPlayOutNamedEntitySpawn;
		Object spawn = initObject(ppones); //New packet
		setPrivateField(ppones, spawn, "a", id);
		// The profile is built with a UUID made from the name, and only its id goes into the packet.
		setPrivateField(ppones, spawn, "b", new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name).getId());
		// Positions are multiplied by 32 and truncated toward zero, e.g. x = 10.5 gives 336 and x
		// = -0.01 gives 0.
		setPrivateField(ppones, spawn, "c", (int)(location.getX() * 32));
		setPrivateField(ppones, spawn, "d", (int)(location.getY() * 32));
		setPrivateField(ppones, spawn, "e", (int)(location.getZ() * 32));
		// Angles are compressed to a byte, see getCompressedAngle.
		setPrivateField(ppones, spawn, "f", getCompressedAngle(location.getYaw()));
		setPrivateField(ppones, spawn, "g", getCompressedAngle(location.getPitch()));
		setPrivateField(ppones, spawn, "h", itemInHand);
		setPrivateField(ppones, spawn, "i", d);
		
		Class<?> ppoet = _PacketPlayOutEntityTeleport;
		Object tp = initObject(ppoet);
		setPrivateField(ppoet, tp, "a", id);
		setPrivateField(ppoet, tp, "b", (int)(location.getX() * 32));
		setPrivateField(ppoet, tp, "c", (int)(location.getY() * 32));
		setPrivateField(ppoet, tp, "d", (int)(location.getZ() * 32));
		setPrivateField(ppoet, tp, "e", getCompressedAngle(location.getYaw()));
		setPrivateField(ppoet, tp, "f", getCompressedAngle(location.getPitch()));

		/* Send spawn packet to all players */
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Spawn goes out before teleport, so the teleport names an entity the client has
			// already been told about.
			sendPacket(p, spawn);
			sendPacket(p, tp);
		}
	}
	
	
	/**
	 * Instantiates a new fake player that copies <i>playerToCopy</i>'s armor and has <i>playerToCopy</i>'s location.
	 *  
	 * @param playerToCopy the player to copy (this player won't be changed)
	 */
	public PacketPlayer(Player playerToCopy) {
		Object h = getHandle(playerToCopy);
		Class<?> ppones = _PacketPlayOutNamedEntitySpawn;
		Object spawn = null;
		
		try {
			// The spawn packet is built from the real player's entity, so it starts out with that
			// player's own id.
			spawn = ppones.getConstructor(_EntityHuman).newInstance(h);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		int id = nextEntityId();
		this.id = id;
		boxedId = id;
		undestroyed.add(boxedId);
		// The id is then overwritten with a new one so the copy and the real player are separate
		// entities on the client. Name and location are the real player's.
		setPrivateField(ppones, spawn, "a", id);
		name = playerToCopy.getName();
		l = playerToCopy.getLocation();
		
		Class<?> ppoee = _PacketPlayOutEntityEquipment;
		
		Constructor<?> c = getConstructor(ppoee, new Class[] {int.class, int.class, _ItemStack});
		
		// Armor index 0 goes to slot 1 and index 3 to slot 4, the same order updateItems uses with
		// boots in slot 1 and helmet in slot 4.
		Object[] itemStacks = getArmorContents(h);
		// Inventory slot 0 of the copied player is sent as the hand item in slot 0.
		Object item0 = getInevntoryItem(h, 0);
		
		Object armor1 = initWithConstructor(c, new Object[] {id, 1, itemStacks[0]});
		Object armor2 = initWithConstructor(c, new Object[] {id, 2, itemStacks[1]});
		Object armor3 = initWithConstructor(c, new Object[] {id, 3, itemStacks[2]});
		Object armor4 = initWithConstructor(c, new Object[] {id, 4, itemStacks[3]});
		Object sword = initWithConstructor(c, new Object[] {id, 0, item0});
		
		for (Player p : Bukkit.getOnlinePlayers()) {
			sendPacket(p, spawn);
			
			sendPacket(p, armor1);
			sendPacket(p, armor2);
			sendPacket(p, armor3);
			sendPacket(p, armor4);
			sendPacket(p, sword);
		}		
	}
	
	
	// Boxed copy of the entity id, used as this player's entry in undestroyed
	private Integer boxedId;
	
	/**
	 * Shared by every packet this instance sends and by the destroy packet, so it must not change
	 * after construction.
	 */
	protected final int id;
	
	private String name;
	private Location l;
	private int itemInHand = 0;
	
	
	/**
	 * Holds one entry per constructed instance until remove or destroyAll.
	 */
	private static List<Integer> undestroyed;

	
	/** 
	 * Forces the fake player to face a direction given by yaw and pitch (see Location.setYaw(float), Location.setPitch(float) for details about yaw and pitch)
	 * 
	 * @param yaw the yaw
	 * @param pitch the pitch
	 */
	public void setYawAndPitch(float yaw, float pitch) {
		// This mutates l in place, and teleport then replaces it with a clone carrying the new
		// angles.
		l.setYaw(yaw);
		l.setPitch(pitch);
		
		teleport(l);
	}
	
	/** 
	 * Forces the fake player to face a direction given by yaw (see Location.setYaw(float), Location.setPitch(float) for details about yaw and pitch)
	 * 
	 * @param yaw the yaw
	 */
	public void rotateHead(float yaw) {
		Class<?> ppoehr = _PacketPlayOutEntityHeadRotation;
		Object p2 = initObject(ppoehr);
		setPrivateField(ppoehr, p2, "a", id);
		// Only the head turns; the body yaw and the stored location are left unchanged.
		setPrivateField(ppoehr, p2, "b", getCompressedAngle(yaw));
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, p2);		
	}
	
	
	/**
	 * Teleports this player to {@code loc}.
	 * 
	 * @param loc The location to teleport to
	 */
	public void teleport(Location loc) {
		Class<?> ppoet = _PacketPlayOutEntityTeleport;
		Object tp = initObject(ppoet);
		setPrivateField(ppoet, tp, "a", id);
		// This multiplies by a float literal while the constructor uses an int, but the product is
		// a double in both cases, e.g. 1.25 gives 40.
		setPrivateField(ppoet, tp, "b", (int)(loc.getX() * 32f));
		setPrivateField(ppoet, tp, "c", (int)(loc.getY() * 32f));
		setPrivateField(ppoet, tp, "d", (int)(loc.getZ() * 32f));
		setPrivateField(ppoet, tp, "e", getCompressedAngle(loc.getYaw()));
		setPrivateField(ppoet, tp, "f", getCompressedAngle(loc.getPitch()));
		
		Class<?> ppoehr = _PacketPlayOutEntityHeadRotation;
		Object p2 = initObject(ppoehr);
		setPrivateField(ppoehr, p2, "a", id);
		// The head is sent the same yaw as the body so the two stay aligned after a teleport.
		setPrivateField(ppoehr, p2, "b", getCompressedAngle(loc.getYaw()));
		
		// The location is cloned, so later changes the caller makes to loc do not move this
		// player.
		this.l = loc.clone();
		
		for (Player p : Bukkit.getOnlinePlayers()) {
			sendPacket(p, tp);
			sendPacket(p, p2);
		}	
	}
	
	
	/**
	 * Destroys this player.
	 */
	public void remove() {
		 Object packet = null;
		try {
			packet = _PacketPlayOutEntityDestroy.getConstructor(int[].class).newInstance(new Object[] {new int[] {id}});
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet);
		
		// boxedId is an Integer, so List.remove(Object) is chosen and the first equal entry is
		// removed, not the entry at index id.
		undestroyed.remove(boxedId);
	}
	
	
	/**
	 * Updates this player's current item in hand and armor slots to new ones.
	 * 
	 * @param hand
	 * @param helmet
	 * @param chestplate
	 * @param leggings
	 * @param boots
	 */
	public void updateItems(ItemStack hand, ItemStack helmet, ItemStack chestplate, ItemStack leggings, ItemStack boots) {
		Constructor<?> c = getConstructor(_PacketPlayOutEntityEquipment, new Class[] {int.class, int.class, _ItemStack});
		
		// asNMSCopy is static, so it is invoked with a null target. Slot 1 gets boots and slot 4
		// the helmet.
		final Object os[] = {
				initWithConstructor(c, new Object[] {id, 1, invokeMethod(_CraftItemStack_method_asNMSCopy, null, boots)}),
				initWithConstructor(c, new Object[] {id, 2, invokeMethod(_CraftItemStack_method_asNMSCopy, null, leggings)}),
				initWithConstructor(c, new Object[] {id, 3, invokeMethod(_CraftItemStack_method_asNMSCopy, null, chestplate)}),
				initWithConstructor(c, new Object[] {id, 4, invokeMethod(_CraftItemStack_method_asNMSCopy, null, helmet)}),
				initWithConstructor(c, new Object[] {id, 0, invokeMethod(_CraftItemStack_method_asNMSCopy, null, hand)})
		};
		
		// Each item packet goes to every online player before the next item is sent.
		for (Object pack : os) for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, pack);		
	}
	
	
	/**
	 * Sends a metadata update carrying a new name for this player.
	 * 
	 * @param name the new name
	 */
	@Deprecated
	public final void setName(String name) {
		// The name field is not updated, so getName keeps returning the constructor's name after
		// this call.
		Object d = initDataWatcher(); //New DataWatcher
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)0); // Status = regular
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0); // Breath = 0
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		invokeMethod(_DataWatcher_method_a, d, 10, name);
		
		/* Send "change in DataWatcher object values" packet to all players */
		Object packet40 = initPacketPlayOutEntityMetadata(id, d, true);
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet40);
	}
	
	
	/**
	 * Gets this player's name.
	 * 
	 * @return name
	 */
	public final String getName() {
		return this.name;
	}
	
	
	/**
	 * Hides this player from a spectific Player
	 * @see PacketPlayer#showForPlayer(Player player)
	 * 
	 * @param player
	 */
	public void hideForPlayer(Player player) {
		Object d = initDataWatcher(); //New DataWatcher
		
		// This goes to one player only. A later broadcast such as reset or sprint writes status 0
		// or 8 to everyone and undoes it for that player.
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)32); // Status 32 = invisible
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0); // Breath = 0
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Send "change in DataWatcher object values" packet to the given player */
		Object packet40 = initPacketPlayOutEntityMetadata(id, d, true);
		sendPacket(player, packet40);		
	}
	
	
	/**
	 * Shows this player to a spectific player
	 * @see PacketPlayer#hideForPlayer(Player player)
	 * 
	 * @param player
	 */
	public void showForPlayer(Player player) {
		Object d = initDataWatcher(); //New DataWatcher
		
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)0); // Status = regular
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0); // Breath = 0
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Send "change in DataWatcher object values" packet to the given player */
		Object packet40 = initPacketPlayOutEntityMetadata(id, d, true);
		sendPacket(player, packet40);		
	}
	
	
	/**
	 * Sets this player's potion color to <i>color.asBGR()</i>.
	 *   
	 * @param color The new color
	 */
	public void addPotionColor(Color color) {
		int int_color = color.asBGR();
		
		addPotionColor(int_color);
	}
		
		
	/**
	 * Sets the player's potion color from a raw int value.
	 * 
	 * @param color
	 */
	public void addPotionColor(int color) {
		Object dw = initDataWatcher();
		
		// Only index 7 is written, so the packet touches no other entry.
		invokeMethod(_DataWatcher_method_a, dw, 7, color);
			
		Object packet40 = initPacketPlayOutEntityMetadata(id, dw, true);	
		for (Player p : Bukkit.getOnlinePlayers()) {
			sendPacket(p, packet40);
		}
	}

	/**
	 * Makes this fake player move {x, y, z} blocks relative to his location.
	 * 
	 * @param x 
	 * @param y
	 * @param z
	 */
	public void walk(double x, double y, double z) {
		// This moves with the current stored yaw and pitch.
		walk(x, y, z, l.getYaw(), l.getPitch());
	}
	
	/**
	 * Makes this fake player move {x, y, z} blocks relative to his location with a yaw (horizontal angle) and a pitch (vertical angle).
	 * 
	 * @param x 
	 * @param y 
	 * @param z
	 * @param yaw the yaw (horizontal angle in degrees)
	 * @param pitch the pitch (vertical angle in degrees)
	 */
	public void walk(double x, double y, double z, float yaw, float pitch) {
		// Each offset is sent in 1/32 block units, truncated and narrowed to a byte, so 1 sends 32
		// and 1.7 sends 54. Only -4 to just under 4 blocks arrive intact.
		byte byte_x = (byte)(int)(x * 32);
		byte byte_y = (byte)(int)(y * 32);
		byte byte_z = (byte)(int)(z * 32);
		
		Object packet_moveLook = initObject(_PacketPlayOutRelEntityMoveLook);
		Class<?> packet_poe = _PacketPlayOutEntity;
		// The fields a to f are declared on PacketPlayOutEntity, not on the nested move-look
		// class, so that class is passed to getDeclaredField.
		setPrivateField(packet_poe, packet_moveLook, "a", id);
		setPrivateField(packet_poe, packet_moveLook, "b", byte_x);
		setPrivateField(packet_poe, packet_moveLook, "c", byte_y);
		setPrivateField(packet_poe, packet_moveLook, "d", byte_z);
		setPrivateField(packet_poe, packet_moveLook, "e", getCompressedAngle(yaw));
		setPrivateField(packet_poe, packet_moveLook, "f", getCompressedAngle2(pitch));
		
		Class<?> ppoehr = _PacketPlayOutEntityHeadRotation;
		
		Object packet_headRotation = initObject(ppoehr);
		setPrivateField(ppoehr, packet_headRotation, "a", id);
		setPrivateField(ppoehr, packet_headRotation, "b", getCompressedAngle(yaw));
		
		for (Player p : Bukkit.getOnlinePlayers()) {
			sendPacket(p, packet_moveLook);
			sendPacket(p, packet_headRotation);
		}
		
		// The stored location is updated only after sending, and it gets the untruncated x, y, z.
		l.setPitch(pitch);	//Update position
		l.setYaw(yaw);
		l.add(x, y, z);
	}
	
	/**
	 * Sends the fake player to a player. 
	 * 
	 * @param player the player to send the PacketPlayer to
	 */
	public void sendtoplayer(Player player) {
		Object d = initDataWatcher(); //New DataWatcher
		
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)0);
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0);
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Init spawn packet */
		Class<?> ppones = _PacketPlayOutNamedEntitySpawn;
		Object spawn = initObject(ppones); //New packet
		setPrivateField(ppones, spawn, "a", id);
		// This rebuilds the constructor's spawn from the current l, so it reflects later walks and
		// teleports. It needs name and l to be set.
		setPrivateField(ppones, spawn, "b", new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name).getId());
		setPrivateField(ppones, spawn, "c", (int)(l.getX() * 32f));
		setPrivateField(ppones, spawn, "d", (int)(l.getY() * 32f));
		setPrivateField(ppones, spawn, "e", (int)(l.getZ() * 32f));
		setPrivateField(ppones, spawn, "f", getCompressedAngle(l.getYaw()));
		setPrivateField(ppones, spawn, "g", getCompressedAngle(l.getPitch()));
		setPrivateField(ppones, spawn, "h", itemInHand);
		setPrivateField(ppones, spawn, "i", d);
		
		Class<?> ppoet = _PacketPlayOutEntityTeleport;
		Object tp = initObject(ppoet);
		setPrivateField(ppoet, tp, "a", id);
		setPrivateField(ppoet, tp, "b", (int)(l.getX() * 32f));
		setPrivateField(ppoet, tp, "c", (int)(l.getY() * 32f));
		setPrivateField(ppoet, tp, "d", (int)(l.getZ() * 32f));
		setPrivateField(ppoet, tp, "e", getCompressedAngle(l.getYaw()));
		setPrivateField(ppoet, tp, "f", getCompressedAngle(l.getPitch()));

		sendPacket(player, spawn);
		sendPacket(player, tp);
	}
	
	/**
	 * Sets this player's appearance to invisible.
	 */
	public void setInvisible() {
		Object d = initDataWatcher(); //New DataWatcher
		
		// Each call replaces the whole status byte. Flags are not combined, so setCrouched after
		// this sends 2, not 32 | 2 = 34, and the player becomes visible again.
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)32); // Status 32=invis, 2=crouching
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0); // Breath = 0
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Send "change in DataWatcher object values" packet to all players */
		Object packet40 = initPacketPlayOutEntityMetadata(id, d, true);
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet40);
	}

	/**
	 * Sets this player's appearance to crouched.
	 */
	public void setCrouched() {
		Object d = initDataWatcher(); //New DataWatcher
		
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)2); // Status 32=invis, 2=crouching
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0); // Breath = 0
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Send "change in DataWatcher object values" packet to all players */
		Object packet40 = initPacketPlayOutEntityMetadata(id, d, true);
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet40);
	}
	
	
	/**
	 * Resets this player's behavior to normal standing still.
	 */
	public void reset() {
		Object d = initDataWatcher(); //New DataWatcher
		
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)0);
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0); // Breath = 0
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Send "change in DataWatcher object values" packet to all players */
		Object packet40 = initPacketPlayOutEntityMetadata(id, d, true);
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet40);
	}

	
	/**
	 * Sets this player to "sprint mode".
	 */
	public void sprint() {
		Object d = initDataWatcher(); //New DataWatcher
		
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)8); // Status 8 = sprinting
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0); // Breath = 0
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Send "change in DataWatcher object values" packet to all players */
		Object packet40 = initPacketPlayOutEntityMetadata(id, d, true);
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet40);		
	}
	
	
	@Deprecated //Note: 'blocking' requires an item stack in the player's hand.
	/**
	 * Makes this player start eating or blocking.
	 */
	public void block() {
		Object d = initDataWatcher(); // Init DataWatcher object
		
		/* 
		 * var_DataWatcherIndex = byte 0,
		 * var_DataWatcherEntry_Value = (byte)16,
		 * 
		 * byte 16 = HandActive 
		 */
		invokeMethod(_DataWatcher_method_a, d, 0, (byte)16); // Status
		invokeMethod(_DataWatcher_method_a, d, 1, (short)0); // Breath
		invokeMethod(_DataWatcher_method_a, d, 8, (byte)0);
		
		/* Send "change in DataWatcher object values" packet to all players */
		Object packet40 = initPacketPlayOutEntityMetadata(id, d, true);
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet40);
	}
	

	/**
	 * Makes this player look like it's getting hit.
	 */
	public void damage() {
		Class<?> packet_anim = _PacketPlayOutAnimation;
		Object packet18 = initObject(packet_anim);
		setPrivateField(packet_anim, packet18, "a", id);
		setPrivateField(packet_anim, packet18, "b", 1);
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet18);
	}
	
	
	/**
	 * Makes this player swing it's (imaginary?) hand.
	 */
	public void swingArm() {
		Class<?> packet_anim = _PacketPlayOutAnimation;
		Object packet18 = initObject(packet_anim);
		setPrivateField(packet_anim, packet18, "a", id);
		setPrivateField(packet_anim, packet18, "b", 0);
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet18);
	}
	
	
	@Deprecated
	/**
	 * Makes this player start to eat whatever it is holding.
	 */
	public void eatInHand() {
		Class<?> packet_anim = _PacketPlayOutAnimation;
		Object packet18 = initObject(packet_anim);
		setPrivateField(packet_anim, packet18, "a", id);
		setPrivateField(packet_anim, packet18, "b", 5);
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet18);
	}
	
	
	/**
	 * Sends a relative move packet built from this player's current block coordinates.
	 */
	public void sleep() {
		Class<?> pporem = _PacketPlayOutRelEntityMove;
		Object packet17 = initObject(pporem);
		
		// The fields are declared on PacketPlayOutEntity, as in walk.
		setPrivateField(_PacketPlayOutEntity, packet17, "a", id);
		// The coordinates are truncated to ints and narrowed to bytes, e.g. 12.9 gives 12.
		setPrivateField(_PacketPlayOutEntity, packet17, "b", (byte)(int)getLocationX());
		setPrivateField(_PacketPlayOutEntity, packet17, "c", (byte)(int)getLocationY());
		
		setPrivateField(_PacketPlayOutEntity, packet17, "d", (byte)(int)getLocationZ());
		setPrivateField(_PacketPlayOutEntity, packet17, "e", (byte)0);
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet17);
	}

	
	/**
	 * Gets this player's x-coordinate relative to the world absolute origo.
	 * 
	 * @return x
	 */
	public final double getLocationX() {
		return l.getX();
	}
	
	
	/**
	 * Gets this player's y-coordinate relative to the world absolute origo.
	 * 
	 * @return y
	 */
	public final double getLocationY() {
		return l.getY();
	}
	
	
	/**
	 * Gets the z-coordinate relative to the world absolute origo.
	 * 
	 * @return z
	 */
	public final double getLocationZ() {
		return l.getZ();
	}


	/**
	 * Gets this player's world.
	 * 
	 * @return world
	 */
	public final World getWorld() {
		return l.getWorld();
	}


	/**
	 * Gets a clone of this player's location (makes a new clone of the internal <i>location</i> -variable)
	 * @return the cloned location
	 */
	public final Location getLocation() {
		return l.clone();
	}
	
	
	/**
	 * Removes all fake players that have not been removed yet.
	 */
	public static final void destroyAll() {
		// destroyById never modifies the list, so iterating and then clearing is safe from
		// concurrent modification. Each duplicate id gets its own destroy packet.
		for (Integer i : undestroyed) destroyById(i);
		undestroyed.clear();
	}
	
	
	/**
	 * Sets <i>value</i> to given private field 
	 * 
	 * @param type class containing the field to be set (in most cases it's the object's class)
	 * @param object object to change the field of
	 * @param name name of the field
	 * @param value value to set the field to 
	 */
	protected static final void setPrivateField(Class<?> type, Object object, String name, Object value) {
		try {
			final Field f = (type.getDeclaredField(name));

			// Accessibility is switched off again after the write, so every call looks the field
			// up and opens it anew.
			f.setAccessible(true);
			f.set(object, value);
			f.setAccessible(false);
		} catch (NoSuchFieldException e) {
			// Failures are only printed, so the packet goes out with that field at its default
			// value.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}


	protected static final Object initDataWatcher() {
		try {
			// new Object[1] passes a single null as the Entity argument, so the watcher has no
			// owning entity.
			return _DataWatcher_constructor.newInstance(new Object[1]);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * General reflection-based class.newInstance() method. Unlike the Constructor counterpart, this method always uses a default constructor. 
	 * @param clazz
	 * @return the new instance, or null on failure
	 */
	protected static final Object initObject(Class<?> clazz) {
		try {
			// This needs an accessible no-arg constructor. It returns null when clazz cannot be
			// instantiated, and later field writes on that null are only printed.
			return clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	protected static final Object initPacketPlayOutEntityMetadata(int id, Object dataWatcher, boolean bool) {
		try {
			// The id must match the spawned entity or the client applies the metadata to nothing.
			return _PacketPlayOutEntityMetadata_constructor.newInstance(id, dataWatcher, bool);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * General Method.invoke method.
	 * 	
	 * @param m
	 * @param target
	 * @param args
	 * @return the invocation result, or null on failure
	 */
	protected static final Object invokeMethod(Method m, Object target, Object... args) {
		try {
			// A null target works for static methods such as asNMSCopy. Exceptions are printed and
			// turned into a null result.
			return m.invoke(target, args);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Sends a packet to a player.
	 * 
	 * @param player
	 * @param packet
	 */
	protected static final void sendPacket(Player player, Object packet) {
		try {
			// This path goes from the CraftPlayer, to its NMS entity, to that entity's
			// playerConnection, to sendPacket on that connection.
			final Object entityPlayer = getHandle(player);

			final Object playerConn = _EntityPlayer_field_PlayerConnection.get(entityPlayer);

			invokeMethod(_PlayerConnection_method_sendPacket, playerConn, packet);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Retrieves the NMS handle from a CraftPlayer by using Reflection.
	 * 
	 * @param player
	 * @return the NMS handle
	 */
	protected static final Object getHandle(Player player) {
		try {
			return _CraftPlayer_field_entity.get(player);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	protected static final Constructor<?> getConstructor(Class<?> clazz, Class<?>[] paramTypes) {
		try {
			return clazz.getConstructor(paramTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	protected static final Object initWithConstructor(Constructor<?> c, Object[] initArgs) {
		try {
			return c.newInstance(initArgs);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Returns the inventory's armor contents as an array of NMS ItemStacks by invoking the NMS-methods manually. 
	 * 
	 * @param humanEntity
	 * @return armor
	 */
	protected static final Object[] getArmorContents(Object humanEntity) {
		
		try {
			final Object inv = _EntityHuman_field_inventory.get(humanEntity);
			
			final Object armor = _PlayerInventory_method_getArmorContents.invoke(inv);
			
			// The cast assumes getArmorContents returns an array, and callers index it 0 to 3.
			return (Object[]) armor;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Returns an item from the inventory by its index as an NMS ItemStack by invoking the NMS-methods manually.
	 * 
	 * @param humanEntity
	 * @param slot
	 * @return ItemStack
	 */
	protected static final Object getInevntoryItem(Object humanEntity, int slot) {
		try {
			final Object inv = _EntityHuman_field_inventory.get(humanEntity);
			
			final Object item = _PlayerInventory_method_getItem.invoke(inv, slot);
			
			return item;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Gets the angle as a byte angle.
	 * 
	 * @param value
	 * @return the compressed angle
	 */
	protected static final byte getCompressedAngle(float value) {
		// Degrees map onto 256 steps and the byte cast wraps, e.g. 90 gives 64, 270 gives 192
		// which is stored as -64, and 360 gives 0.
		return (byte) ((int) (value * 256.0F / 360.0F));
	}
	
	
	/**
	 * Same conversion as getCompressedAngle; used for the pitch of relative move packets.
	 * 
	 * @param value
	 * @return the compressed angle
	 */
	protected static final byte getCompressedAngle2(float value) {
		// This does the same arithmetic as getCompressedAngle, e.g. -45 gives -32.
		return (byte) (int) (value * 256.0F / 360.0F);
	}
	
	
	/**
	 * Takes the next id from the server's entity counter, the way a new entity takes its own.
	 * 
	 * @return the entity id
	 */
	protected static final int nextEntityId() {
		try {
			int id = _Entity_field_entityCount.getInt(null);
			_Entity_field_entityCount.setInt(null, id + 1);
			return id;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Sends a destroy packet for the given entity id to all players.
	 * 
	 * @param entityId
	 */
	protected static final void destroyById(int entityId) {
		Object packet = null;
		try {
			// Only this id is sent. The undestroyed list is left to the caller.
			packet = _PacketPlayOutEntityDestroy.getConstructor(int[].class).newInstance(new Object[] {new int[] {entityId}});
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		for (Player p : Bukkit.getOnlinePlayers()) sendPacket(p, packet);
	}
}
