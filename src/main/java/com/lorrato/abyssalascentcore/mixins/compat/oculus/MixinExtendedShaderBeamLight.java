/*
 * After each ExtendedShader runs m_173363_, pushes the flashlight beam values into that shader
 * through BeamLighting. The uniform handles are looked up once per shader instance and cached in a
 * mixin field, so later calls only apply values.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.item.flashlight.BeamLighting;

import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.programs.ExtendedShader", remap = false)
public abstract class MixinExtendedShaderBeamLight {

    @Unique
    private BeamLighting.Uniforms aacore$beamUniforms;

    @Inject(method = "m_173363_", at = @At("TAIL"), remap = false)
    private void aacore$beamLight(CallbackInfo ci) {
        // The lookup happens on first use and is keyed by what m_108943_ returns for this instance
        // viewed as a ShaderInstance. A null result is looked up again on the next call.
        if (aacore$beamUniforms == null) {
            aacore$beamUniforms = BeamLighting.uniforms(((ShaderInstance) (Object) this).m_108943_());
        }
        BeamLighting.apply(aacore$beamUniforms);
    }
}
