/*
 * Serializes the events named in the config across level threads with one global reentrant lock.
 * run locks only when the calling thread owns a level and the event is listed. It then retries
 * tryLock, and between tries it runs pending work through LevelParallel.pollWhileWaiting, parking
 * briefly when none ran. test wraps run for events that return a boolean.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel.levels;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

/**
 * Runs the events listed in the config one at a time while levels tick
 * concurrently.
 *
 * <p>
 * The lock is taken with {@code tryLock}; while it is held elsewhere, the
 * waiting thread keeps running its own level's pending work, so a holder
 * waiting on that level cannot leave the two waiting on each other.
 */
public final class LevelEventLock {

    /**
     * Reentrant, so a listed event fired from inside another listed event on the same thread takes
     * the lock again instead of waiting on itself.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    /** How long a waiting thread parks when it found no work to run. */
    private static final long POLL_NANOS = 20_000L;

    private LevelEventLock() {
    }

    /**
     * Runs the event under the lock when it is listed and this thread is
     * ticking a level; runs it as-is otherwise.
     */
    public static void run(String event, Runnable action) {
        ServerLevel own = LevelParallel.own();
        // Outside a concurrent phase own() is null, so every event runs without the lock.
        if (own == null || !listed(event)) {
            action.run();
            return;
        }
        lock(own);
        try {
            action.run();
        } finally {
            LOCK.unlock();
        }
    }

    /** {@link #run} for an event that has to hand something back. */
    public static boolean test(String event, BooleanSupplier action) {
        // The one-element array lets the lambda hand back its result, since a captured local must
        // be effectively final.
        boolean[] result = new boolean[1];
        run(event, () -> result[0] = action.getAsBoolean());
        return result[0];
    }

    private static boolean listed(String event) {
        List<? extends String> events = PerformanceConfig.parallelLevelSerialEvents();
        // The list is fetched anew on each call, and contains compares with equals, so an event
        // name must match a config entry exactly.
        return events.contains(event);
    }

    private static void lock(ServerLevel own) {
        while (!LOCK.tryLock()) {
            if (!LevelParallel.pollWhileWaiting(own)) {
                LockSupport.parkNanos(POLL_NANOS);
            }
        }
    }
}
