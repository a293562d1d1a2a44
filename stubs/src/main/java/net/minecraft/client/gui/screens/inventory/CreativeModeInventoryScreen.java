// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private final FeatureFlagSet features;
    private final boolean operatorTab;

    public CreativeModeInventoryScreen(Player player, FeatureFlagSet features, boolean operatorTab) {
        // Uses the player's inventory menu; Minecraft's creative screen builds its own item picker
        // menu instead.
        super(player.f_36095_, player.m_150109_(), net.minecraft.network.chat.CommonComponents.f_237098_);
        this.features = features;
        this.operatorTab = operatorTab;
    }

    public boolean m_258017_() { return true; }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}
}
