// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    /** The text without its colour codes, as a console shows it. */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll(COLOR_CHAR + "[0-9a-fk-or]", "");
    }
}
