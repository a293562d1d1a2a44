/*
 * Chooses the executor for a chunk generation step. The two statuses in PARALLEL go to
 * Util.m_183991_ when PerformanceConfig allows it, and every other step keeps the executor it was
 * given.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.Set;
import java.util.concurrent.Executor;

import net.minecraft.Util;
import net.minecraft.world.level.chunk.ChunkStatus;

/**
 * Routes two worldgen steps onto the vanilla background executor when
 * parallel worldgen is enabled in the performance config.
 */
public final class ParallelWorldgen {

    /** The steps that may run on the background executor. */
    private static final Set<ChunkStatus> PARALLEL =
            Set.of(ChunkStatus.f_62315_, ChunkStatus.f_62319_);

    private ParallelWorldgen() {
    }

    /**
     * The {@code Executor} to run this step on: the background executor for
     * the parallel steps when enabled, otherwise {@code queue} unchanged.
     */
    public static Executor executor(ChunkStatus status, Executor queue) {
        // The set test runs first, so the config is read only for the two listed steps.
        return PARALLEL.contains(status) && PerformanceConfig.parallelWorldgen()
                ? Util.m_183991_()
                : queue;
    }
}
