/*
 * Adds up nanoseconds and tick counts for entities ticked inline, one entry per runtime class, and
 * turns them into a sorted text report. start() empties the shared map and raises the volatile
 * flag, and stop() only lowers it, so the totals stay readable afterwards. Callers check on() and
 * pass each measured duration to add(), which also stores one eligibility reason per class.
 * report() says in its header whether timing is still running.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Times the entities the level thread ticks itself, per entity class, together with the reason
 * each class was not ticked in parallel. Off until {@link #start()} is called.
 */
public final class InlineCost {

    /**
     * Volatile so that every thread calling on() sees the value set by start() or stop().
     */
    private static volatile boolean on;
    /**
     * A concurrent map with LongAdder fields lets add() run on several threads at once without
     * locking.
     */
    private static final Map<Class<?>, Cost> COSTS = new ConcurrentHashMap<>();

    private InlineCost() {}

    /** Whether to time the inline ticks. */
    public static boolean on() {
        return on;
    }

    /** Forgets what has been measured, and starts timing the inline ticks. */
    public static void start() {
        COSTS.clear();
        on = true;
    }

    /** Stops timing. The measurements stay available for the report. */
    public static void stop() {
        on = false;
    }

    /** Adds one timed inline tick. */
    public static void add(Entity entity, long nanos) {
        Cost cost = COSTS.computeIfAbsent(entity.getClass(), type -> new Cost());
        cost.nanos.add(nanos);
        cost.ticks.increment();
        // The reason is filled in once per class, from the first entity of that class whose level
        // is a ServerLevel. Later entities of the class keep that first explanation even if their
        // own would differ.
        if (cost.reason.isEmpty() && entity.m_9236_() instanceof ServerLevel level) {
            cost.reason = String.valueOf(ParallelEligibility.explain(
                level, entity, PerformanceConfig.parallelEntityPlayerDistance()));
        }
    }

    /**
     * The report, biggest cost first.
     *
     * @param top the most classes to keep
     */
    public static List<String> report(int top) {
        List<Map.Entry<Class<?>, Cost>> rows = new ArrayList<>(COSTS.entrySet());
        // Sorts from the largest total to the smallest. The sums are read once before the sort, so
        // a concurrent add() cannot change them mid-sort, only between the sort and the formatting.
        Map<Class<?>, Long> sums = new HashMap<>();
        for (Map.Entry<Class<?>, Cost> row : rows) {
            sums.put(row.getKey(), row.getValue().nanos.sum());
        }
        rows.sort((a, b) -> Long.compare(sums.get(b.getKey()), sums.get(a.getKey())));

        long total = 0;
        long ticks = 0;
        for (Map.Entry<Class<?>, Cost> row : rows) {
            total += row.getValue().nanos.sum();
            ticks += row.getValue().ticks.sum();
        }

        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT,
            "inline entity ticks (%s): %.1f ms over %d ticks on the level thread",
            on ? "timing is on" : "timing is off", total / 1e6, ticks));
        // A top larger than the number of rows is clamped, and a zero or negative top leaves only
        // the header line.
        for (int i = 0; i < Math.min(top, rows.size()); i++) {
            Cost cost = rows.get(i).getValue();
            // The floor of one keeps the average from dividing by zero. For example, 3,000,000 ns
            // over 4 ticks prints 750.0 us each.
            long count = Math.max(1, cost.ticks.sum());
            lines.add(String.format(Locale.ROOT,
                "  %7.1f ms  %5.1f%%  %8d ticks  %5.1f us each  %s  <- %s",
                cost.nanos.sum() / 1e6,
                total == 0 ? 0.0 : 100.0 * cost.nanos.sum() / total,
                cost.ticks.sum(),
                (cost.nanos.sum() / 1000.0) / count,
                rows.get(i).getKey().getName(),
                cost.reason));
        }
        return lines;
    }

    /** What has been measured for one class. */
    private static final class Cost {

        final LongAdder nanos = new LongAdder();
        final LongAdder ticks = new LongAdder();
        volatile String reason = "";
    }
}
