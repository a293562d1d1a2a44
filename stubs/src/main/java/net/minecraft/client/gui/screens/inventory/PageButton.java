// Stand-in for Minecraft's PageButton: the book's next/previous page arrow.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;

public class PageButton extends Button {
    private final boolean isForward;
    private final boolean playTurnSound;

    public PageButton(int x, int y, boolean isForward, OnPress onPress, boolean playTurnSound) {
        super(x, y, 23, 13, CommonComponents.f_237098_, onPress, f_252438_);
        this.isForward = isForward;
        this.playTurnSound = playTurnSound;
    }

    /**
     * Draws nothing; Minecraft's draws the arrow, highlighted on hover.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
