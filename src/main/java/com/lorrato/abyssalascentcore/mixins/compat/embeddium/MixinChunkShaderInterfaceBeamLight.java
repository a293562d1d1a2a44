/*
 * Feeds the beam's light into Embeddium's chunk shader: after each state setup, BeamLighting
 * writes its values into uniforms of the program. Uniform locations are looked up on first use and
 * kept per shader interface.
 */
package com.lorrato.abyssalascentcore.mixins.compat.embeddium;

import com.lorrato.abyssalascentcore.client.item.flashlight.BeamLighting;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Embeddium's path of the beam's light: uniforms on the chunk shader program,
 * looked up once and applied on every state setup.
 */
@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderInterface", remap = false)
public abstract class MixinChunkShaderInterfaceBeamLight {

    @Unique
    private BeamLighting.Uniforms aacore$beamUniforms;

    @Inject(method = "setupState", at = @At("TAIL"), remap = false)
    private void aacore$beamLight(CallbackInfo ci) {
        // The lookup reads whichever program is current during setup, so it must follow
        // setupState; checking for null means a null result is retried on the next setup.
        if (aacore$beamUniforms == null) {
            aacore$beamUniforms = BeamLighting.uniformsOfCurrentProgram();
        }

        BeamLighting.apply(aacore$beamUniforms);
    }
}
