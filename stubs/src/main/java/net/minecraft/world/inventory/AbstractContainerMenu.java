// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and synced ints, with shift-click moves between slot ranges.
package net.minecraft.world.inventory;

import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final java.util.List<DataSlot> dataSlots = new java.util.ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    /** Adds the player's 27 main slots in three rows from top and the hotbar 58 below top. */
    protected void addPlayerSlots(Container inventory, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
        }
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, top + 58));
    }

    /**
     * Shift-click on a slot: tries the move on its stack; when something moved, clears an emptied slot
     * (else marks it changed) and returns what the slot held, otherwise the empty stack.
     */
    protected ItemStack quickMove(int index, Predicate<ItemStack> move) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (!move.test(stack)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    public abstract boolean m_6875_(Player player);
    public abstract ItemStack m_7648_(Player player, int index);

    /**
     * Empty here; Minecraft returns the stack held on the cursor to the player when the menu
     * closes.
     */
    public void m_6877_(Player player) { }

    /** slotsChanged: a container of the menu changed. */
    public void m_6199_(Container container) { }

    /**
     * Empty here, unlike Minecraft's broadcastChanges, which sends changed slots and data slots to
     * the menu's listeners.
     */
    public void m_38946_() { }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (!here.m_41619_() && ItemStack.m_150942_(stack, here)) {
                    int max = slot.m_5866_(stack);
                    int total = here.m_41613_() + stack.m_41613_();
                    if (total <= max) {
                        stack.m_41764_(0);
                        here.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (here.m_41613_() < max) {
                        stack.m_41774_(max - here.m_41613_());
                        here.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        // Minecraft stops after the first empty slot it fills; this loop goes on into further
        // empty slots while any of the stack is left.
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int max = slot.m_5866_(stack);
                slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                moved = true;
            }
        }
        return moved;
    }
}
