// Stand-in for Minecraft's ChestMenu: rows of nine container slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int id, Inventory playerInventory, Container container, int rows) {
        super(type, id);
        this.container = container;
        this.containerRows = rows;
        // Minecraft first checks that the container has at least rows times nine slots; this stub
        // skips that check.
        container.m_5856_(playerInventory.f_35978_);
        int offset = (rows - 4) * 18;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        }
        addPlayerSlots(playerInventory, 103 + offset);
    }

    public static ChestMenu m_39237_(int id, Inventory inv, Container container) { return new ChestMenu(MenuType.f_39959_, id, inv, container, 3); }

    public int m_39265_() { return containerRows; }

    @Override
    public boolean m_6875_(Player player) { return container.m_6542_(player); }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        int own = containerRows * 9;
        return quickMove(index, stack -> index < own ? m_38903_(stack, own, f_38839_.size(), true) : m_38903_(stack, 0, own, false));
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
