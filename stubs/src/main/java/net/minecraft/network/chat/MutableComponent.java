// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    /** create(contents) */
    public static MutableComponent m_237204_(ComponentContents contents) { return new MutableComponent(contents, new ArrayList<>(), Style.f_131099_); }

    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public Style m_7383_() { return style; }

    /** withStyle(style): the given style's set parts over this one's */
    public MutableComponent m_6270_(Style extra) { return m_130948_(extra.m_131146_(style)); }
    public MutableComponent m_130948_(Style newStyle) { this.style = newStyle; return this; }
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }
    public MutableComponent m_130938_(UnaryOperator<Style> edit) { return m_130948_(edit.apply(style)); }
    public MutableComponent m_130940_(ChatFormatting format) { return m_130948_(style.m_131157_(format)); }
    public MutableComponent m_130944_(ChatFormatting... formats) { return m_130948_(style.m_131152_(formats)); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.contents.equals(contents) && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(contents, style, siblings); }
    /**
     * Gives the plain text here, while Minecraft's toString gives the contents' toString followed
     * by the style and siblings when they are set.
     */
    @Override public String toString() { return getString(); }
}
