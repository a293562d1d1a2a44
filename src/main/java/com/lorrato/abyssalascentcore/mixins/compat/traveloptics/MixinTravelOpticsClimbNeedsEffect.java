/*
 * Cancels the static applyClimbOnCurio handler before its body runs when the ticking entity's
 * m_21221_ collection is empty, so the handler only does its work for entities where that
 * collection has entries.
 */
package com.lorrato.abyssalascentcore.mixins.compat.traveloptics;

import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the curio climb check for entities without any active effects. */
@Pseudo
@Mixin(
        targets = "com.gametechbc.traveloptics.events.ForgeServerEvents",
        remap = false)
public abstract class MixinTravelOpticsClimbNeedsEffect {

    @Inject(method = "applyClimbOnCurio", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private static void aacore$needsEffect(
            LivingEvent.LivingTickEvent event,
            CallbackInfo ci) {
        // Cancelling at HEAD skips the entire original handler for that tick; a non-empty
        // collection lets it run unchanged.
        if (event.getEntity().m_21221_().isEmpty()) ci.cancel();
    }
}
