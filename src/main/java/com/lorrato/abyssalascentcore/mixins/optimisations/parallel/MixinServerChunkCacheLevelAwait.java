/*
 * ServerChunkCache.getChunkOffThread is changed in two places. At its head, if m_7131_ returns a
 * chunk for x and z, that chunk becomes the result and the rest of the method is skipped.
 * Otherwise, where the method blocks on CompletableFuture.join, the wait goes through
 * LevelParallel.await while LevelParallel.concurrent reports true, and through the original join
 * when it does not.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Chunk waits off the main thread while levels tick concurrently: the blocking join is replaced by LevelParallel's own await, and a
 * chunk already loaded in the cache is returned at once without waiting.
 */
@Mixin(value = ServerChunkCache.class, priority = 1500)
public abstract class MixinServerChunkCacheLevelAwait
{
    @WrapOperation(method = "getChunkOffThread", remap = false, require = 0, at = @At(value = "INVOKE", remap = false,
            target = "Ljava/util/concurrent/CompletableFuture;join()Ljava/lang/Object;"))
    private Object aacore$awaitPolling(CompletableFuture<?> future, Operation<Object> original)
    {
        // concurrent is checked at the moment of waiting, so the same method can take either path
        // depending on whether levels are ticking concurrently at that point.
        return LevelParallel.concurrent() ? LevelParallel.await(future) : original.call(future);
    }

    // a chunk already loaded in the cache is returned directly
    @Inject(method = "getChunkOffThread", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void aacore$loadedChunkNow(final int x, final int z, final ChunkStatus status, final boolean gen, final CallbackInfoReturnable<ChunkAccess> cir)
    {
        var chunk = ((ServerChunkCache) (Object) this).m_7131_(x, z);
        // On null, the original method runs with its status and gen arguments unchanged.
        if (chunk != null) {
            cir.setReturnValue(chunk);
        }
    }
}
