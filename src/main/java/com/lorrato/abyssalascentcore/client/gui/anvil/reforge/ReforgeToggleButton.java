/*
 * A button drawn without the usual background: it shows only a translucent HOVER fill while
 * m_274382_() holds, plus a shadowed label centred in the button.
 */
package com.lorrato.abyssalascentcore.client.gui.anvil.reforge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ReforgeToggleButton extends Button {
    private static final int WHITE = 0xFFFFFF;
    private static final int HOVER = 0x30FFFFFF;

    public ReforgeToggleButton(int x, int y, int width, int height, Component label, OnPress onPress) {
        super(x, y, width, height, label, onPress, f_252438_);
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (m_274382_()) {
            graphics.m_280509_(m_252754_(), m_252907_() + 1, m_252754_() + m_5711_() - 1,
                    m_252907_() + m_93694_() - 1, HOVER);
        }

        Font font = Minecraft.m_91087_().f_91062_;
        Component label = m_6035_();
        // Centres the label by halving the spare width. For example, a button 60 wide with a label
        // 20 wide starts the text 20 past m_252754_().
        int left = m_252754_() + (m_5711_() - font.m_92852_(label)) / 2;
        // Treats the text as 9 tall and shifts it down one pixel.
        int top = m_252907_() + (m_93694_() - 9) / 2 + 1;
        graphics.m_280614_(font, label, left, top, -1, true);
    }
}
