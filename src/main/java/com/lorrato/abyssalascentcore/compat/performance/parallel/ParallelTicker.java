/*
 * Batches entity ticks per level on the server thread: begin opens a window for one level, collect
 * is called per entity and keeps the eligible ones in a shared static list while the caller ticks
 * the rest, and run executes that list through ParallelRegions, serially, or on a fixed worker
 * pool. All window state is static and belongs to one level at a time, so the calls must go begin,
 * then collect repeatedly, then run, for the same level before another level begins. runOnWorkers
 * hands out item indices in slices from an atomic counter. The calling thread then waits by
 * servicing each level's task queue until a latch shows every worker task finished.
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
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/** Collects the entity ticks of a level during its tick and runs them as a batch, either through
 *  {@link ParallelRegions} or on a worker pool. */
public final class ParallelTicker {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Entities per claimed slice. */
    private static final int SLICE = 8;

    /**
     * Level whose window is open, or null; collect and run do nothing for any other level, and run
     * clears it before ticking so a collect reached during the batch is refused.
     */
    private static ServerLevel collecting;
    /**
     * Tick consumer from the latest successful collect; the whole batch runs with this one
     * consumer.
     */
    private static Consumer<Entity> action;
    /**
     * Reused between passes; run copies it out before ticking.
     */
    private static final List<Entity> BATCH = new ArrayList<>();

    /** Worker pool, rebuilt when the configured thread count changes. */
    private static ExecutorService pool;
    /**
     * Thread count the current pool was built with, compared on every pool request.
     */
    private static int poolSize;

    /** Whether collected entities are noted for the region census while region mode is off.
     *  Recomputed in {@link #begin}. */
    private static boolean census;
    /** Whether collected entities run through {@link ParallelRegions} instead of the plain batch. */
    private static boolean regionMode;

    private ParallelTicker() {
    }

    /** Opens a collection window for {@code level}. */
    public static void begin(ServerLevel level) {
        // With LevelParallel.concurrent() true no window is opened here, and only the village data
        // is cleared.
        if (LevelParallel.concurrent()) {
            VillageFree.clear();
            return;
        }
        // The census only runs while region mode is off, since collect notes entities in region
        // mode anyway.
        census = PerformanceConfig.parallelRegionCensus() && !PerformanceConfig.parallelRegions();
        regionMode = PerformanceConfig.parallelRegions();
        // Nothing is collected unless entity parallelism, a trial or the census is on; the second
        // test also skips the window when level.m_7654_().m_18695_() is false.
        if ((!PerformanceConfig.parallelEntities() && !ParallelTrial.active() && !census)
                || !level.m_7654_().m_18695_()) {
            VillageFree.clear();
            return;
        }
        // Per-pass counters are reset before any collect, so the trial cap and the eligibility
        // pass start fresh.
        ParallelTrial.newPass();
        ParallelEligibility.beginPass();
        collecting = level;
        action = null;
        VillageFree.refresh(level);
        BATCH.clear();
        // Clearing leftovers from an earlier pass keeps BATCH and the region notes to this level
        // alone.
        ParallelRegions.clear();
    }

    /** Takes {@code entity} into the current batch when it is eligible. Returns false when the
     *  caller should tick it itself: the level has no open collection window or the entity is not
     *  eligible. */
    public static boolean collect(ServerLevel level, Consumer<Entity> tick, Entity entity) {
        if (collecting != level) {
            return false;
        }
        // Noted before the eligibility check, so the census sees every collected entity
        if (regionMode || census) {
            ParallelRegions.note(entity, census);
        }
        // Entities refused here are still noted for the census but tick on the caller's own path.
        if (!ParallelEligibility.allowed(level, entity, PerformanceConfig.parallelEntityPlayerDistance())) {
            return false;
        }
        action = tick;
        BATCH.add(entity);
        return true;
    }

    /** Ticks the collected batch: region mode hands it to {@link ParallelRegions}, small batches
     *  tick on the server thread, the rest on the worker pool. Deferred work drains once the pool
     *  batch completes. */
    public static void run(ServerLevel level) {
        if (collecting != level) {
            return;
        }
        // Closing the window first means any collect reached while the batch ticks returns false
        // and the entity ticks inline.
        collecting = null;
        if (census) {
            ParallelRegions.census(level);
        }
        if (BATCH.isEmpty()) {
            return;
        }
        // Workers index this copy, so BATCH itself can be cleared and refilled without touching
        // the running batch.
        List<Entity> work = new ArrayList<>(BATCH);
        BATCH.clear();
        // A running trial bypasses both region mode and the small-batch shortcut, so its entities
        // always reach the worker pool.
        if (regionMode && !ParallelTrial.active()) {
            ParallelRegions.run(level, work, action);
            return;
        }
        // Example: with a minimum batch of 32, a batch of 10 ticks here one by one through
        // level.m_46653_, while a batch of 40 goes to the pool.
        if (work.size() < PerformanceConfig.parallelEntityMinBatch() && !ParallelTrial.active()) {
            // Too small to be worth waking the pool
            ParallelStats.smallBatch();
            for (Entity entity : work) {
                level.m_46653_(action, entity);
            }
            return;
        }
        // The measured time covers only the pool run, not the drain that follows.
        long started = System.nanoTime();
        runOnWorkers(level, work.size(), i -> tickOne(work.get(i), action));
        ParallelStats.batch(work.size(), System.nanoTime() - started);
        // Drained only after runOnWorkers has returned, when every worker task has finished, so
        // deferred changes apply on the calling thread.
        ParallelDeferral.drain();
    }

