/*
 * While DeepSeaCelestials reports the sky hidden, overrides two Iris common uniforms after they
 * are computed. The sky colour becomes black, and the sky half of eye brightness becomes zero.
 * Each change is logged through ShaderLog with the replaced value. With the flag off, both values
 * pass through.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DeepSeaCelestials;
import com.lorrato.abyssalascentcore.client.abyssal_sea.render.ShaderLog;

import org.joml.Vector2i;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.CommonUniforms", remap = false)
public abstract class MixinCommonUniformsAbyssalSea {

    @Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void aacore$blackSky(CallbackInfoReturnable<Vector3d> cir) {
        if (DeepSeaCelestials.hidden()) {
            ShaderLog.info("sky colour", "was " + cir.getReturnValue() + ", now black");
            // A new Vector3d is (0, 0, 0), which is black.
            cir.setReturnValue(new Vector3d());
        }
    }

    @Inject(method = "getEyeBrightness", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void aacore$noSkyLight(CallbackInfoReturnable<Vector2i> cir) {
        if (DeepSeaCelestials.hidden()) {
            ShaderLog.info("eye brightness",
                    "was " + cir.getReturnValue() + ", sky half now 0");
            // Keeps x exactly as computed and zeroes only y, so (240, 180) becomes (240, 0).
            cir.setReturnValue(new Vector2i(cir.getReturnValue().x, 0));
        }
    }
}
