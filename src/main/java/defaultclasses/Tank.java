/*
 * Defines a tank kit: full diamond armour and only an iron sword. Its only active hook is
 * onInitialization; every other event hook is empty.
 */
package defaultclasses;

import ctf.CTFBattleClass;
import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Tank extends CTFBattleClass {
public static String[] Description = {"Tank class specializes at sustaining large amounts of damage before needing a backup."};
	
public ItemStack[] getArmor() {
	// Diamond fills all four pieces in helmet-to-boots order, the same order Archer uses.
	ItemStack[] armor = {new ItemStack(Material.DIAMOND_HELMET),new ItemStack(Material.DIAMOND_CHESTPLATE),new ItemStack(Material.DIAMOND_LEGGINGS),new ItemStack(Material.DIAMOND_BOOTS)};
	
	return armor;
}

public ItemStack[] getEquipment() {
	ItemStack[] items = {new ItemStack(Material.IRON_SWORD)};
	return items;
}

public void onPlayerKill(Player victim) {
	
}

public void onDefeat(Player successor) {}

public void onEntityHit(Entity victim, DamageState damage, CancelState cancel, DamageType damagetype) {}

public void onGetHit(Entity damager, double damage, DamageType damagetype) {}

public void onEntityRightClick(Entity entity) {}

public void onBlockRightClick(Block block) {
		
	}
	
public void onBlockLeftClick(Block block) {
			
}
	
public void onAirRightClick() {
			
}
	
public void onAirLeftClick() {
			
}
	
public void onDropItem(ItemStack itemstack) {}
		
public void onProjectileLaunch(Projectile p, CancelState cancel) {}
		
public void onInitialization() {
	// Amplifier 2 is Resistance level III, since amplifiers start at 0; a duration of
	// Integer.MAX_VALUE-1 ticks keeps the effect on for years of game time.
	this.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, Integer.MAX_VALUE-1, 2));
}

}
