/*
 * Lays out the bay screen: the upgrade slots in one column, the battery slots in a column to their
 * right, then the player's inventory and hotbar. Menu slot indices therefore run from 0 to SIZE -
 * 1 for the bay, followed by 27 inventory slots and 9 hotbar slots, and quick-moving relies on
 * that order. Upgrade slots take one of each known upgrade, and battery slots take only uranium
 * batteries, one item per slot. The menu stays valid while the submarine, found by entity id, is
 * alive and in reach.
 */
package com.lorrato.abyssalascentcore.compat.submarine.bay;

import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SubmarineBayMenu extends AbstractContainerMenu {

    // Positions of the bay slots in the menu.
    public static final int UPGRADE_X = 106;
    public static final int BATTERY_X = 142;
    public static final int TOP = 18;
    /**
     * With a STEP of 18, upgrade slots sit at y 18, 36, 54 and so on, and the battery slots sit at
     * 27 and 45.
     */
    public static final int STEP = 18;

    // The batteries sit in a column beside the upgrades.
    public static final int BATTERY_TOP = 27;

    private static final int INVENTORY_Y = 114;
    private static final int HOTBAR_Y = 172;

    /**
     * Compared with the player's squared distance, so the limit works out to 64.
     */
    private static final double REACH = 8.0D;

    /**
     * The icons shown behind empty upgrade and battery slots.
     */
    private static final ResourceLocation EMPTY_UPGRADE =
            new ResourceLocation("abyssal_ascent", "item/empty_slot_upgrade");
    private static final ResourceLocation EMPTY_BATTERY =
            new ResourceLocation("abyssal_ascent", "item/empty_slot_battery");

    private final Container bay;
    private final int submarineId;

    public SubmarineBayMenu(int id, Inventory playerInv, Container bay, int submarineId) {
        super((MenuType<?>) SubmarineBay.MENU.get(), id);
        this.bay = bay;
        this.submarineId = submarineId;

        for (int i = 0; i < SubmarineBay.FIRST_BATTERY; i++) {
            m_38897_(new UpgradeSlot(bay, i, UPGRADE_X, TOP + i * STEP));
        }

        for (int i = 0; i < SubmarineBay.BATTERIES; i++) {
            m_38897_(new BatterySlot(bay, SubmarineBay.FIRST_BATTERY + i, BATTERY_X, BATTERY_TOP + i * STEP));
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Container indices 9 to 35 are the main inventory rows; indices 0 to 8, used
                // below, are the hotbar.
                m_38897_(new Slot(playerInv, 9 + row * 9 + col, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInv, col, 8 + col * 18, HOTBAR_Y));
        }
    }

    public int submarineId() {
        return submarineId;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The submarine is looked up by id on every check, so a sub that unloads, dies or drifts
        // beyond reach ends the menu.
        Entity submarine = player.m_9236_().m_6815_(submarineId);
        return submarine != null && submarine.m_6084_() && player.m_20280_(submarine) <= REACH * REACH;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot source = this.f_38839_.get(index);

        // Returning empty tells the caller that nothing moved, which ends its repeated quick-move.
        if (!source.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = source.m_7993_();
        ItemStack moved = stack.m_41777_();

        int baySlots = SubmarineBay.SIZE;

        if (index < baySlots) {
            // From the bay, the stack goes into the player's slots, filled from the last slot
            // backward. From the player, it goes into the bay slots in order, where each slot's
            // mayPlace and limit of one decide what fits.
            if (!m_38903_(stack, baySlots, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, baySlots, false)) {
            return ItemStack.f_41583_;
        }

        // The move shrinks stack in place; an emptied source slot is cleared, and a partly moved
        // one is marked changed, which for bay slots reaches the bay's listener.
        if (stack.m_41619_()) {
            source.m_5852_(ItemStack.f_41583_);
        } else {
            source.m_6654_();
        }

        return moved;
    }

    private static class UpgradeSlot extends Slot {
        UpgradeSlot(Container bay, int index, int x, int y) {
            super(bay, index, x, y);
            // Icon drawn while the slot is empty.
            setBackground(InventoryMenu.f_39692_, EMPTY_UPGRADE);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // A null here means the stack is not a known upgrade item, and it is refused.
            SubmarineUpgrades.Upgrade upgrade = SubmarineUpgrades.Upgrade.of(stack);
            if (upgrade == null) {
                return false;
            }

            // At most one of each upgrade in the bay.
            for (int i = 0; i < SubmarineBay.FIRST_BATTERY; i++) {
                // The slot's own index is skipped so the upgrade already sitting there is not
                // counted against itself; a second copy of an upgrade in slot 0 is still refused
                // in slot 1.
                if (i != m_150661_() && f_40218_.m_8020_(i).m_150930_(upgrade.item())) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int m_6641_() {
            return 1;
        }
    }

    private static class BatterySlot extends Slot {
        BatterySlot(Container bay, int index, int x, int y) {
            super(bay, index, x, y);
            // Icon drawn while the slot is empty.
            setBackground(InventoryMenu.f_39692_, EMPTY_BATTERY);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Charge is not checked, so an empty battery is accepted.
            return stack.m_150930_(AbyssalAscentItems.URANIUM_BATTERY.get());
        }

        @Override
        public int m_6641_() {
            return 1;
        }
    }
}
