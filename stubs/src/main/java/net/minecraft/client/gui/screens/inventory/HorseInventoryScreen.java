// Stand-in for Minecraft's HorseInventoryScreen: a horse's inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.HorseInventoryMenu;

public class HorseInventoryScreen extends AbstractContainerScreen<HorseInventoryMenu> {
    private final AbstractHorse f_98812_;

    public HorseInventoryScreen(HorseInventoryMenu menu, Inventory inventory, AbstractHorse horse) {
        super(menu, inventory, horse.m_5446_());
        this.f_98812_ = horse;
    }

    /**
     * Draws nothing; Minecraft's draws the panel and the horse model.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}
}
