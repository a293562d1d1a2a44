// Stand-in for Minecraft's HorseInventoryMenu: a horse's saddle, armor and chest slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HorseInventoryMenu extends AbstractContainerMenu {
    private final Container horseContainer;
    private final AbstractHorse horse;

    public HorseInventoryMenu(int id, Inventory inventory, Container horseContainer, AbstractHorse horse) {
        super(null, id);
        this.horseContainer = horseContainer;
        this.horse = horse;
        for (int i = 0; i < horseContainer.m_6643_(); i++) m_38897_(new Slot(horseContainer, i, 8 + (i % 5) * 18, 18 + (i / 5) * 18));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    @Override
    public boolean m_6875_(Player player) { return horse.m_6084_() && horse.m_20270_(player) < 8.0F; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int own = horseContainer.m_6643_();
        boolean moved = index < own ? m_38903_(stack, own, f_38839_.size(), true) : m_38903_(stack, 0, own, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }
}
