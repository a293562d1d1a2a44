/*
 * Applies the flashlight beam values at the end of IrisChunkShaderInterface.setupState, for the
 * chunk programs this interface drives. The uniform handles are resolved once per interface
 * instance and then reused.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.item.flashlight.BeamLighting;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.compat.sodium.impl.shader_overrides.IrisChunkShaderInterface", remap = false)
public abstract class MixinIrisChunkShaderInterfaceBeamLight {

    @Unique
    private BeamLighting.Uniforms aacore$beamUniforms;

    @Inject(method = "setupState", at = @At("TAIL"), remap = false)
    private void aacore$beamLight(CallbackInfo ci) {
        if (aacore$beamUniforms == null) {
            // Handles come from whichever program is current when setupState finishes. If the
            // lookup returns null, it is repeated on the next call.
            aacore$beamUniforms = BeamLighting.uniformsOfCurrentProgram();
        }
        BeamLighting.apply(aacore$beamUniforms);
    }
}
