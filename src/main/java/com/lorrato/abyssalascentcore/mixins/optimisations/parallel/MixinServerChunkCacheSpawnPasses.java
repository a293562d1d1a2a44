/*
 * Wraps the per-chunk natural spawning call of ServerChunkCache.tickChunks. SpawnThrottle may skip
 * the chunk's pass this tick; otherwise ParallelSpawning.submit may take the pass, and when it does
 * not, the pass runs here as before. Where the profiler moves on to the custom spawners, after the
 * chunk loop, ParallelSpawning.flush runs the passes it took.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.SpawnThrottle;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelSpawning;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerChunkCache.class)
public abstract class MixinServerChunkCacheSpawnPasses {

    /** The chunk cache's own level, whose taken passes flush runs. */
    @Shadow
    @Final
    ServerLevel f_8329_;

    @WrapOperation(method = "tickChunks", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/NaturalSpawner;spawnForChunk(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/level/chunk/LevelChunk;Lnet/minecraft/world/level/NaturalSpawner$SpawnState;ZZZ)V"))
    private void aacore$spawnPass(ServerLevel level, LevelChunk chunk, NaturalSpawner.SpawnState state,
                                  boolean friendlies, boolean enemies, boolean persistent, Operation<Void> original) {
        if (SpawnThrottle.skip(level, chunk, friendlies)) {
            return;
        }
        // A taken pass makes the same call later, from flush.
        if (!ParallelSpawning.submit(level, () -> original.call(level, chunk, state, friendlies, enemies, persistent))) {
            original.call(level, chunk, state, friendlies, enemies, persistent);
        }
    }

    @Inject(method = "tickChunks", at = @At(value = "INVOKE_STRING",
            target = "Lnet/minecraft/util/profiling/ProfilerFiller;popPush(Ljava/lang/String;)V", args = "ldc=customSpawners"))
    private void aacore$flushSpawnPasses(CallbackInfo ci) {
        ParallelSpawning.flush(this.f_8329_);
    }
}
