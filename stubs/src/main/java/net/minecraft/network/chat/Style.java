// Stand-in for Minecraft's Style: colour, formatting flags, click/hover events and font of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

import java.util.Objects;

public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null, null, null);
    public static final ResourceLocation f_131100_ = new ResourceLocation("minecraft", "default");

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String insertion;
    private final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
                  ClickEvent clickEvent, HoverEvent hoverEvent, String insertion, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    public TextColor m_131135_() { return color; }
    public boolean m_131154_() { return bold == Boolean.TRUE; }
    public boolean m_131161_() { return italic == Boolean.TRUE; }
    public boolean m_131171_() { return underlined == Boolean.TRUE; }
    public boolean m_131168_() { return strikethrough == Boolean.TRUE; }
    public boolean m_131176_() { return obfuscated == Boolean.TRUE; }
    public boolean m_131179_() { return this == f_131099_ || equals(f_131099_); }
    public ClickEvent m_131182_() { return clickEvent; }
    public HoverEvent m_131186_() { return hoverEvent; }
    public String m_131194_() { return insertion; }
    public ResourceLocation m_131192_() { return font != null ? font : f_131100_; }

    public Style m_131148_(TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_131140_(ChatFormatting f) { return m_131148_(f != null ? TextColor.m_131270_(f) : null); }
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); }
    public Style m_131136_(Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_131155_(Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_131162_(Boolean v) { return new Style(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_178522_(Boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_178524_(Boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v, clickEvent, hoverEvent, insertion, font); }
    public Style m_131142_(ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent, insertion, font); }
    public Style m_131144_(HoverEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e, insertion, font); }
    public Style m_131138_(String s) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, s, font); }
    public Style m_131150_(ResourceLocation f) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, f); }

    /** applyFormat */
    public Style m_131157_(ChatFormatting f) {
        if (f == null) return this;
        switch (f) {
            case BOLD: return m_131136_(true);
            case ITALIC: return m_131155_(true);
            case UNDERLINE: return m_131162_(true);
            case STRIKETHROUGH: return m_178522_(true);
            case OBFUSCATED: return m_178524_(true);
            case RESET: return f_131099_;
            default: return m_131140_(f);
        }
    }
    /** applyFormats */
    public Style m_131152_(ChatFormatting... formats) {
        Style s = this;
        // A RESET here turns the style so far into the empty style, and any formats after it still
        // apply; Minecraft's applyFormats returns the empty style at the first RESET and drops the
        // formats after it.
        for (ChatFormatting f : formats) s = s.m_131157_(f);
        return s;
    }
    /** applyTo(other): this style's set parts over the other's */
    public Style m_131146_(Style other) {
        if (this == f_131099_) return other;
        if (other == f_131099_) return this;
        return new Style(color != null ? color : other.color, bold != null ? bold : other.bold, italic != null ? italic : other.italic,
                underlined != null ? underlined : other.underlined, strikethrough != null ? strikethrough : other.strikethrough,
                obfuscated != null ? obfuscated : other.obfuscated, clickEvent != null ? clickEvent : other.clickEvent,
                hoverEvent != null ? hoverEvent : other.hoverEvent, insertion != null ? insertion : other.insertion,
                font != null ? font : other.font);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(clickEvent, s.clickEvent)
                && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    /**
     * Lists only colour, bold and italic, while Minecraft's toString lists every field of the
     * style.
     */
    @Override public String toString() { return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + "}"; }
}
