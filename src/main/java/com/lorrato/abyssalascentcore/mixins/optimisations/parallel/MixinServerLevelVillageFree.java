/*
 * On ParallelDeferral worker threads, makes ServerLevel.isCloseToVillage return false whenever
 * VillageFree.free reports true for the level. In every other case the original check runs.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
public abstract class MixinServerLevelVillageFree {

    @Inject(method = "isCloseToVillage", at = @At("HEAD"), cancellable = true)
    private void aacore$noVillage(BlockPos pos, int sections, CallbackInfoReturnable<Boolean> cir) {
        // Non-worker threads return here, so VillageFree.free is never consulted for them.
        if (!com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker()) {
            return;
        }

        if (com.lorrato.abyssalascentcore.compat.performance.parallel.VillageFree.free((ServerLevel) (Object) this)) {
            // Setting the return value cancels the original method. When free is false, the
            // original still runs, even on a worker.
            cir.setReturnValue(false);
        }
    }
}
