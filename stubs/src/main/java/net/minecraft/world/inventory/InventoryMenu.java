// Stand-in for Minecraft's InventoryMenu: the player's own inventory menu; also names the block atlas.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");

    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // No crafting result or 2x2 grid here, so armour starts at index 0, not 5 as in Minecraft.
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        addPlayerSlots(inventory, 84);
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(index, stack -> index < 4 || index >= 31 ? m_38903_(stack, 4, 31, false) : m_38903_(stack, 31, 40, false));
    }
}
