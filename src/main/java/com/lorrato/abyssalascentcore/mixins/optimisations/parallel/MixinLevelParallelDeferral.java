/*
 * Intercepts Level.setBlock at its head. On a worker, the block change is queued with
 * ParallelDeferral. When LevelDeferral.foreign reports the level as foreign, the change is queued
 * with LevelDeferral. Otherwise setBlock runs normally. A deferred call returns false at once, so
 * the result does not tell callers whether the block will later change.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Defers a {@code setBlock} made on a worker, or on a level foreign to the calling thread, so it is applied later by its owner; the
 * deferred call reports {@code false}.
 */
@Mixin(Level.class)
public abstract class MixinLevelParallelDeferral
{
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("HEAD"), cancellable = true)
    private void aacore$deferSetBlock(BlockPos pos, BlockState state, int flags, int depth,
            CallbackInfoReturnable<Boolean> cir) {
        var level = (Level) (Object) this;
        // The worker check is taken once and reused below, so one answer decides both whether to
        // defer and which queue receives the change.
        boolean worker = ParallelDeferral.onWorker();
        if (worker || LevelDeferral.foreign(level)) {
            // The position is taken through m_7949_ before it is captured. The queued lambda calls
            // m_6933_ with that position and the original state, flags and depth.
            var at = pos.m_7949_();
            var change = (Runnable) () -> level.m_6933_(at, state, flags, depth);
            if (worker) {
                ParallelDeferral.later(change);
            } else {
                LevelDeferral.later(change);
            }
            cir.setReturnValue(false);
        }
    }
}
