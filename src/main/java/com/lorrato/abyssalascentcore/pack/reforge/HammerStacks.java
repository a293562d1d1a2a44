/*
 * Lets hammer items stack up to STACK by pooling durability. A stack counts as count minus one
 * unworn items plus one worn top item. On a primary click, merge folds the carried stack into the
 * slot's stack, keeps at most STACK items' worth, and puts the rest back on the cursor.
 */
package com.lorrato.abyssalascentcore.pack.reforge;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class HammerStacks {

    public static final int STACK = 5;

    private static final Set<ResourceLocation> HAMMERS = Set.of(
            new ResourceLocation("tiered", "armorers_hammer"),
            new ResourceLocation("tiered", "toolsmiths_hammer"),
            new ResourceLocation("tiered", "weaponsmiths_hammer"),
            new ResourceLocation("abyssal_ascent", "reforge_hammer"));

    private static volatile Set<Item> hammers;

    private HammerStacks() {}

    /**
     * The registry lookup repeats until at least one hammer id resolves; an empty result is not
     * cached, so later calls try again.
     */
    public static boolean isHammer(Item item) {
        Set<Item> known = hammers;
        if (known == null) {
            Set<Item> found = new HashSet<>();
            for (ResourceLocation id : HAMMERS) {
                if (ForgeRegistries.ITEMS.containsKey(id)) found.add(ForgeRegistries.ITEMS.getValue(id));
            }
            if (found.isEmpty()) return false;
            hammers = known = Set.copyOf(found);
        }
        return known.contains(item);
    }

    // One point off the stack's pooled durability: a worn-out top item leaves the stack
    static void wear(ItemStack stack) {
        if (stack.m_41763_()) hold(stack, left(stack) - 1);
    }

    // Total durability left across the whole stack; only the top item is worn
    private static int left(ItemStack stack) {

        int max = stack.m_41776_();
        // Example: max 100, count 3, damage 30 gives 2 * 100 + 70 = 270.
        return (stack.m_41613_() - 1) * max + (max - stack.m_41773_());
    }

    // Sets count and damage so the stack holds exactly the given durability
    private static void hold(ItemStack stack, int durability) {
        int max = stack.m_41776_();
        // Count rounds up: 270 with max 100 gives count 3 and damage 300 - 270 = 30; a durability
        // of 0 gives count 0 and damage 0.
        int count = (durability + max - 1) / max;
        stack.m_41764_(count);
        stack.m_41721_(count * max - durability);
    }

    public static boolean merge(ItemStack inSlot, ItemStack carried, ClickAction action, SlotAccess cursor) {
        if (action != ClickAction.PRIMARY
                || carried.m_41619_()
                || inSlot.m_41619_()
                || carried.m_41720_() != inSlot.m_41720_()
                || !isHammer(inSlot.m_41720_())
                || !inSlot.m_41763_()) {
            return false;
        }

        // Example with max 100: the slot holds 450 and the carried stack 120, total 570. kept is
        // capped at 500, so the slot becomes 5 unworn items, and the 70 left becomes one item with
        // damage 30 on the cursor.
        int max = inSlot.m_41776_();
        int total = left(inSlot) + left(carried);
        int kept = Math.min(total, STACK * max);
        hold(inSlot, kept);
        int rest = total - kept;
        if (rest <= 0) {
            cursor.m_142104_(ItemStack.f_41583_);
        } else {
            hold(carried, rest);
            cursor.m_142104_(carried);
        }
        // true tells the caller the click was handled here.
        return true;
    }
}
