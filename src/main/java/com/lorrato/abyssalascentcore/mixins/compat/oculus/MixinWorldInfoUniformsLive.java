/*
 * Hooks the head of WorldInfoUniforms.addWorldInfoUniforms and hands the uniform holder to
 * LiveWorldUniforms.add. It then cancels, so Iris's own body never registers its version of these
 * uniforms.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.helper.LiveWorldUniforms;

import net.irisshaders.iris.gl.uniform.UniformHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.IrisExclusiveUniforms$WorldInfoUniforms", remap = false)
public abstract class MixinWorldInfoUniformsLive {

    // replaces Iris's world info uniforms with LiveWorldUniforms' ones
    @Inject(method = "addWorldInfoUniforms", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void aacore$live(UniformHolder uniforms, CallbackInfo ci) {
        LiveWorldUniforms.add(uniforms);
        // The cancel follows add, so the holder is already filled when the method returns. With
        // require 0, a missing target leaves Iris's uniforms in place.
        ci.cancel();
    }
}
