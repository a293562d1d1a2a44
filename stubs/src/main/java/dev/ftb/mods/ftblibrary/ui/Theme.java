// Stand-in for FTB Library's Theme: draws the GUI's text through the graphics context.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Theme {
    public static final Theme DEFAULT = new Theme();

    /** Draws the text and returns the x just past it. */
    public int drawString(GuiGraphics graphics, Object text, int x, int y, Color4I color, int flags) {
        Component line = text instanceof Component c ? c : Component.m_237113_(String.valueOf(text));
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280614_(font, line, x, y, color.rgba(), false);
        return x + font.m_92852_(line);
    }
}
