/*
 * Implements a flashlight item whose lit state is a boolean kept under the ON key in each stack's
 * tag, flipped each time the item is used. Static helpers let other code ask whether a living
 * entity holds a lit flashlight in either hand, and which hand, with the main hand checked first.
 * Riding an entity whose registry key is alexscaves:submarine blocks both toggling and shining.
 * The re-equip override keeps the hand animation from replaying when only the flag changes.
 */
package com.lorrato.abyssalascentcore.items;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class UnderwaterFlashlightItem extends Item {

    private static final String ON = "On";
    private static final ResourceLocation SUBMARINE =
            new ResourceLocation("alexscaves", "submarine");

    public UnderwaterFlashlightItem(Properties properties) {
        super(properties);
    }

    /**
     * A stack with no tag yet counts as off, so a fresh flashlight starts dark.
     */
    public static boolean isOn(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(ON);
    }

    public static boolean shining(LivingEntity holder) {
        // The m_5833_ check and the submarine check both run before any hand is looked at, so
        // either one turns the light off whatever is held.
        if (holder.m_5833_() || inSubmarine(holder)) {
            return false;
        }
        return litIn(holder.m_21205_()) || litIn(holder.m_21206_());
    }

    /**
     * Unlike shining, this skips the m_5833_ and submarine checks, so callers that need those must
     * call shining first.
     */
    public static @Nullable InteractionHand shiningHand(LivingEntity holder) {
        if (litIn(holder.m_21205_())) {
            return InteractionHand.MAIN_HAND;
        }
        if (litIn(holder.m_21206_())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    public static boolean inSubmarine(Entity entity) {
        Entity vehicle = entity.m_20202_();
        return vehicle != null && isSubmarine(vehicle);
    }

    /**
     * Matching is by registry key, so nothing here refers to the submarine's own class.
     */
    public static boolean isSubmarine(Entity entity) {
        return SUBMARINE.equals(
                ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    private static boolean litIn(ItemStack stack) {
        // The item type is checked first, so another item that happens to carry an On tag is not
        // taken as a lit flashlight.
        return stack.m_41720_() instanceof UnderwaterFlashlightItem && isOn(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Inside a submarine the use returns early and the tag is left untouched.
        if (inSubmarine(player)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Writes the inverse of the current state, so the first use of a tagless stack turns it
        // on.
        stack.m_41784_().m_128379_(ON, !isOn(stack));
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a slot change or a different item replays the equip animation, so a stack that
        // differs only in its ON flag does not.
        return slotChanged || !oldStack.m_150930_(newStack.m_41720_());
    }
}
