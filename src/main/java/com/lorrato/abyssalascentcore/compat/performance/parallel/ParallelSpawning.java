/*
 * Collects each level's natural spawning pass in PASSES during submit, then flush runs them
 * inline, on the entity workers while waiting, or on a dedicated daemon pool without waiting. In
 * overlap mode pending holds the batch still running; submit and flush both join it first, so at
 * most one batch is in flight, and join drains deferred work and adds the round to the totals.
 * Every failed pass counts in FAILURES, and once it reaches DISABLE_AFTER, enabled turns false and
 * levels run their own passes again.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;

/**
 * Runs natural spawning passes on worker threads, either waiting for them in {@link #flush}
 * or, in overlap mode, letting them run until the next {@link #join}.
 */
public final class ParallelSpawning {

    private static final Logger LOGGER = LogUtils.getLogger();
    // Failures after which spawning goes back to the server thread.
    private static final int DISABLE_AFTER = 5;

    private static final List<Runnable> PASSES = new ArrayList<>();
    /**
     * Atomic because runOne increments it on worker threads; reset never clears it, so switching
     * off lasts for the run.
     */
    private static final AtomicInteger FAILURES = new AtomicInteger();

    /**
     * Totals for the report; an overlapped round is counted in join rather than in flush.
     */
    private static long flushes;
    private static long passes;
    private static long nanos;
    // The batch handed to the pool and not yet joined (overlap mode).
    private record Pending(ServerLevel level, CountDownLatch done, int passes, long started) { }
    private static Pending pending;
    private static ExecutorService pool;
    private static int poolSize;

    private ParallelSpawning() { }

    private static boolean enabled() {
        return PerformanceConfig.parallelEntities()
                && PerformanceConfig.parallelSpawning()
                && FAILURES.get() < DISABLE_AFTER;
    }

    /**
     * Takes a level's spawning pass if the gate applies, deferring it to {@link #flush}.
     * Returns false when the caller should run the pass itself.
     */
    public static boolean submit(ServerLevel level, Runnable pass) {
        // Wait out a batch still running on the pool.
        join(level.m_7654_());
        // The pass is only taken when levels are not being ticked concurrently, the feature is on
        // and under the failure limit, and the server's m_18695_ check passes; otherwise the
        // caller runs it at once.
        if (!LevelParallel.concurrent() && enabled() && level.m_7654_().m_18695_()) {
            PASSES.add(pass);
            return true;
        }
        return false;
    }

    /**
     * Runs the deferred passes: inline when there are too few, otherwise on the workers,
     * either waited for here or left running until the next {@link #join}.
     */
    public static void flush(ServerLevel level) {
        join(level.m_7654_());
        if (LevelParallel.concurrent() || PASSES.isEmpty()) {
            return;
        }
        // A copy, so PASSES can be cleared and refilled by later submits while workers still read
        // this list.
        List<Runnable> work = new ArrayList<>(PASSES);
        PASSES.clear();
        long started = System.nanoTime();

        // Example: with a minimum batch of 4, three passes run here one after another; they do not
        // go through runOne, so a throw here is not counted in FAILURES.
        if (work.size() < PerformanceConfig.parallelEntityMinBatch()) {
            for (Runnable pass : work) {
                pass.run();
            }
        } else if (PerformanceConfig.parallelSpawningOverlap()) {
            // Returns before the totals below; join adds this round once it is collected.
            start(level, work);
            return;
        } else {
            ParallelTicker.runOnWorkers(level, work.size(), index -> runOne(work.get(index)));
            // Applies on the server thread what the workers deferred.
            ParallelDeferral.drain();
        }
        flushes += 1;
        passes += work.size();
        nanos += System.nanoTime() - started;
    }

    // Hands the passes to the spawning pool without waiting; join() collects the round.
    private static void start(ServerLevel level, List<Runnable> work) {
        // Tasks are capped by the pass count: 8 configured threads and 3 passes give 3 tasks and a
        // latch of 3, while the pool itself keeps the configured width.
        int threads = Math.min(PerformanceConfig.parallelSpawningThreads(), work.size());
        ExecutorService workers = pool(PerformanceConfig.parallelSpawningThreads());
        CountDownLatch done = new CountDownLatch(threads);
        // Shared cursor: each task claims the next unclaimed pass until all are taken, so a slow
        // pass does not hold up the others.
        AtomicInteger next = new AtomicInteger();
        // Stays set until the round is joined.
        ParallelDeferral.setBatchRunning(true);
        pending = new Pending(level, done, work.size(), System.nanoTime());
        for (int i = 0; i < threads; i++) {
            workers.execute(() -> {
                try {
                    int index;
                    while ((index = next.getAndIncrement()) < work.size()) {
                        runOne(work.get(index));
                    }
                } finally {
                    // Counted down in a finally block, so the latch always reaches zero and join
                    // cannot wait on a task that ended abruptly.
                    done.countDown();
                }
            });
        }
    }

    /** Waits for the batch in flight, if any, and applies what it deferred. */
    public static void join(MinecraftServer server) {
        Pending round = pending;
        if (round == null) {
            return;
        }
        // Cleared before waiting, so a second join returns at once even if the wait below throws.
        pending = null;
        try {
            ParallelTicker.awaitWorkers(server, round.done());
        } finally {
            // Cleared even if waiting throws, so the batch flag never stays set after a failed
            // join.
            ParallelDeferral.setBatchRunning(false);
        }
        // What the workers queued while running, applied now that the round has ended.
        ParallelDeferral.drain();
        flushes += 1;
        passes += round.passes();
        nanos += System.nanoTime() - round.started();
    }

    // Daemon threads; the pool is rebuilt when the configured width changes.
    private static synchronized ExecutorService pool(int threads) {
        if (pool == null || poolSize != threads) {
            if (pool != null) {
                pool.shutdown();
            }
            AtomicInteger count = new AtomicInteger();
            pool = Executors.newFixedThreadPool(threads, task -> {
                Thread thread = new ParallelWorker(task, "AA-SpawnRound-" + count.incrementAndGet());
                thread.setDaemon(true);
                // One below normal priority, never below the minimum.
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 1));
                return thread;
            });
            poolSize = threads;
        }
        return pool;
    }

    private static void runOne(Runnable pass) {
        try {
            pass.run();
        } catch (Throwable failed) {
            // Example: the fifth failure makes enabled() false, so the next submit returns false
            // and the pass runs on the server thread.
            int count = FAILURES.incrementAndGet();
            LOGGER.warn("A natural spawning pass threw on a worker thread ({} of {} before spawning"
                    + " goes back to the server thread)", count, DISABLE_AFTER, failed);
        }
    }

    public static void reset() {
        nanos = passes = flushes = 0;
    }

    public static long rounds() {
        return flushes;
    }

    public static long roundNanos() {
        return nanos;
    }

    /**
     * Averages fall back to 0 when no rounds ran, avoiding a division by zero.
     */
    static String report() {
        return String.format(
                "Natural spawning on workers: %d rounds, %.0f chunk passes each, %.2f ms each;"
                        + " failures %d%s",
                flushes, flushes == 0 ? 0 : (double) passes / flushes,
                flushes == 0 ? 0 : nanos / 1.0e6 / flushes, FAILURES.get(),
                FAILURES.get() >= DISABLE_AFTER ? " (switched off for this run)" : "");
    }
}
