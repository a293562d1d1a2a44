/*
 * While DeepSeaCelestials reports the sky hidden, replaces Iris's sun and moon position results so
 * both point straight down, in view space and in world space. Both hooks run after the original
 * method returns. When the flag is off, the computed value passes through untouched. Pseudo and
 * require 0 let the mixin load without error when the target class or method is absent.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DeepSeaCelestials;
import com.lorrato.abyssalascentcore.client.abyssal_sea.render.ShaderLog;

import net.irisshaders.iris.uniforms.CapturedRenderingState;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.CelestialUniforms", remap = false)
public abstract class MixinCelestialUniformsAbyssalSea {

    @Inject(method = "getCelestialPosition", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void aacore$noBodiesInView(float distance, CallbackInfoReturnable<Vector4f> cir) {
        if (DeepSeaCelestials.hidden()) {
            ShaderLog.info("sun/moon position",
                    "was " + cir.getReturnValue() + ", now straight down");
            // w is 0, so only the rotation part of the captured model-view matrix applies. abs
            // keeps the vector pointing down even for a negative distance: -100 gives (0, -100, 0,
            // 0) before the rotation.
            cir.setReturnValue(new Matrix4f(CapturedRenderingState.INSTANCE.getGbufferModelView())
                    .transform(new Vector4f(0.0F, -Math.abs(distance), 0.0F, 0.0F)));
        }
    }

    @Inject(method = "getCelestialPositionInWorldSpace", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void aacore$noBodiesInWorld(float distance, CallbackInfoReturnable<Vector4f> cir) {
        if (DeepSeaCelestials.hidden()) {
            // Uses the same downward vector but skips the view transform, since this result is
            // already in world space.
            cir.setReturnValue(new Vector4f(0.0F, -Math.abs(distance), 0.0F, 0.0F));
        }
    }
}
