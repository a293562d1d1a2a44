// Stand-in for Minecraft's AnvilScreen: the anvil screen with its name field.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends ItemCombinerScreen<AnvilMenu> {
    private static final ResourceLocation ANVIL_LOCATION = new ResourceLocation("textures/gui/container/anvil.png");
    private EditBox f_97871_;

    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, ANVIL_LOCATION);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97871_ = new EditBox(f_96547_, f_97735_ + 62, f_97736_ + 24, 103, 12, Component.m_237115_("container.repair"));
        // No responder or length limit is set, unlike Minecraft's, which passes each text change
        // to the menu as the new name.
        m_7787_(f_97871_);
    }
}
