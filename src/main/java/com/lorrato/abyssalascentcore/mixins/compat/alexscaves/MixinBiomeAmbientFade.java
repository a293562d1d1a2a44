/*
 * Multiplies the float that AC's calculateBiomeAmbientLight returns by StackAmbientFade.scale for
 * the camera entity.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.lighting.StackAmbientFade;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Scales AC's biome ambient light down by the factor `StackAmbientFade` gives for the camera.
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.client.event.ClientEvents", remap = false)
public abstract class MixinBiomeAmbientFade {
    @Inject(method = "calculateBiomeAmbientLight", at = @At("RETURN"), cancellable = true, remap = false)
    private static void aacore$fadeNearDeepSea(Entity camera, CallbackInfoReturnable<Float> cir) {
        float scale = StackAmbientFade.scale(camera);
        // A scale of 1 or more leaves the value untouched, so the fade can dim the light but never
        // brighten it. For example, 0.6 with a scale of 0.5 becomes 0.3.
        if (scale < 1.0F) {
            cir.setReturnValue(cir.getReturnValueF() * scale);
        }
    }
}
