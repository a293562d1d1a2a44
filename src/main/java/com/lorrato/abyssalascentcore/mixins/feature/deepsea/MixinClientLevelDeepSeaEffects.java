/*
 * Replaces the special effects a ClientLevel reports with DeepSeaEffects.INSTANCE whenever
 * DeepSeaEffects.isDeepSea accepts that level. The check runs on every effects() call, so all
 * other levels get vanilla's own effects.
 */
package com.lorrato.abyssalascentcore.mixins.feature.deepsea;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DeepSeaEffects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives client levels that {@link DeepSeaEffects#isDeepSea} accepts the
 * {@link DeepSeaEffects#INSTANCE} effects instead of their own.
 */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevelDeepSeaEffects {

    @Inject(method = "effects", at = @At("HEAD"), cancellable = true)
    private void aacore$deepSeaEffects(CallbackInfoReturnable<DimensionSpecialEffects> cir) {
        // setReturnValue at HEAD cancels the method, so vanilla's own lookup is skipped entirely
        // for deep-sea levels.
        if (DeepSeaEffects.isDeepSea((ClientLevel) (Object) this)) {
            cir.setReturnValue(DeepSeaEffects.INSTANCE);
        }
    }
}
