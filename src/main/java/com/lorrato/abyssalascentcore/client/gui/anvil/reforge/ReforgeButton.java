/*
 * A vanilla-style button whose face is nine-sliced from the widgets texture at its width plus
 * extraWidth, using the disabled, normal or hovered row to match its state. Its label is
 * recoloured from the label's own colour through ReforgeButtonLabel.visibleOnGrey, or drawn white
 * when it has none, and is drawn with a shadow.
 */
package com.lorrato.abyssalascentcore.client.gui.anvil.reforge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

public class ReforgeButton extends Button {

    /** Label colour when the label carries none. */
    private static final int WHITE = 0xFFFFFF;

    /** The vanilla button face in the widgets texture. */
    private static final int FACE_WIDTH = 200;
    private static final int FACE_HEIGHT = 20;
    private static final int CORNER = 4;
    private static final int FACE_TOP = 46;   // disabled
    // active = FACE_TOP + 20, hovered = FACE_TOP + 40

    private final int extraWidth;

    public ReforgeButton(int x, int y, int width, int extraWidth, int height, Component label, OnPress onPress) {
        super(x, y, width, height, label, onPress, f_252438_);
        this.extraWidth = extraWidth;
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // !active -> disabled face; active -> normal face; hovered -> hover face.
        int state = !this.f_93623_ ? 0 : (this.m_274382_() ? 2 : 1);

        // Nine-sliced so the corners keep their size when the face is widened by extraWidth.
        graphics.m_280260_(f_93617_, this.m_252754_(), this.m_252907_(),
                this.m_5711_() + this.extraWidth, this.m_93694_(), CORNER, FACE_WIDTH, FACE_HEIGHT,
                0, FACE_TOP + state * FACE_HEIGHT);

        Component label = this.m_6035_();
        TextColor tag = label.m_7383_().m_131135_();
        // a colour is lightened until readable on the grey plate; none -> plain white
        int ink = tag != null ? ReforgeButtonLabel.visibleOnGrey(tag.m_131265_()) : WHITE;

        Font font = Minecraft.m_91087_().f_91062_;
        // A copy with its colour set to ink, so the button's own label component is not changed.
        Component text = label.m_6881_().m_130938_(style -> style.m_178520_(ink));
        // Centred over the base width only, so the extraWidth part of the face lies to the right
        // of the centred text.
        int x = this.m_252754_() + (this.m_5711_() - font.m_92852_(text)) / 2;
        // With a height of 20, y is the top plus (20 - 9) / 2 + 1, which is 6.
        int y = this.m_252907_() + (this.m_93694_() - 9) / 2 + 1;
        // Full alpha is added because ink carries only RGB.
        graphics.m_280614_(font, text, x, y, 0xFF000000 | ink, true);
    }
}
