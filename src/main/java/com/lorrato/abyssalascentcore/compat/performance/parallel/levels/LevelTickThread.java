/*
 * Thread bound to one level's ticking that also holds a per-thread scratch value for
 * ThreadScratch.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel.levels;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ThreadScratch;

import net.minecraft.server.level.ServerLevel;

/**
 * Thread that ticks a level, with a per-thread scratch slot.
 */
public final class LevelTickThread extends Thread implements ThreadScratch {

    /** Per-thread scratch data (see {@link ThreadScratch}). */
    private Object scratch;

    /** The level this thread ticks. */
    volatile ServerLevel level;

    LevelTickThread(ThreadGroup group, Runnable task, String name) {
        super(group, task, name);
    }

    @Override
    public Object aacore$scratch() {
        // A plain field with no synchronization: only a read on the thread that wrote the value is
        // sure to see it.
        return scratch;
    }

    @Override
    public void aacore$setScratch(Object value) {
        scratch = value;
    }
}
