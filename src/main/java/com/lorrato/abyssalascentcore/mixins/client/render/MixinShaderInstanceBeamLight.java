/*
 * After every ShaderInstance.apply, pushes the flashlight beam lighting values into that program
 * through BeamLighting.apply. The uniform handles are fetched per shader instance from its
 * m_108943_() id and kept in aacore$beamUniforms, so later applies reuse them.
 */
package com.lorrato.abyssalascentcore.mixins.client.render;

import com.lorrato.abyssalascentcore.client.item.flashlight.BeamLighting;

import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ShaderInstance.class)
public abstract class MixinShaderInstanceBeamLight {

    @Unique private BeamLighting.Uniforms aacore$beamUniforms;

    /**
     * Fills the flashlight beam uniforms each time the program is applied; they are looked up
     * from the program id on first use.
     */
    @Inject(method = "apply", at = @At("TAIL"))
    private void aacore$beamLight(CallbackInfo ci) {
        // If BeamLighting.uniforms returns null, the field stays null and the lookup is tried
        // again on the next apply.
        if (aacore$beamUniforms == null) {
            aacore$beamUniforms = BeamLighting.uniforms(((ShaderInstance) (Object) this).m_108943_());
        }
        BeamLighting.apply(aacore$beamUniforms);
    }
}
