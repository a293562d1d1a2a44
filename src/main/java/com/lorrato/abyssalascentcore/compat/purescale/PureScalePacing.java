/*
 * sleepUntil parks the calling thread in slices until System.nanoTime is within 0.1 ms of a
 * deadline. The deadline is first capped at maxWait from the moment of the call.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import java.util.concurrent.locks.LockSupport;

/**
 * Parks the thread until a frame deadline.
 */
public final class PureScalePacing {

    /** Stop sleeping this far short of the deadline. */
    private static final long CLOSE_ENOUGH_NANOS = 100_000;

    private PureScalePacing() {}

    /** Wait until nanoTime reaches deadline, at most maxWait, so no bookkeeping slip can stall the
     *  game. Returns early when the thread is interrupted. */
    public static void sleepUntil(long deadline, long maxWait) {
        long now = System.nanoTime();
        // Comparisons use differences of nanoTime values, as the timer requires, so wraparound
        // cannot flip them.
        if (deadline - now > maxWait) {
            // Something drifted far. Wait a bounded time rather than park the game for seconds.
            deadline = now + maxWait;
        }
        // parkNanos can return early, so the remaining time is recomputed on each pass. A deadline
        // already within 0.1 ms, or already past, skips the loop.
        for (long remaining = deadline - now; remaining > CLOSE_ENOUGH_NANOS; remaining = deadline - now) {
            LockSupport.parkNanos(remaining);
            // The interrupt flag is left set for the caller.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            now = System.nanoTime();
        }
    }
}
