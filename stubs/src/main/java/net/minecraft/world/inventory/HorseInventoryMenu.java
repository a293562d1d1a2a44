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
        // Every slot here takes any item; Minecraft limits the first two to a saddle and horse
        // armour.
        for (int i = 0; i < horseContainer.m_6643_(); i++) m_38897_(new Slot(horseContainer, i, 8 + (i % 5) * 18, 18 + (i / 5) * 18));
        addPlayerSlots(inventory, 84);
    }

    @Override
    public boolean m_6875_(Player player) { return horse.m_6084_() && horse.m_20270_(player) < 8.0F; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        int own = horseContainer.m_6643_();
        return quickMove(index, stack -> index < own ? m_38903_(stack, own, f_38839_.size(), true) : m_38903_(stack, 0, own, false));
    }
}
