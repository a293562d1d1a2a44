// Stand-in for Minecraft's ContainerHelper: saving and loading a list of stacks as "Items".
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> items) {
        return m_18976_(tag, items, true);
    }

    public static CompoundTag m_18976_(CompoundTag tag, NonNullList<ItemStack> items, boolean saveEmpty) {
        ListTag list = saveItems(items);
        if (!list.isEmpty() || saveEmpty) tag.m_128365_("Items", list);
        return tag;
    }

    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        loadItems(tag.m_128437_("Items", 10), items);
    }

    /** The non-empty stacks, each with its slot as a byte "Slot". */
    public static ListTag saveItems(List<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.m_41619_()) {
                CompoundTag item = new CompoundTag();
                item.m_128344_("Slot", (byte) i);
                stack.m_41739_(item);
                list.add(item);
            }
        }
        return list;
    }

    /** Puts each saved stack back into the slot its "Slot" names, skipping slots past the end. */
    public static void loadItems(ListTag list, List<ItemStack> items) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.m_128728_(i);
            int slot = item.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(item));
        }
    }

    /**
     * Adds the stack to the slots: first into matching stacks up to the smaller of the limit and the
     * item's own maximum, then into empty slots. What did not fit stays in the stack.
     */
    public static void addItem(List<ItemStack> items, ItemStack stack, int limit) {
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            ItemStack here = items.get(i);
            if (!here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                int moved = Math.min(Math.min(limit, here.m_41741_()) - here.m_41613_(), stack.m_41613_());
                if (moved > 0) {
                    here.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
    }
}
