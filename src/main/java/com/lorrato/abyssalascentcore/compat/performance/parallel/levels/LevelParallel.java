/*
 * Spreads one server tick's levels over a fixed pool of LevelTickThreads plus the server thread.
 * beginTick resets the per-tick choice, and the first takeOver call then decides whether to tick
 * concurrently, from the config, the level count, busy levels, the profiler and smoothed per-level
 * costs. A concurrent pass hands out levels costliest first through a shared counter and points
 * each level's chunk cache at the thread ticking it. The server thread waits on a latch while
 * polling idle levels' chunk work, then replays deferred changes, records stats and rethrows the
 * first level failure. A watchdog logs thread stacks when a pass runs too long.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel.levels;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelTrial;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.mixins.invokers.ServerChunkCacheThreadAccessor;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Per-level parallel ticking: the levels of one server tick are spread over a
 * pool of level threads, with the server thread ticking one of them itself.
 *
 * <p>
 * Each tick decides once whether to run concurrently; when it does not, the
 * levels tick one after another as usual.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class LevelParallel {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Weight of the newest sample in the moving average: old 10 ms and new 20 ms give 10 × 0.7 +
     * 20 × 0.3 = 13 ms.
     */
    private static final double SMOOTHING = 0.3;
    /**
     * Caps the worker count only when the config gives no positive thread count.
     */
    private static final int MAX_AUTO_THREADS = 6;

    /** How long a waiting thread parks when it found no work to run. */
    private static final long POLL_NANOS = 20_000L;

    /** Whether the level phase is currently running concurrently. */
    private static volatile boolean concurrent;

    /** The server thread, as seen at the start of the last tick. */
    private static volatile Thread serverThread;

    /** The level the server thread is ticking, null when it ticks none. */
    private static volatile ServerLevel serverOwn;

    /**
     * Set to UNDECIDED by beginTick. The first takeOver of a tick settles it to SEQUENTIAL or
     * DONE, and later calls in that tick just return the settled answer.
     */
    private static Mode mode = Mode.UNDECIDED;

    /** Average tick cost in milliseconds, per level. */
    private static final Map<ResourceKey<Level>, Double> AVERAGE_MS = new ConcurrentHashMap<>();
    /** Cost accumulated since the last {@link #takeWindow}: {totalNanos, sampleCount} per level. */
    private static final Map<ResourceKey<Level>, long[]> WINDOW = new ConcurrentHashMap<>();

    /** The level threads, for the watchdog and the summary. */
    private static final List<LevelTickThread> THREADS = new CopyOnWriteArrayList<>();

    /** The concurrent level phase in progress, null when there is none. */
    private static volatile Pass active;

    /**
     * pool, watchdog and poolSize are read and changed under the class monitor, in pool() and
     * onServerStopped.
     */
    private static ExecutorService pool;
    private static Thread watchdog;
    private static int poolSize;

    private LevelParallel() {
    }

    public static boolean concurrent() {
        return concurrent;
    }

    /**
     * The level this thread ticks, null when it ticks no level: a level
     * thread's own, or the server thread's while it ticks one.
     */
    public static ServerLevel own() {
        // Outside a concurrent phase no thread counts as owning a level, so await and
        // LevelEventLock fall back to plain blocking and unlocked behaviour.
        if (!concurrent) {
            return null;
        }
        Thread thread = Thread.currentThread();
        if (thread instanceof LevelTickThread level) {
            return level.level;
        }
        // The server thread owns a level only while Pass.tick has set serverOwn. While it merely
        // polls or waits, it owns none.
        return thread == serverThread ? serverOwn : null;
    }

    /** Whether this thread is ticking a level and it is not the target. */
    public static boolean foreign(Level target) {
        ServerLevel own = own();
        // False outside the phase and for the level being ticked, so only a change aimed from one
        // level into a different level reports true.
        return own != null && own != target;
    }

    /** Whether this is one of the level threads. */
    public static boolean onLevelThread() {
        return Thread.currentThread() instanceof LevelTickThread;
    }

    public static void beginTick(MinecraftServer server) {
        // Clears the previous tick's decision so the next takeOver decides afresh, and records the
        // thread that own() treats as the server thread.
        mode = Mode.UNDECIDED;
        serverThread = Thread.currentThread();
    }

    /**
     * Returns true once this tick's levels have been ticked concurrently here, and false when the
     * tick has been settled as sequential.
     */
    public static boolean takeOver(MinecraftServer server, BooleanSupplier haveTime) {
        if (mode == Mode.DONE) {
            return true;
        }
        if (mode == Mode.SEQUENTIAL) {
            return false;
        }
        boolean go = shouldRunConcurrently(server);
        // Counted once per tick, because later calls in the same tick return before reaching this
        // line.
        LevelStats.tick(go);
        if (!go) {
            mode = Mode.SEQUENTIAL;
            return false;
        }
        mode = Mode.DONE;
        // mode becomes DONE before the pass runs, so even if runConcurrently throws, a later call
        // in this tick returns true rather than ticking the levels again.
        runConcurrently(server, haveTime);
        return true;
    }

    private static boolean shouldRunConcurrently(MinecraftServer server) {
        if (!PerformanceConfig.parallelLevels() || ParallelTrial.active()) {
            return false;
        }
        int levels = 0;
        int busy = 0;
        for (ServerLevel level : server.m_129785_()) {
            levels++;
            // A level counts as busy when its m_6907_ collection is non-empty.
            if (!level.m_6907_().isEmpty()) {
                busy++;
            }
        }
        // With fewer than two levels there is nothing to overlap.
        if (levels < 2 || busy < PerformanceConfig.parallelLevelMinBusy()) {
            return false;
        }
        // Only runs concurrently while the server's profiler is the inactive one.
        if (server.m_129905_() != InactiveProfiler.f_18554_) {
            LevelStats.profilerFallback();
            return false;
        }
        return levelsBalanced();
    }

    /**
     * True when the other levels together cost at least the configured share of the costliest one.
     * With averages of 12, 3 and 2 ms and a share of 0.5, the check is 5 >= 6, which fails. With
     * 12, 5 and 4 ms it is 9 >= 6, which passes.
     */
    private static boolean levelsBalanced() {
        double biggest = 0;
        double sum = 0;
        for (double ms : AVERAGE_MS.values()) {
            sum += ms;
            biggest = Math.max(biggest, ms);
        }
        // With no cost recorded yet, such as after start or after onServerStopped clears
        // AVERAGE_MS, the tick stays sequential until noteSequential or a pass records costs.
        if (biggest <= 0) {
            return false;
        }
        return sum - biggest >= biggest * PerformanceConfig.parallelLevelMinShare();
    }

    public static void noteSequential(ServerLevel level, long nanos) {
        record(level, nanos);
    }

    private static void record(ServerLevel level, long nanos) {
        // WINDOW keeps raw totals for takeWindow, while AVERAGE_MS keeps a smoothed figure for
        // scheduling. compute updates the array atomically for each key, so concurrent level
        // threads do not lose samples.
        WINDOW.compute(level.m_46472_(), (k, v) -> {
            long[] sums = v == null ? new long[2] : v;
            sums[0] += nanos;
            sums[1] += 1;
            return sums;
        });
        double ms = nanos / 1_000_000.0;
        // A level's first sample is stored as-is, and later samples are blended through SMOOTHING.
        AVERAGE_MS.merge(level.m_46472_(), ms, (old, latest) -> old * (1.0 - SMOOTHING) + latest * SMOOTHING);
    }

    /** Hands over and clears the per-level cost gathered so far. */
    public static Map<ResourceKey<Level>, long[]> takeWindow() {
        Map<ResourceKey<Level>, long[]> taken = new HashMap<>();
        // The keys are copied and then removed one by one. A sample recorded after its key was
        // removed starts a fresh entry, which then counts toward the next window.
        for (ResourceKey<Level> key : new ArrayList<>(WINDOW.keySet())) {
            long[] sums = WINDOW.remove(key);
            if (sums != null) {
                taken.put(key, sums);
            }
        }
        return taken;
    }

    private static List<ServerLevel> byCost(MinecraftServer server) {
        List<ServerLevel> levels = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            levels.add(level);
        }
        // The expensive levels start first, so they cannot all be left to the
        // end of the queue.
        levels.sort((a, b) -> Double.compare(AVERAGE_MS.getOrDefault(b.m_46472_(), 0.0),
                AVERAGE_MS.getOrDefault(a.m_46472_(), 0.0)));
        return levels;
    }

    private static int workerCount(int levels) {
        int configured = PerformanceConfig.parallelLevelThreads();
        // With 4 levels and a configured value of 0, the count is min(3, 6) = 3. A configured 8 is
        // clamped to 3, because the server thread ticks a level itself. The result is never below
        // 1.
        int wanted = configured > 0 ? configured : Math.min(levels - 1, MAX_AUTO_THREADS);
        return Math.max(1, Math.min(wanted, levels - 1));
    }

    private static void runConcurrently(MinecraftServer server, BooleanSupplier haveTime) {
        long started = System.nanoTime();
        Thread self = Thread.currentThread();
        List<ServerLevel> levels = byCost(server);
        // In debug-single mode one pool thread ticks every level in turn, and the server thread
        // only waits and polls.
        boolean single = PerformanceConfig.parallelLevelDebugSingle();
        int workers = single ? 1 : workerCount(levels.size());

        Pass pass = new Pass(levels, haveTime, self);
        long waited = 0;
        // active and concurrent are published before any worker starts, so own() and
        // pollWhileWaiting see this pass from the first level tick on.
        active = pass;
        concurrent = true;
        try {
            // The server thread takes the first level itself rather than only
            // waiting for the workers.
            int first = single ? -1 : pass.next.getAndIncrement();
            ExecutorService executor = pool(workers, self.getThreadGroup());
            for (int i = 0; i < workers; i++) {
                // Each worker pulls indices until the list runs out. A worker that starts after
                // that finds nothing and returns.
                executor.execute(pass::work);
            }
            if (first >= 0) {
                pass.tick(first);
                // After its own level, the server thread helps tick whatever indices remain.
                pass.work();
            }
            long waitStart = System.nanoTime();
            awaitLevels(pass);
            // Only the time spent waiting after the server thread ran out of levels counts as
            // waited.
            waited = System.nanoTime() - waitStart;
        } finally {
            // Reset in finally, so own() returns null and foreign() returns false even when the
            // pass threw.
            concurrent = false;
            serverOwn = null;
            active = null;
        }
        // Runs on the server thread whatever the levels left for it.
        int drained = LevelDeferral.drain();
        LevelStats.phase(System.nanoTime() - started, waited, drained);
        // rethrow comes after the drain and the stats, so deferred changes are still replayed when
        // a level failed. Only the first failing level in cost order is thrown.
        pass.rethrow();
    }

    /**
     * Waits for the levels to finish, meanwhile running the pending chunk work
     * of levels no thread holds.
     */
    private static void awaitLevels(Pass pass) {
        // Parks for POLL_NANOS only when no unowned level had work to run, so a waiting server
        // thread keeps serving idle levels.
        while (pass.done.getCount() != 0) {
            if (!pass.pollUnowned()) {
                LockSupport.parkNanos(POLL_NANOS);
            }
        }
    }

    private static void watch() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException stopped) {
                return;
            }
            Pass pass = active;
            // With 10 seconds configured, the limit is 10_000_000_000 ns. The config is read on
            // each check.
            long limit = PerformanceConfig.parallelLevelWatchdogSeconds() * 1_000_000_000L;
            // dumped makes the dump happen once per pass, however long the pass stays stuck.
            if (pass == null || pass.dumped || System.nanoTime() - pass.startNanos <= limit) {
                continue;
            }
            pass.dumped = true;
            dumpStacks(pass);
        }
    }

    private static void dumpStacks(Pass pass) {
        LevelStats.stuck();
        StringBuilder text = new StringBuilder(
                "The level phase of one tick has taken more than the watchdog allows; the level threads are at:");
        for (LevelTickThread thread : THREADS) {
            ServerLevel level = thread.level;
            // Level threads that are not ticking a level right now are left out of the dump.
            if (level == null) {
                continue;
            }
            text.append("\n== ").append(thread.getName())
                    .append(" ticking ").append(level.m_46472_().m_135782_());
            for (StackTraceElement frame : thread.getStackTrace()) {
                text.append("\n    at ").append(frame);
            }
        }
        ServerLevel own = serverOwn;
        if (own != null) {
            text.append("\n== the server thread ticking ").append(own.m_46472_().m_135782_());
            // The server thread's stack comes from pass.server, the thread that started the pass.
            for (StackTraceElement frame : pass.server.getStackTrace()) {
                text.append("\n    at ").append(frame);
            }
        }
        LOGGER.error(text.toString());
    }

    /** The number of level threads and each level's average tick cost, costliest first. */
    public static String threadSummary() {
        List<String> rows = new ArrayList<>();
        AVERAGE_MS.entrySet().stream()
                .sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                .forEach(entry -> rows.add(String.format(Locale.ROOT, "%s %.1f",
                        entry.getKey().m_135782_(), entry.getValue())));
        return String.format(Locale.ROOT, "%d level threads; average tick ms per level: %s",
                THREADS.size(), String.join("; ", rows));
    }

    /**
     * Waits for the future. A thread ticking a level keeps running pending
     * work while it waits instead of blocking.
     */
    public static <T> T await(CompletableFuture<T> future) {
        ServerLevel own = own();
        if (own == null) {
            // A thread that owns no level simply blocks in join.
            return future.join();
        }
        while (!future.isDone()) {
            // Running the owned level's work while waiting lets the future complete even when its
            // completion depends on that level's pending work.
            if (!pollWhileWaiting(own)) {
                LockSupport.parkNanos(POLL_NANOS);
            }
        }
        // The future is done by now, so join returns at once with the value or throws its failure
        // wrapped in a CompletionException.
        return future.join();
    }

    /**
     * Runs pending chunk work of {@code own}, or else of a level no thread
     * holds; returns whether anything ran.
     */
    public static boolean pollWhileWaiting(ServerLevel own) {
        // The calling thread's own level comes first. Only when that ran nothing does it turn to
        // levels that no thread holds in the active pass.
        boolean ran = own.m_7726_().m_8466_();
        Pass pass = active;
        if (!ran && pass != null) {
            ran = pass.pollUnowned();
        }
        return ran;
    }

    private static synchronized ExecutorService pool(int threads, ThreadGroup group) {
        // The watchdog is started once and kept until onServerStopped interrupts it.
        if (watchdog == null) {
            watchdog = new Thread(group, LevelParallel::watch, "AA-Level-Watchdog");
            watchdog.setDaemon(true);
            watchdog.start();
        }
        // A new pool is built only when the worker count changes. shutdown lets the old pool
        // finish its queued tasks, and its threads are dropped from THREADS.
        if (pool == null || poolSize != threads) {
            if (pool != null) {
                pool.shutdown();
            }
            THREADS.clear();
            AtomicInteger count = new AtomicInteger();
            // Threads are created lazily as tasks arrive, and each one registers itself in THREADS
            // so the watchdog and summary can see it.
            pool = Executors.newFixedThreadPool(threads, task -> {
                LevelTickThread thread = new LevelTickThread(group, task,
                        "Server-AA-Level-" + count.incrementAndGet());
                thread.setDaemon(true);
                THREADS.add(thread);
                return thread;
            });
            poolSize = threads;
        }
        return pool;
    }

    /** Shuts down the level threads and the watchdog, and forgets the server's state. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Uses the same monitor as pool(), so a pass creating its pool cannot interleave with the
        // teardown.
        synchronized (LevelParallel.class) {
            if (pool != null) {
                pool.shutdown();
            }
            pool = null;
            poolSize = 0;
            if (watchdog != null) {
                watchdog.interrupt();
            }
            watchdog = null;
            THREADS.clear();
        }
        // Clearing the costs makes levelsBalanced return false until the next server has gathered
        // fresh costs.
        AVERAGE_MS.clear();
        serverThread = null;
        serverOwn = null;
    }

    /**
     * UNDECIDED until takeOver runs. SEQUENTIAL means levels tick the usual way this tick, and
     * DONE means they were ticked concurrently.
     */
    private enum Mode {
        UNDECIDED, SEQUENTIAL, DONE
    }

    /**
     * The shared state of one concurrent level phase, filled by the server thread and read by
     * every worker.
     */
    private static final class Pass {

        final List<ServerLevel> levels;
        final BooleanSupplier haveTime;
        final Thread server;
        /**
         * A shared cursor into levels, and getAndIncrement hands each index out exactly once.
         */
        final AtomicInteger next = new AtomicInteger();
        /**
         * Counts down once per level as its tick finishes, whether or not the tick threw.
         */
        final CountDownLatch done;
        final AtomicReferenceArray<Boolean> finished;
        final AtomicReferenceArray<Throwable> failures;
        /** Which thread, if any, is ticking or polling this level right now. */
        final AtomicReferenceArray<Thread> holder;
        final long startNanos = System.nanoTime();
        volatile boolean dumped;

        Pass(List<ServerLevel> levels, BooleanSupplier haveTime, Thread server) {
            this.levels = levels;
            this.haveTime = haveTime;
            this.server = server;
            this.done = new CountDownLatch(levels.size());
            this.finished = new AtomicReferenceArray<>(levels.size());
            this.failures = new AtomicReferenceArray<>(levels.size());
            this.holder = new AtomicReferenceArray<>(levels.size());
        }

        void work() {
            int index;
            while ((index = next.getAndIncrement()) < levels.size()) {
                tick(index);
            }
        }

        /**
         * Fails while another thread holds the level, for example one that is briefly polling its
         * chunk work.
         */
        boolean claim(int index, Thread thread) {
            return holder.compareAndSet(index, null, thread);
        }

        /**
         * Runs pending chunk work of every level no thread holds right now,
         * on this thread; returns whether anything ran.
         */
        boolean pollUnowned() {
            Thread me = Thread.currentThread();
            boolean ran = false;
            for (int i = 0; i < levels.size(); i++) {
                // The plain read skips held levels before trying the compare-and-set, and a failed
                // claim means another thread took the level meanwhile.
                if (holder.get(i) != null || !claim(i, me)) {
                    continue;
                }
                ServerChunkCacheThreadAccessor cache = (ServerChunkCacheThreadAccessor) levels.get(i).m_7726_();
                // A worker thread points the chunk cache at itself while polling and then restores
                // the server thread. The server thread needs no swap.
                boolean borrowed = me != server;
                try {
                    if (borrowed) {
                        cache.aacore$setMainThread(me);
                    }
                    ran |= levels.get(i).m_7726_().m_8466_();
                } finally {
                    if (borrowed) {
                        cache.aacore$setMainThread(server);
                    }
                    // Released in finally, so a throw from the chunk work cannot leave the level
                    // claimed and Pass.tick spinning forever.
                    holder.set(i, null);
                }
            }
            return ran;
        }

        void tick(int index) {
            ServerLevel level = levels.get(index);
            Thread thread = Thread.currentThread();
            ServerChunkCacheThreadAccessor cache = (ServerChunkCacheThreadAccessor) level.m_7726_();
            // Waits out a poller that may hold the level's claim for a moment, parking POLL_NANOS
            // between tries.
            while (!claim(index, thread)) {
                LockSupport.parkNanos(POLL_NANOS);
            }
            boolean borrowed = thread != server;
            // Publishes which level this thread ticks, for own(), foreign() and the watchdog dump.
            if (thread instanceof LevelTickThread levelThread) {
                levelThread.level = level;
            } else {
                serverOwn = level;
            }
            if (borrowed) {
                cache.aacore$setMainThread(thread);
            }
            long started = System.nanoTime();
            try {
                // Any throw is caught so that the latch still counts down and the server thread is
                // not left waiting. The failure is kept for rethrow.
                level.m_8793_(haveTime);
                LevelStress.onLevelTick(level);
            } catch (Throwable failed) {
                failures.set(index, failed);
                LevelStats.threw(level.m_46472_().m_135782_().toString());
                LOGGER.error("Level {} threw while ticking on {}",
                        level.m_46472_().m_135782_(), thread.getName(), failed);
            } finally {
                // Time is recorded even for a tick that threw.
                record(level, System.nanoTime() - started);
                if (borrowed) {
                    cache.aacore$setMainThread(server);
                }
                if (thread instanceof LevelTickThread levelThread) {
                    levelThread.level = null;
                } else {
                    serverOwn = null;
                }
                // The level is released and its cost recorded before countDown, so awaitLevels
                // returns only when every level is fully let go.
                holder.set(index, null);
                finished.set(index, Boolean.TRUE);
                done.countDown();
            }
        }

        /**
         * Throws for the first stored failure in cost order. Any later failures were logged and
         * counted in LevelStats but are not thrown.
         */
        void rethrow() {
            for (int i = 0; i < levels.size(); i++) {
                Throwable failed = failures.get(i);
                if (failed != null) {
                    throw new IllegalStateException("Level " + levels.get(i).m_46472_().m_135782_()
                            + " threw while ticking on its own thread", failed);
                }
            }
        }
    }
}
