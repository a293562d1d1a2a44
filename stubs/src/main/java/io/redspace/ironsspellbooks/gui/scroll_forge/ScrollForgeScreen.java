// Stand-in for Iron's Spellbooks' ScrollForgeScreen: the scroll forge's screen; drawing does nothing.
package io.redspace.ironsspellbooks.gui.scroll_forge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ScrollForgeScreen extends AbstractContainerScreen<ScrollForgeMenu> {
    public ScrollForgeScreen(ScrollForgeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Draws nothing here, while the real screen draws its background panel.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