    /** Runs {@code count} item indices across the worker pool in slices claimed off a shared
     *  counter, the calling thread taking slices too. Returns once every item is done. */
    static void runOnWorkers(ServerLevel level, int count, IntConsumer item) {
        // Entity batches are claimed eight at a time, use the configured thread count, and let the
        // server thread share the work.
        runOnWorkers(level, count, item, SLICE, PerformanceConfig.parallelEntityThreads(), true);
    }

    /** Runs {@code count} item indices on {@code slices} pool threads, claimed {@code slice} at a
     *  time. With {@code serverShares} the calling thread claims slices as well, and with a slice
     *  of one it takes item 0 before the workers start claiming. Returns once the workers are
     *  done. */
    static void runOnWorkers(ServerLevel level, int count, IntConsumer item, int slice, int slices,
                             boolean serverShares) {
        // One pool task is submitted per thread, so the latch below reaches zero exactly when
        // every submitted task has run takeSlices to its end.
        ExecutorService workers = pool(slices);
        boolean serverFirst = serverShares && slice == 1;
        // Item 0 is reserved for the calling thread when it goes first
        AtomicInteger next = new AtomicInteger(serverFirst ? 1 : 0);
        // Counted per submitted task, not per item, and counted down in finally so a throwing item
        // still releases the wait.
        CountDownLatch done = new CountDownLatch(slices);
        // Set before any task is submitted and cleared in finally, even if the caller's own share
        // throws.
        ParallelDeferral.setBatchRunning(true);
        // Example: count 20, slice 8, two workers plus the caller: claims start at 0, 8 and 16 and
        // cover items 0 to 7, 8 to 15 and 16 to 19; the next claim, 24, is past 20, so every loop
        // stops.
        for (int worker = 0; worker < slices; worker++) {
            workers.execute(() -> {
                try {
                    takeSlices(count, next, item, slice);
                } finally {
                    done.countDown();
                }
            });
        }
        try {
            if (serverShares) {
                takeShare(count, next, item, slice, serverFirst);
            }
            // Waits even when the caller's share ends early, since workers may still hold claimed
            // slices.
            awaitWorkers(level.m_7654_(), done);
        } finally {
            ParallelDeferral.setBatchRunning(false);
        }
    }

    /** The calling thread's share, run as a worker so its structure changes are deferred. */
    private static void takeShare(int count, AtomicInteger next, IntConsumer item, int slice,
                                     boolean firstItem) {
        // Marks the calling thread as a worker only for its share; finally restores it so later
        // server-thread code is not deferred.
        ParallelDeferral.setWorker(true);
        try {
            if (firstItem) {
                // Item 0 was left out of the counter's range, so no other thread can claim it.
                item.accept(0);
            }
            takeSlices(count, next, item, slice);
        } finally {
            ParallelDeferral.setWorker(false);
        }
    }

    /** Waits for the workers, running pending chunk tasks of every level meanwhile and parking
     *  briefly when there are none. */
    static void awaitWorkers(MinecraftServer server, CountDownLatch done) {
        // Polls the latch instead of blocking on await, so each level's m_7726_().m_8466_() keeps
        // being called while workers run.
        while (done.getCount() != 0) {
            boolean ran = false;
            for (ServerLevel each : server.m_129785_()) {
                // The or-assignment keeps the round marked busy if any level reported work, so the
                // loop only parks after a round where none did.
                ran |= each.m_7726_().m_8466_();
            }
            if (!ran) {
                // A 20 microsecond park keeps an idle wait from spinning the core while still
                // noticing the latch soon after it drops.
                LockSupport.parkNanos(20_000L);
            }
        }
    }

    /** Claims slices off {@code next} until all {@code count} items are taken. */
    private static void takeSlices(int count, AtomicInteger next, IntConsumer item, int slice) {
        int start;
        // getAndAdd hands each start to exactly one thread; a claim at or past count ends that
        // thread's loop, and end clips the last, shorter slice.
        while ((start = next.getAndAdd(slice)) < count) {
            int end = Math.min(start + slice, count);
            for (int i = start; i < end; i++) {
                item.accept(i);
            }
        }
    }

    /** Ticks {@code entity} unless it is removed. A throw is reported to the trial and counts
     *  towards banning the entity's class from workers. */
    static void tickOne(Entity entity, Consumer<Entity> tick) {
        // Entities for which m_213877_() is true by the time their slot comes up are skipped
        // untouched.
        if (entity.m_213877_()) {
            return;
        }
        try {
            tick.accept(entity);
        } catch (Throwable failure) {
            ParallelTrial.failed(entity, failure);
            // ban reports true on the throw that reaches three, which picks the stronger log line.
            boolean recentThird = ParallelEligibility.ban(entity.getClass());
            if (recentThird) {
                LOGGER.warn("{} threw while ticking on a worker thread (third time); it will tick on the server thread from now on", entity.getClass().getName(), failure);
            } else {
                LOGGER.warn("{} threw while ticking on a worker thread (it is banned from workers after three)", entity.getClass().getName(), failure);
            }
        }
    }

    private static synchronized ExecutorService pool(int size) {
        // Rebuilt only when the size differs; synchronized so two callers cannot both build a
        // pool.
        if (pool == null || poolSize != size) {
            if (pool != null) {
                pool.shutdown(); // drains in-flight slices, then its threads end
            }
            AtomicInteger seq = new AtomicInteger();
            // Thread numbering restarts at 1 for each new pool.
            pool = Executors.newFixedThreadPool(size, task -> {
                Thread worker = new ParallelWorker(task, "AA-EntityTick-" + seq.incrementAndGet());
                // Daemon threads do not keep the JVM alive when the server stops.
                worker.setDaemon(true);
                // Example: NORM_PRIORITY 5 minus one gives 4, which is above MIN_PRIORITY 1, so
                // workers run one step below normal.
                worker.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 1));
                return worker;
            });
            poolSize = size;
        }
        return pool;
    }
}
