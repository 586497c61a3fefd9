// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit;

public final class Color {
    private final int red, green, blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int asBGR() {
        return blue << 16 | green << 8 | red;
    }
}
