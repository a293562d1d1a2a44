/*
 * Collects cross-level changes made by level threads in a lock-free queue and replays them on the
 * server thread once the concurrent level phase ends. LevelParallel.runConcurrently calls drain
 * after the pass has finished and before it reports its stats.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel.levels;

import com.mojang.logging.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Changes a level leaves for another dimension while the levels tick
 * concurrently. They are queued and run on the server thread once the level
 * phase has finished, in the order they were queued.
 */
public final class LevelDeferral {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * ConcurrentLinkedQueue lets several level threads add at once without a lock, and its
     * first-in, first-out order is the replay order.
     */
    private static final ConcurrentLinkedQueue<Runnable> LATER = new ConcurrentLinkedQueue<>();

    private LevelDeferral() {
    }

    /** Whether a mutation aimed at this level must be deferred right now. */
    public static boolean foreign(Level target) {
        return LevelParallel.foreign(target);
    }

    /** Runs this on the server thread once the level phase has finished. */
    public static void later(Runnable action) {
        LATER.add(action);
    }

    /** Runs every queued change and returns how many there were. */
    static int drain() {
        int count = 0;
        Runnable action;
        // The loop polls until the queue is empty, so an action that queues another change while
        // being replayed also runs in this same call.
        while ((action = LATER.poll()) != null) {
            count++;
            try {
                action.run();
            } catch (Throwable failed) {
                // A failing change is counted and logged, and the loop goes on with the rest. The
                // returned count includes failed changes.
                LevelStats.deferredFailed();
                LOGGER.warn("A change one dimension left for another failed", failed);
            }
        }
        return count;
    }
}
