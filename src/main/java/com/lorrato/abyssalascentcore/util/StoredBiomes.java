/*
 * Looks up a position's biome through its chunk and remembers the last chunk fetched on each
 * thread for one game time, so nearby lookups skip the fetch. at decides whether the current
 * thread may use the cache, chunkOf keeps the cache, and last picks the per-thread holder. Server
 * start records the server thread, and server stop bumps a generation that clears every holder the
 * next time it is used.
 */
package com.lorrato.abyssalascentcore.util;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ThreadScratch;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The biome of a position as stored in its chunk. On the server thread and parallel
 * workers the last chunk looked up is kept per thread, keyed by level, game time and chunk
 * position, so a scan pays per chunk crossed rather than per position.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class StoredBiomes {

    private static final ThreadLocal<Last> LAST = ThreadLocal.withInitial(Last::new);

    /** The server thread's cache, a worker's scratch slot, or a ThreadLocal for any other thread. */
    private static Last last() {
        final Thread thread = Thread.currentThread();
        // Until the server has started, serverThread is null, so the server thread falls through
        // to the ThreadLocal.
        if (thread == serverThread) return SERVER_LAST;
        if (thread instanceof ThreadScratch slot
                && slot.aacore$scratch() instanceof Last last) {
            return last;
        }
        // A worker whose scratch holds something other than a Last gets a new Last, which replaces
        // that scratch.
        if (thread instanceof ThreadScratch slot) {
            final Last created = new Last();
            slot.aacore$setScratch(created);
            return created;
        }
        return LAST.get();
    }
    private static final Last SERVER_LAST = new Last();
    // Set once the server has started.
    private static volatile Thread serverThread;
    // Bumped when a server stops, so caches filled before then are dropped.
    private static volatile int generation;

    /**
     * Holds one cached lookup. The MIN_VALUE time and null level make a new holder miss on its
     * first use.
     */
    private static final class Last {
        ServerLevel level;
        long time = Long.MIN_VALUE;
        int chunkX;
        int chunkZ;
        ChunkAccess chunk;
        int generation;
    }

    private StoredBiomes() {}

    public static Holder<Biome> at(final LevelReader level, final BlockPos pos) {
        // Shifting by two gives biome coordinates at a quarter of block resolution; for example, x
        // = 13 gives 3.
        final int qx = pos.m_123341_() >> 2;
        final int qy = pos.m_123342_() >> 2;
        final int qz = pos.m_123343_() >> 2;
        if (level instanceof ServerLevel server) {
            // Only threads passing one of these three checks use the per-thread chunk cache. When
            // the chunk is null, the lookup falls back to asking the level.
            if (server.m_7654_().m_18695_()
                    || LevelParallel.own() == server
                    || ParallelDeferral.onWorker()) {
                final ChunkAccess chunk = chunkOf(
                        server, pos.m_123341_() >> 4, pos.m_123343_() >> 4);
                return chunk == null
                        ? level.m_203495_(qx, qy, qz)
                        : chunk.m_203495_(qx, qy, qz);
            }
        }
        // Any other level or thread reads the level directly.
        return level.m_203495_(qx, qy, qz);
    }

    private static ChunkAccess chunkOf(final ServerLevel level, final int chunkX, final int chunkZ) {
        final Last last = last();
        // Dropping the level and chunk after a server stop makes the next lookup miss and releases
        // references to the stopped server's objects.
        if (last.generation != generation) {
            last.generation = generation;
            last.level = null;
            last.chunk = null;
        }
        final long now = level.m_46467_();
        // A change in game time invalidates the entry, so a cached chunk, or a cached null, is
        // reused only within the same time value.
        if (level == last.level && now == last.time
                && chunkX == last.chunkX && chunkZ == last.chunkZ) {
            return last.chunk;
        }

        final ChunkAccess chunk = level.m_6522_(chunkX, chunkZ, ChunkStatus.f_62317_, false);

        last.level = level;
        last.time = now;
        last.chunkX = chunkX;
        last.chunkZ = chunkZ;
        last.chunk = chunk;
        return chunk;
    }

    @SubscribeEvent
    public static void onServerStarted(final ServerStartedEvent event) {
        serverThread = Thread.currentThread();
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        generation++;
    }

}
