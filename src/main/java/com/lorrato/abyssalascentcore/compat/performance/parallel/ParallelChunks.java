/*
 * Looks up a chunk without ever waiting for it. It fetches the holder for the packed position
 * through the invoker cast on the cache's field, then reads the holder's future with getNow. A
 * missing holder, a future that has not completed and a failed load all come back as null, so
 * callers must handle null on every path.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.lorrato.abyssalascentcore.mixins.invokers.ChunkMapHolderInvoker;
import com.mojang.datafixers.util.Either;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Reading the chunk cache without blocking: the chunk holder is looked up through
 * {@link ChunkMapHolderInvoker} and only a chunk whose future has already completed is returned.
 */
public final class ParallelChunks {

    private ParallelChunks() {}

    /**
     * The chunk at (x, z) if it is already loaded, never waiting for it. {@code null} means the
     * chunk is not loaded right now.
     */
    public static LevelChunk loaded(ServerChunkCache cache, int chunkX, int chunkZ) {
        ChunkHolder holder = ((ChunkMapHolderInvoker) cache.f_8325_).aacore$holder(
            ChunkPos.m_45589_(chunkX, chunkZ));
        if (holder == null) {
            return null;
        }
        CompletableFuture<Either<LevelChunk, ChunkHolder.ChunkLoadingFailure>> future =
            holder.m_140082_();
        // getNow(null) returns at once, and null here means the future has not finished yet.
        Either<LevelChunk, ChunkHolder.ChunkLoadingFailure> result = future.getNow(null);
        // The left side holds the chunk, while a right-side failure is also turned into null.
        return result == null ? null : result.left().orElse(null);
    }
}
