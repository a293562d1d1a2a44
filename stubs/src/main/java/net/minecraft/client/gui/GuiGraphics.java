// Stand-in for Minecraft's GuiGraphics: drawing does nothing, but every drawn string is kept in a list.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Every string drawn through this GuiGraphics, in drawing order. */
    public final List<String> drawn = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public static String text(FormattedCharSequence sequence) {
        StringBuilder out = new StringBuilder();
        sequence.m_13731_((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    private int keep(Font font, String text) {
        drawn.add(text);
        // This gives the text's width alone. Minecraft's string drawing returns the x at which the
        // text ends, so callers there get the starting x plus the width.
        return font == null ? 0 : font.m_92895_(text);
    }

    public PoseStack m_280168_() { return pose; }
    public MultiBufferSource.BufferSource m_280091_() { return bufferSource; }
    public int m_280182_() { return minecraft.m_91268_().getGuiScaledWidth(); }
    public int m_280206_() { return minecraft.m_91268_().getGuiScaledHeight(); }
    public void m_280262_() {}
    public void m_280246_(float r, float g, float b, float a) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}

    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {}
    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {}

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) { return keep(font, text); }
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) { return keep(font, text.getString()); }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) { return keep(font, text(text)); }
    public void m_280653_(Font font, Component text, int x, int y, int colour) { keep(font, text.getString()); }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {}
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {}
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {}
    public void m_280260_(ResourceLocation texture, int x, int y, int w, int h, int edgeW, int edgeH, int uw, int vh, int u, int v) {}
    public void m_280260_(ResourceLocation texture, int x, int y, int w, int h, int edge, int uw, int vh, int u, int v) {}

    public void m_280480_(ItemStack stack, int x, int y) {}
    public void m_280203_(ItemStack stack, int x, int y) {}

    /** An item's tooltip, as hovering it shows it to the client's player. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        m_280666_(font, stack.m_41651_(minecraft.f_91074_, net.minecraft.world.item.TooltipFlag.f_256752_), x, y);
    }
    public void m_280557_(Font font, Component text, int x, int y) { keep(font, text.getString()); }
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) keep(font, line.getString());
    }
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence line : lines) keep(font, text(line));
    }
}
