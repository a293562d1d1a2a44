/*
 * Decides from the entity's level (m_9236_) on every call, so the night vision override applies or
 * lapses as soon as the entity is in a different level.
 */
package com.lorrato.abyssalascentcore.mixins.feature.deepsea;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DeepSeaEffects;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns night vision off inside deep-sea dimensions by reporting a night
 * vision scale of 0 there.
 */
@Mixin(GameRenderer.class)
public abstract class MixinGameRendererNightVisionDeepSea {

    @Inject(method = "getNightVisionScale", at = @At("HEAD"), cancellable = true)
    private static void aacore$noNightVisionInSea(LivingEntity entity, float partialTick, CallbackInfoReturnable<Float> cir) {
        // 0.0F is returned before vanilla computes anything, so partialTick has no effect in
        // deep-sea levels.
        if (DeepSeaEffects.isDeepSea(entity.m_9236_())) cir.setReturnValue(0.0F);
    }
}
