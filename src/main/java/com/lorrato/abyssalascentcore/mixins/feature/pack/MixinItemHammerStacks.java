/*
 * Two hooks on Item decide hammer behaviour through HammerStacks. getMaxStackSize returns 5 for
 * any item isHammer accepts, in place of vanilla's value. overrideOtherStackedOnMe hands the slot
 * stack, carried stack, click action and cursor to merge; when merge returns true the click counts
 * as handled and vanilla's own handling is skipped, otherwise vanilla carries on.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.pack.reforge.HammerStacks;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hammers stack up to five, and a carried hammer stack can be pooled onto
 * the one in a slot through {@code overrideOtherStackedOnMe}, when
 * {@link HammerStacks#merge} handles it.
 */
@Mixin(Item.class)
public abstract class MixinItemHammerStacks {
    @Inject(method = "getMaxStackSize", at = @At("HEAD"), cancellable = true)
    private void aacore$hammerStack(CallbackInfoReturnable<Integer> cir) {
        // The cast holds because at run time this method is part of Item itself.
        if (HammerStacks.isHammer((Item) (Object) this)) {
            cir.setReturnValue(5);
        }
    }

    @Inject(method = "overrideOtherStackedOnMe", at = @At("HEAD"), cancellable = true)
    private void aacore$poolHammers(ItemStack inSlot, ItemStack carried, Slot slot, ClickAction action, Player player, SlotAccess cursor, CallbackInfoReturnable<Boolean> cir) {
        // Returning true from this hook marks the click as handled, so merge must already have
        // done any moving between inSlot, carried and the cursor.
        if (HammerStacks.merge(inSlot, carried, action, cursor)) {
            cir.setReturnValue(true);
        }
    }
}
