/*
 * Holds counters for the concurrent level phase. LevelParallel and LevelDeferral bump them from
 * the server and level threads. They are read back singly or as readable lines through report and
 * zeroed by reset. Atomic longs and a concurrent map let threads update them without a lock, and
 * reset sets each counter separately rather than all at once.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel.levels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class LevelStats {

    /**
     * Ticks on which takeOver made a decision. CONCURRENT counts those that ran the level phase
     * concurrently.
     */
    private static final AtomicLong TICKS = new AtomicLong();
    private static final AtomicLong CONCURRENT = new AtomicLong();
    private static final AtomicLong PROFILER_FALLBACK = new AtomicLong();
    /**
     * Total time of concurrent phases, while WAIT_NANOS holds just the part the server thread
     * spent waiting after its own levels.
     */
    private static final AtomicLong PHASE_NANOS = new AtomicLong();
    private static final AtomicLong WAIT_NANOS = new AtomicLong();
    private static final AtomicLong DEFERRED = new AtomicLong();
    private static final AtomicLong DEFERRED_FAILED = new AtomicLong();
    private static final AtomicLong STUCK = new AtomicLong();
    /**
     * Keyed by the level id as text, counting the ticks on which that level threw during a
     * concurrent pass.
     */
    private static final Map<String, AtomicLong> THREW = new ConcurrentHashMap<>();

    private LevelStats() {
    }

    static void tick(boolean concurrent) {
        TICKS.incrementAndGet();
        if (concurrent) {
            CONCURRENT.incrementAndGet();
        }
    }

    static void profilerFallback() {
        PROFILER_FALLBACK.incrementAndGet();
    }

    static void phase(long nanos, long waitedNanos, int deferred) {
        PHASE_NANOS.addAndGet(nanos);
        WAIT_NANOS.addAndGet(waitedNanos);
        DEFERRED.addAndGet(deferred);
    }

    static void deferredFailed() {
        DEFERRED_FAILED.incrementAndGet();
    }

    static void threw(String level) {
        // computeIfAbsent creates a level's counter once, so concurrent first failures of one
        // level share a single counter.
        THREW.computeIfAbsent(level, k -> new AtomicLong()).incrementAndGet();
    }

    static void stuck() {
        STUCK.incrementAndGet();
    }

    public static long totalTicks() {
        return TICKS.get();
    }

    public static long concurrentTicks() {
        return CONCURRENT.get();
    }

    public static long phaseNanos() {
        return PHASE_NANOS.get();
    }

    public static long waitNanos() {
        return WAIT_NANOS.get();
    }

    public static void reset() {
        TICKS.set(0);
        CONCURRENT.set(0);
        PROFILER_FALLBACK.set(0);
        PHASE_NANOS.set(0);
        WAIT_NANOS.set(0);
        DEFERRED.set(0);
        DEFERRED_FAILED.set(0);
        STUCK.set(0);
        THREW.clear();
    }

    public static List<String> report() {
        List<String> lines = new ArrayList<>();
        long concurrent = CONCURRENT.get();
        long ticks = TICKS.get();
        lines.add(String.format(Locale.ROOT,
                "Levels: %d of %d ticks ran concurrently (%.0f%%); "
                        + "%d fell back to one thread because a profiler was active",
                concurrent, ticks, ticks == 0 ? 0 : 100.0 * concurrent / ticks, PROFILER_FALLBACK.get()));
        lines.add(String.format(Locale.ROOT,
                "Levels: level phase %.2f ms per concurrent tick, the server thread waited %.2f ms for the "
                        + "slowest level; %d cross-level changes replayed (%d failed); watchdog fired %d times",
                concurrent == 0 ? 0 : PHASE_NANOS.get() / 1_000_000.0 / concurrent,
                concurrent == 0 ? 0 : WAIT_NANOS.get() / 1_000_000.0 / concurrent,
                DEFERRED.get(), DEFERRED_FAILED.get(), STUCK.get()));
        lines.add("Levels: " + LevelParallel.threadSummary());
        if (THREW.isEmpty()) {
            lines.add("Levels: no level has thrown while ticking concurrently");
        } else {
            // One line per level that has thrown, with its count at the moment of the report.
            THREW.forEach((level, count) -> lines.add("Levels: " + level + " threw "
                    + count.get() + " time(s) while ticking concurrently"));
        }
        return lines;
    }
}
