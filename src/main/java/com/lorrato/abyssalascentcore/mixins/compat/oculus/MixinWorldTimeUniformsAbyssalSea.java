/*
 * While DeepSeaCelestials reports the sky hidden, pins the world day time that Iris reports to
 * MIDNIGHT after it is computed, logging the replaced value. Otherwise the real time passes
 * through.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DeepSeaCelestials;
import com.lorrato.abyssalascentcore.client.abyssal_sea.render.ShaderLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.WorldTimeUniforms", remap = false)
public abstract class MixinWorldTimeUniformsAbyssalSea {

    // midnight in day ticks
    private static final int MIDNIGHT = 18000;

    @Inject(method = "getWorldDayTime", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void aacore$alwaysMidnight(CallbackInfoReturnable<Integer> cir) {
        if (DeepSeaCelestials.hidden()) {
            ShaderLog.info("time of day", "was " + cir.getReturnValue() + ", now " + MIDNIGHT);
            // The fixed value replaces whatever was computed, so 6000 becomes 18000, and so does
            // any other time while the flag holds.
            cir.setReturnValue(MIDNIGHT);
        }
    }
}
