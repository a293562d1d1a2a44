// Stand-in for Minecraft's Slot: one slot of a menu, showing a container slot at a screen position.
package net.minecraft.world.inventory;

import com.mojang.datafixers.util.Pair;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container f_40218_;
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;
    private Pair<ResourceLocation, ResourceLocation> background;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public boolean m_5857_(ItemStack stack) { return true; }
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    public void m_5852_(ItemStack stack) { m_269060_(stack); }
    public void m_269060_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }
    public void m_6654_() { f_40218_.m_6596_(); }
    /** onTake: the player took the stack from this slot. */
    public void m_142406_(net.minecraft.world.entity.player.Player player, ItemStack stack) { m_6654_(); }
    public int m_6641_() { return f_40218_.m_6893_(); }
    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }
    public int m_150661_() { return slot; }

    public Slot setBackground(ResourceLocation atlas, ResourceLocation sprite) {
        this.background = Pair.of(atlas, sprite);
        return this;
    }
}
