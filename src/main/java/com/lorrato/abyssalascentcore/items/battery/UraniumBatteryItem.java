/*
 * Item that stores a charge from 0 to CAPACITY under the Charge key of its tag and shows it
 * through the item bar and a percentage tooltip. charge and setCharge are the only access to that
 * value, and the recharge code uses them too.
 */
package com.lorrato.abyssalascentcore.items.battery;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class UraniumBatteryItem extends Item {

    public static final int CAPACITY = 162_000;

    private static final String TAG = "Charge";
    private static final int BAR = 0x7CE04A;

    public UraniumBatteryItem(Properties properties) {
        super(properties);
    }

    /**
     * A stack without the Charge key reads as full, so a new battery starts at CAPACITY and shows
     * no bar.
     */
    public static int charge(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(TAG)
                ? stack.m_41783_().m_128451_(TAG) : CAPACITY;
    }

    public static void setCharge(ItemStack stack, int charge) {
        // Clamped to 0..CAPACITY, so callers may add or subtract without checking bounds.
        stack.m_41784_().m_128405_(TAG, Mth.m_14045_(charge, 0, CAPACITY));
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return charge(stack) < CAPACITY;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Scales the charge to a bar width from 0 to 13: a charge of 81000 gives round(6.5) = 7.
        return Math.round(13.0F * charge(stack) / CAPACITY);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return BAR;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Rounded percentage, so a charge of 81000 shows 50.
        int percent = Math.round(100.0F * charge(stack) / CAPACITY);
        tooltip.add(Component.m_237110_(
                "tooltip.abyssal_ascent.uranium_battery.charge", percent).m_130940_(ChatFormatting.GRAY));
    }
}
