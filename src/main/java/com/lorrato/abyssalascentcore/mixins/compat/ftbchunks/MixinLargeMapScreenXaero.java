/*
 * Cancels the static openMap at its head only when the FTB map is off and MapChoice.openXaero()
 * returns true, so FTB's large map still opens when Xaero's cannot.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbchunks;

import com.lorrato.abyssalascentcore.client.map.MapChoice;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With the FTB Chunks map turned off, opening the large map opens Xaero's map instead; FTB's
 * screen is only skipped when Xaero's could be opened.
 */
@Mixin(value = LargeMapScreen.class, remap = false)
public abstract class MixinLargeMapScreenXaero {
    @Inject(method = "openMap", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$openXaero(CallbackInfo ci) {
        // Because && short-circuits, openXaero() is only called when the FTB map is off.
        if (MapChoice.ftbMapOff() && MapChoice.openXaero()) {
            ci.cancel();
        }
    }
}
