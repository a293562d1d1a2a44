// Stand-in for Minecraft's Inventory: a player's 36 main slots, 4 armor slots, offhand and selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    /**
     * True only when the whole stack fit; Minecraft's add reports any partial fit and lets
     * creative players take it all.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ContainerHelper.addItem(f_35974_, stack, m_6893_());
        return stack.m_41619_();
    }

    public void m_36006_(Inventory other) {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, other.m_8020_(i));
        this.f_35977_ = other.f_35977_;
    }

    private NonNullList<ItemStack> listFor(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    @Override public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }
    @Override public ItemStack m_8020_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = listFor(i);
        return list == null ? ItemStack.f_41583_ : list.get(i[0]);
    }
    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack here = m_8020_(slot);
        return here.m_41619_() || count <= 0 ? ItemStack.f_41583_ : here.m_41620_(count);
    }
    @Override public ItemStack m_8016_(int slot) {
        ItemStack here = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return here;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        int[] i = {slot};
        NonNullList<ItemStack> list = listFor(i);
        if (list != null) list.set(i[0], stack);
    }
    /**
     * Does nothing; Minecraft's bumps a change counter.
     */
    @Override public void m_6596_() { }
    @Override public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
    }
}
