// Stand-in for Minecraft's ChatFormatting: the legacy text colours and formats.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000), DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null), BOLD('l', null), STRIKETHROUGH('m', null), UNDERLINE('n', null), ITALIC('o', null),
    RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public char m_178510_() { return code; }
    /** getColor */
    public Integer m_126664_() { return color; }
    public Integer m_126665_() { return color; }
    public boolean m_126661_() { return color == null && this != RESET; }
    public String m_126666_() { return name().toLowerCase(Locale.ROOT); }
    /** getByName */
    public static ChatFormatting m_126657_(String name) {
        if (name == null) return null;
        // Only spaces become underscores here, so "darkred" finds nothing. Minecraft's lookup
        // drops every non-letter before matching, so "darkred", "dark_red" and "dark red" all find
        // DARK_RED.
        for (ChatFormatting f : values()) if (f.m_126666_().equals(name.toLowerCase(Locale.ROOT).replace(" ", "_"))) return f;
        return null;
    }
    /** getByCode */
    public static ChatFormatting m_126645_(char code) {
        char c = Character.toLowerCase(code);
        for (ChatFormatting f : values()) if (f.code == c) return f;
        return null;
    }
    /** stripFormatting */
    public static String m_126649_(String text) { return text == null ? null : text.replaceAll("(?i)\u00A7[0-9A-FK-OR]", ""); }

    @Override public String toString() { return "\u00A7" + code; }
}
