// Stand-in for Minecraft's ItemCombinerScreen: the anvil/smithing style two-input screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ItemCombinerMenu;

public abstract class ItemCombinerScreen<T extends ItemCombinerMenu> extends AbstractContainerScreen<T> {
    private final ResourceLocation menuResource;

    public ItemCombinerScreen(T menu, Inventory inventory, Component title, ResourceLocation menuResource) {
        super(menu, inventory, title);
        this.menuResource = menuResource;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Only the panel is drawn; Minecraft's also draws the error icon when the inputs cannot
        // combine.
        graphics.m_280218_(menuResource, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }
}
