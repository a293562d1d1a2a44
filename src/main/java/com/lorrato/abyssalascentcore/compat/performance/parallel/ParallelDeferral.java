/*
 * Holds the static state shared by parallel batches. setBatchRunning counts overlapping batches,
 * and setWorker marks one extra thread besides the ParallelWorker threads. onWorker combines the
 * two so code can tell that it must queue its changes through later(). drain() runs those queued
 * actions once the batch is over.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.mojang.logging.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * Tracks whether the current thread is ticking entities in a parallel batch, and queues changes
 * that have to be applied later, outside the batch.
 */
public final class ParallelDeferral {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The thread that takes part in the batches besides the workers, or null. */
    private static volatile Thread sharer;

    private static final ConcurrentLinkedQueue<Runnable> LATER = new ConcurrentLinkedQueue<>();

    /** Whether a batch is taking entity ticks right now. */
    private static volatile boolean batchRunning;

    /** How many batches are running, so that "is a batch running" turns off only with the last one. */
    private static final AtomicInteger BATCHES = new AtomicInteger();

    private ParallelDeferral() {
    }

    /**
     * Starts or ends a batch. More than one can be running at once, so the flag turns off only
     * with the last one finishing.
     */
    static synchronized void setBatchRunning(boolean running) {
        // Uses a counter rather than a plain assignment. With two overlapping batches the count is
        // 2, the first end drops it to 1 and the flag stays true; only the second end reaches 0.
        // Extra end calls push the count below zero and keep the flag false until enough starts
        // catch up.
        batchRunning = (running ? BATCHES.incrementAndGet() : BATCHES.decrementAndGet()) > 0;
    }

    /** Marks the current thread as taking part in the batches, or clears that mark. */
    static void setWorker(boolean worker) {
        // Only one thread can be marked, so marking another replaces it. Clearing from any thread
        // removes whichever thread is stored.
        sharer = worker ? Thread.currentThread() : null;
    }

    /** Whether this thread takes part in a running batch, so that its changes have to be passed on later. */
    public static boolean onWorker() {
        // Reading the volatile flag first means the common case with no batch costs a single read.
        if (!batchRunning) {
            return false;
        }
        Thread thread = Thread.currentThread();
        return thread instanceof ParallelWorker || thread == sharer;
    }

    /** Queues an action to be run by the next {@link #drain()}. */
    public static void later(Runnable action) {
        LATER.add(action);
    }

    /** Runs what is queued; a failing action is logged and the rest still run. */
    static void drain() {
        Runnable action;
        // Polling until the queue is empty also runs actions that were queued during the drain
        // itself.
        while ((action = LATER.poll()) != null) {
            try {
                action.run();
            } catch (RuntimeException failed) {
                LOGGER.warn("A change left by a parallel entity tick failed", failed);
            }
        }
    }
}
