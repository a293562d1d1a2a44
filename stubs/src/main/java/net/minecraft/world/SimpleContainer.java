// Stand-in for Minecraft's SimpleContainer: a container backed by a list of stacks.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.f_19147_ = NonNullList.m_122780_(stacks.length, ItemStack.f_41583_);
        for (int i = 0; i < stacks.length; i++) f_19147_.set(i, stacks[i]);
    }

    public void m_19164_(ContainerListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public void m_19181_(ContainerListener listener) {
        if (listeners != null) listeners.remove(listener);
    }

    @Override
    public int m_6643_() { return size; }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : f_19147_) if (!stack.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < f_19147_.size() ? f_19147_.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(count);
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        f_19147_.set(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_19147_.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    /** Merges the stack into matching stacks, then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        ContainerHelper.addItem(f_19147_, rest, m_6893_());
        if (rest.m_41613_() != stack.m_41613_()) m_6596_();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    @Override
    public void m_6596_() {
        if (listeners != null) for (ContainerListener listener : new ArrayList<>(listeners)) listener.m_5757_(this);
    }

    @Override
    public boolean m_6542_(Player player) { return true; }

    @Override
    public void m_6211_() {
        for (int i = 0; i < f_19147_.size(); i++) f_19147_.set(i, ItemStack.f_41583_);
        m_6596_();
    }

    /** The non-empty stacks, each with its slot as a byte "Slot". */
    public ListTag m_7927_() { return ContainerHelper.saveItems(f_19147_); }

    /**
     * Loads each stack into its saved "Slot" and notifies no listener; the game's SimpleContainer
     * saves no slots and on load clears, then adds each stack back, so stacks merge and pack from
     * the first slot.
     */
    public void m_7797_(ListTag list) {
        for (int i = 0; i < size; i++) f_19147_.set(i, ItemStack.f_41583_);
        ContainerHelper.loadItems(list, f_19147_);
    }

    @Override
    public String toString() {
        // Lists every slot, empty ones too; the game lists only the non-empty stacks.
        return f_19147_.toString();
    }
}
