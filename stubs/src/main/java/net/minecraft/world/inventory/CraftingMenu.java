// Stand-in for Minecraft's CraftingMenu: the crafting table menu, opened at a block: a result slot, a 3x3 grid, then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final Container resultSlots = new SimpleContainer(1);
    private final ContainerLevelAccess access;

    public CraftingMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(null, id);
        this.access = access;
        m_38897_(new ResultSlot(inventory.f_35978_, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) m_38897_(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
        }
        addPlayerSlots(inventory, 84);
    }

    /** On a server level, the result is the first crafting recipe that matches the grid, assembled from it, else nothing. */
    @Override
    public void m_6199_(Container container) {
        access.m_39292_((level, pos) -> {
            if (level.f_46443_) return;
            resultSlots.m_6836_(0, level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                    .map(recipe -> recipe.m_5874_(craftSlots, level.m_9598_())).orElse(ItemStack.f_41583_));
        });
    }

    @Override
    public boolean m_6875_(Player player) {
        return access.m_39299_((level, pos) -> player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
