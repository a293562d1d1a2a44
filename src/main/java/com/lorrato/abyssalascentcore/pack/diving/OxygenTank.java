/*
 * Reads and writes a per-stack air count for one registered item and turns it into bar visibility,
 * width and colour. Every reader goes through air, so a missing tag or an out-of-range stored
 * number always comes back inside 0..MAX, and setAir clamps the same way before writing.
 */
package com.lorrato.abyssalascentcore.pack.diving;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Air stored in the Aquamirae oxygen tank, kept in the stack's NBT. A tank without the
 * tag is full ({@value #MAX} ticks).
 */
public final class OxygenTank {
    private OxygenTank() {}

    public static final ResourceLocation ID = new ResourceLocation("aquamirae", "oxygen_tank");

    public static final int MAX = 300;

    private static final String AIR = "abyssal_ascent_air";

    public static Item item() {
        return ForgeRegistries.ITEMS.getValue(ID);
    }

    public static boolean is(ItemStack stack) {
        // Compared by registry key after rejecting empty stacks, so no other item ever matches.
        return !stack.m_41619_() && ID.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    public static int air(ItemStack tank) {
        if (tank.m_41783_() == null || !tank.m_41783_().m_128441_(AIR)) return MAX;
        return Mth.m_14045_(tank.m_41783_().m_128451_(AIR), 0, MAX);
    }

    public static void setAir(ItemStack tank, int air) {
        int clamped = Mth.m_14045_(air, 0, MAX);
        // A full tank carries no air tag at all rather than storing MAX.
        if (clamped >= MAX) {
            if (tank.m_41783_() != null) tank.m_41783_().m_128473_(AIR);
        } else {
            tank.m_41784_().m_128405_(AIR, clamped);
        }
    }

    public static boolean barVisible(ItemStack tank) {
        return air(tank) < MAX;
    }

    public static int barWidth(ItemStack tank) {
        // Scales air to 0..13; for example 150 air gives round(6.5) = 7.
        return Math.round(13.0F * air(tank) / MAX);
    }

    public static int barColour(ItemStack tank) {
        // Green when full, fading to red when empty.
        float fraction = Math.max(0.0F, air(tank) / (float) MAX);
        // Dividing by three maps full air to a hue of 1/3 and empty to 0; 150 air gives 1/6.
        return Mth.m_14169_(fraction / 3.0F, 1.0F, 1.0F);
    }
}
