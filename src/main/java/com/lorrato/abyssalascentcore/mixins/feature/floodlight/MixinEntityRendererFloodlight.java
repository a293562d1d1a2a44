/*
 * Hooks the return of getBlockLightLevel and takes the largest of four readings: the floodlight
 * model's block light for this entity and position, its cabin light for the entity, the stack
 * dynamic light at the position, and the entity's own dynamic light. The vanilla value is replaced
 * only when that maximum is higher than it.
 */
package com.lorrato.abyssalascentcore.mixins.feature.floodlight;

import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.lighting.StackDynamicLight;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raises an entity's block-light level where a floodlight, cabin light or
 * dynamic light reaches it. Purely additive: a model light can only ever
 * lift the world's own reading.
 */
@Mixin(EntityRenderer.class)
public abstract class MixinEntityRendererFloodlight {
    @Inject(method = "getBlockLightLevel", at = @At("RETURN"), cancellable = true)
    private void aacore$floodlight(Entity entity, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        int flood = Math.max(FloodlightModel.blockLight(entity, pos), FloodlightModel.cabinLight(entity));
        // The position-based stack light is asked for only when the entity's level is a
        // ClientLevel; otherwise only the other three readings count.
        if (entity.m_9236_() instanceof ClientLevel level) {
            flood = Math.max(flood, StackDynamicLight.blockLight(level, pos));
        }
        flood = Math.max(flood, StackDynamicLight.dynamicLight(entity));
        if (flood > cir.getReturnValueI()) {
            cir.setReturnValue(flood);
        }
    }
}
