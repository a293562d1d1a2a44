/*
 * Three HEAD hooks on Item replace vanilla's item-bar answers for any stack OxygenTank.is accepts,
 * taking visibility, width and colour from OxygenTank. Stacks it rejects fall through to vanilla,
 * so tools keep their damage bar. Each hook checks is on its own, so the three answers agree only
 * if is gives the same result for a stack across the calls.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.pack.diving.OxygenTank;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Oxygen tanks use vanilla's item-bar hooks, the same strip a tool's damage
 * uses, with visibility, width and colour taken from {@link OxygenTank}.
 */
@Mixin(Item.class)
public abstract class MixinItemOxygenTankBar {
    @Inject(method = "isBarVisible", at = @At("HEAD"), cancellable = true)
    private void aacore$tankBarVisible(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (OxygenTank.is(stack)) cir.setReturnValue(OxygenTank.barVisible(stack));
    }

    @Inject(method = "getBarWidth", at = @At("HEAD"), cancellable = true)
    private void aacore$tankBarWidth(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        // The renderer draws the bar at whatever width this returns, on the same scale vanilla
        // uses for damage, from 0 to 13.
        if (OxygenTank.is(stack)) cir.setReturnValue(OxygenTank.barWidth(stack));
    }

    @Inject(method = "getBarColor", at = @At("HEAD"), cancellable = true)
    private void aacore$tankBarColour(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        if (OxygenTank.is(stack)) cir.setReturnValue(OxygenTank.barColour(stack));
    }
}
