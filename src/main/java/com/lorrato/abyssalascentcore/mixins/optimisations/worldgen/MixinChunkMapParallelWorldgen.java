/*
 * Replaces the executor ChunkMap.scheduleChunkGeneration builds for a generation step with
 * ParallelWorldgen's choice for that step's status, so the step runs, and is handed, on it.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.worldgen;

import com.lorrato.abyssalascentcore.compat.performance.ParallelWorldgen;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.concurrent.Executor;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ChunkMap.class)
public abstract class MixinChunkMapParallelWorldgen {

    @ModifyVariable(method = "scheduleChunkGeneration", at = @At("STORE"))
    private Executor aacore$stepExecutor(Executor queue, @Local(argsOnly = true) ChunkStatus status) {
        return ParallelWorldgen.executor(status, queue);
    }
}
