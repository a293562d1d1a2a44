/*
 * Marks a stack with the first reforge tier offered for its item whose id path ends in "common",
 * storing that tier id as Tier under the Reforged tag element; with no such tier the stack stays
 * unchanged.
 */
package com.lorrato.abyssalascentcore.pack.reforge;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class CommonReforge {

    private static final String TAG = "Reforged";

    private CommonReforge() {}

    public static void apply(ItemStack stack) {
        for (ResourceLocation tier : ReforgeStation.options(stack.m_41720_())) {
            if (tier.m_135815_().endsWith("common")) {
                stack.m_41698_(TAG).m_128359_("Tier", tier.toString());
                return;
            }
        }
    }
}
