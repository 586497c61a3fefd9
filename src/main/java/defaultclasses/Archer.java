/*
 * Defines an archer kit: chainmail armour, and a loadout of stone sword, a bow with Infinity and
 * Punch, cooked beef and one arrow. Its only active behaviour is in onEntityHit; every other event
 * hook is empty.
 */
package defaultclasses;

import ctf.CTFBattleClass;
import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;

public class Archer extends CTFBattleClass {
	public static String[] Description = {"Archer class specializes at iutputting large amount of damage from afar."};
	
	public ItemStack[] getArmor() {
		ItemStack[] armor = {new ItemStack(Material.CHAINMAIL_HELMET),new ItemStack(Material.CHAINMAIL_CHESTPLATE),new ItemStack(Material.CHAINMAIL_LEGGINGS),new ItemStack(Material.CHAINMAIL_BOOTS)};
		return armor;
	}
	
	public ItemStack[] getEquipment() {
		ItemStack bow = new ItemStack(Material.BOW);
		bow.addEnchantment(Enchantment.ARROW_INFINITE, 1);
		bow.addEnchantment(Enchantment.ARROW_KNOCKBACK, 1);
		// AIR fills the third and fifth entries, so the beef and arrow sit at indices 3 and 5 of
		// this array; one arrow is enough because an Infinity bow does not use it up.
		ItemStack[] items = {new ItemStack(Material.STONE_SWORD),bow,new ItemStack(Material.AIR),new ItemStack(Material.COOKED_BEEF),new ItemStack(Material.AIR),new ItemStack(Material.ARROW)};
		return items;
	}
	
	public void onPlayerKill(Player victim) {
	
	}
	
	public void onDefeat(Player successor) {}
		
	public void onEntityHit(Entity victim, DamageState damage, CancelState cancel, DamageType type) {
		if (victim instanceof LivingEntity && type == DamageType.PROJECTILE) {
			// A projectile hit on a living entity more than 100 blocks from the archer sets its
			// health to zero; at 100 or closer the hit is left unchanged.
			if (this.getPlayer().getLocation().distance(victim.getLocation()) > 100d) {
			((LivingEntity)victim).setHealth(0.0d);
			}
		}
	}
	
	public void onGetHit(Entity damager, double damage, DamageType type) {}
	
	public void onEntityRightClick(Entity entity) {}
	
	public void onBlockRightClick(Block block) {}
	
	public void onBlockLeftClick(Block block) {}
	
	public void onAirRightClick() {}
	
	public void onAirLeftClick() {}

	public void onDropItem(ItemStack itemstack) {}
	
	public void onProjectileLaunch(Projectile p, CancelState cancel) {
	}
	
	public void onInitialization() {
	}
	
}
