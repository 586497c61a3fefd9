// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment ARROW_INFINITE = new Enchantment("ARROW_INFINITE") { };
    public static final Enchantment ARROW_KNOCKBACK = new Enchantment("ARROW_KNOCKBACK") { };

    private final String name;

    protected Enchantment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
