/*
 * When HullbreakerModel finishes setupAnim, passes the posed model, the entity id and the age in
 * ticks to HullbreakerPose.onRealPosed. It skips this whenever HullbreakerPose.farDrawing is set,
 * so only posing done while that flag is clear gets reported.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.client.model.HullbreakerModel;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.lorrato.abyssalascentcore.client.entity.hullbreaker.HullbreakerPose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.client.model.HullbreakerModel", remap = false)
public abstract class MixinHullbreakerModelEase {
    @Inject(method = {
            "setupAnim(Lcom/github/alexmodguy/alexscaves/server/entity/living/HullbreakerEntity;FFFFF)V",
            "m_6973_(Lcom/github/alexmodguy/alexscaves/server/entity/living/HullbreakerEntity;FFFFF)V"
    }, at = @At("RETURN"), remap = false, require = 0)
    private void aacore$easePose(HullbreakerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                 float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The flag lives in HullbreakerPose, so whatever sets it there decides whether this posing
        // pass is reported.
        if (HullbreakerPose.farDrawing) {
            return;
        }
        // The cast goes through Object because the mixin class is not a HullbreakerModel at
        // compile time; at runtime, this is the model instance.
        HullbreakerPose.onRealPosed((HullbreakerModel) (Object) this, entity.m_19879_(), ageInTicks);
    }
}
