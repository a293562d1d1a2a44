/*
 * Decides per entity, each time the dispatcher would draw a hitbox, whether to skip it, based on
 * DarkHitboxes. Entities it does not hide are drawn as usual.
 */
package com.lorrato.abyssalascentcore.mixins.feature.deepsea;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DarkHitboxes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the debug hitbox wireframe (F3+B) of an entity whenever
 * {@link DarkHitboxes#hidden(net.minecraft.world.entity.Entity)} says it is
 * too dark to see.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class MixinEntityRenderDispatcherDarkHitboxes {

    /**
     * The target method is static, so the handler is static too. Of its arguments, only the entity
     * is used.
     */
    @Inject(method = "renderHitbox", at = @At("HEAD"), cancellable = true)
    private static void aacore$noHitboxInDark(PoseStack poseStack, VertexConsumer consumer, Entity entity, float partialTick, CallbackInfo ci) {
        // Cancelling at HEAD draws nothing of this entity's hitbox. The check runs on every call,
        // so the hitbox returns as soon as hidden returns false.
        if (DarkHitboxes.hidden(entity)) ci.cancel();
    }

}
