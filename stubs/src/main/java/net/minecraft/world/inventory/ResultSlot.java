// Stand-in for Minecraft's ResultSlot: a crafting result, which nothing is put into; taking it crafts from the grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean m_5857_(ItemStack stack) { return false; }

    /** Forge's ItemCraftedEvent for the taken stack, then one of each stack in the grid is used up. */
    @Override
    public void m_142406_(Player player, ItemStack stack) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack, craftSlots));
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            if (!craftSlots.m_8020_(i).m_41619_()) craftSlots.m_7407_(i, 1);
        }
        super.m_142406_(player, stack);
    }
}
