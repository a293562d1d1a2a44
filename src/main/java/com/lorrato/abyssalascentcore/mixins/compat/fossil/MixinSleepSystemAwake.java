/*
 * Cancels the start of the server tick in Fossil's land and flying sleep systems whenever
 * AwakeInZone.keepAwake answers true for that system instance, so none of that tick's sleep logic
 * runs.
 */
package com.lorrato.abyssalascentcore.mixins.compat.fossil;

import com.lorrato.abyssalascentcore.compat.prehistoric.AwakeInZone;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the server tick of Fossil's sleep systems (land and flying) while
 * AwakeInZone decides the creature should be kept awake.
 */
@Pseudo
@Mixin(targets = {
        "com.github.teamfossilsarcheology.fossil.entity.prehistoric.system.SleepSystem",
        "com.github.teamfossilsarcheology.fossil.entity.prehistoric.system.FlyingSleepSystem"
}, remap = false)
public abstract class MixinSleepSystemAwake {

    // With require = 0, a target class without a matching serverTick is skipped instead of failing
    // the load.
    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void aacore$awake(CallbackInfo ci) {
        // The sleep system instance itself is passed, and the question is asked again on every
        // server tick.
        if (AwakeInZone.keepAwake(this)) ci.cancel();
    }
}
