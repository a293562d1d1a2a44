/*
 * Skips MagnetUtil.getMovingBlockCollisions entirely by returning an empty list whenever
 * MovingBlockCount reports no moving blocks in the entity's level.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.alexscaves.MovingBlockCount;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Short-circuit {@code MagnetUtil.getMovingBlockCollisions} with an empty list
 * while {@link MovingBlockCount} reports no moving blocks in the entity's level.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.util.MagnetUtil", remap = false)
public abstract class MixinMagnetUtilNoMovingBlocks {

    @Inject(method = "getMovingBlockCollisions", remap = false, at = @At("HEAD"), cancellable = true)
    private static void aacore$noMovingBlocks(Entity entity, AABB region, CallbackInfoReturnable<List<VoxelShape>> cir) {
        // When moving blocks exist, the return value is left unset and the original method runs
        // unchanged.
        if (MovingBlockCount.none(entity.m_9236_())) {
            cir.setReturnValue(List.of());
        }
    }
}
