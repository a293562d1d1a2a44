/*
 * ParallelTicker's pool threads are built as this class, so code running on them can keep a
 * scratch object and a random source on the thread itself instead of in shared state.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.LegacyRandomSource;

/** A worker pool thread with its own scratch slot and random source. */
final class ParallelWorker extends Thread implements ThreadScratch {
    /**
     * Read and written only through the ThreadScratch methods; null until set.
     */
    private Object scratch;
    /** Random source owned by this thread, seeded from the time and the thread's identity hash. */
    final RandomSource random = new LegacyRandomSource(
            System.nanoTime() ^ System.identityHashCode(this) * -7046029254386353131L);

    ParallelWorker(Runnable body, String name) {
        super(body, name);
    }

    @Override
    public Object aacore$scratch() {
        return scratch;
    }

    @Override
    public void aacore$setScratch(Object value) {
        this.scratch = value;
    }
}
