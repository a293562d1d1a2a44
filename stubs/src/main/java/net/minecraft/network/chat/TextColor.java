// Stand-in for Minecraft's TextColor: an RGB text colour, optionally named after a ChatFormatting colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Locale;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public int m_131265_() { return value; }
    /** serialize */
    public String m_131274_() { return name != null ? name : String.format(Locale.ROOT, "#%06X", value); }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb, null); }
    /** fromLegacyFormat */
    public static TextColor m_131270_(ChatFormatting f) {
        return f != null && f.m_126664_() != null ? new TextColor(f.m_126664_(), f.m_126666_()) : null;
    }
    /** parseColor */
    public static TextColor m_131268_(String text) {
        if (text.startsWith("#")) {
            try { return m_131266_(Integer.parseInt(text.substring(1), 16)); } catch (NumberFormatException e) { return null; }
        }
        ChatFormatting f = ChatFormatting.m_126657_(text);
        return f != null ? m_131270_(f) : null;
    }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return m_131274_(); }
}
