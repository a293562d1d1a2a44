/*
 * Two HEAD injections on LivingEntity test BakeKujiraSize.is on the current entity: isPushable is
 * forced to false and pushEntities is cancelled.
 */
package com.lorrato.abyssalascentcore.mixins.feature;

import com.lorrato.abyssalascentcore.compat.creatures.BakeKujiraSize;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps the Bake Kujira from being pushed and from pushing other entities. */
@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityKujiraNoCollision {

    @Inject(method = "isPushable", at = @At("HEAD"), cancellable = true)
    private void aacore$notPushed(CallbackInfoReturnable<Boolean> cir) {
        // Any entity that fails the test gets the original isPushable answer.
        if (BakeKujiraSize.is((LivingEntity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "pushEntities", at = @At("HEAD"), cancellable = true)
    private void aacore$pushesNothing(CallbackInfo ci) {
        if (BakeKujiraSize.is((LivingEntity) (Object) this)) {
            // Cancelling at HEAD skips this entity's whole pushing pass, so it shoves nothing
            // nearby.
            ci.cancel();
        }
    }
}
