/*
 * Registers an extra per-frame float uniform, aaSeaFogScale, so shader programs can scale sea fog
 * by how clear the water is. The injection runs at the end of generalCommonUniforms, after Iris's
 * own uniforms are added. The two middle parameters are coerced to Object because nothing here
 * reads them.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DeepSeaEffects;
import com.lorrato.abyssalascentcore.config.ShaderConfig;

import net.irisshaders.iris.gl.uniform.FloatSupplier;
import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.gl.uniform.UniformUpdateFrequency;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.CommonUniforms", remap = false)
public abstract class MixinCommonUniformsSeaFog {

    @Inject(method = "generalCommonUniforms", at = @At("TAIL"), remap = false, require = 0)
    private static void aacore$seaFogScale(UniformHolder uniforms,
                                           @Coerce Object updateNotifier,
                                           @Coerce Object directives,
                                           CallbackInfo ci) {
        // The value is 1 + seaClearFogScale × clearness, read fresh each frame. A scale of 2.0
        // with clearness 0.5 gives 2.0, and clearness 0 always gives 1.0.
        uniforms.uniform1f(UniformUpdateFrequency.PER_FRAME, "aaSeaFogScale", (FloatSupplier)
                () -> 1.0F + (float) ShaderConfig.seaClearFogScale()
                        * DeepSeaEffects.clearness());
    }
}
