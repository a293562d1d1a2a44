// Stand-in for Iron's Spellbooks' ScrollForgeMenu: the menu opened on a scroll forge.
package io.redspace.ironsspellbooks.gui.scroll_forge;

import io.redspace.ironsspellbooks.block.scroll_forge.ScrollForgeTile;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ScrollForgeMenu extends AbstractContainerMenu {
    public final ScrollForgeTile blockEntity;

    public ScrollForgeMenu(int containerId, Inventory inventory, ScrollForgeTile blockEntity) {
        super(null, containerId);
        this.blockEntity = blockEntity;
    }

    @Override
    public boolean m_6875_(Player player) {
        return !blockEntity.m_58901_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click moves nothing and the menu has no slots, unlike the real scroll forge menu.
        return ItemStack.f_41583_;
    }
}
