/*
 * Makes the Backstabbing enchantment's max-level query always answer one.
 */
package com.lorrato.abyssalascentcore.mixins.compat.farmersdelight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caps Farmer's Delight's Backstabbing enchantment at level one.
 */
@Pseudo
@Mixin(targets = "vectorwing.farmersdelight.common.item.enchantment.BackstabbingEnchantment", remap = false)
public abstract class MixinBackstabbingMaxLevel {

    /**
     * Cancelling at HEAD means the original method body never runs, so its own computed level is
     * never used.
     */
    @Inject(method = "m_6586_()I", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$levelOne(CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(1);
    }
}
