/*
 * Tallies every entity tick by Reason in COUNTS, with per-class breakdowns for CLASS_NOT_SAFE and
 * REGION_EXCLUDED, and totals for worker batches and the time the server thread waited. report
 * turns these into percentage lines, appends the spawning and region reports, and lists the top 15
 * classes kept back and kept out of regions. reset clears these counts and also resets
 * ParallelSpawning and RegionStats, so one call restarts every report. The maps are a plain
 * EnumMap and HashMaps with no locking.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Why each entity tick did or did not run on a worker, counted for the report.
 */
public final class ParallelStats {

    /**
     * Declaration order is the order of the report's percentage lines.
     */
    public enum Reason {
        PARALLEL("ran on a worker"),
        NOT_A_MOB("not a mob (items, projectiles, players, vehicles)"),
        VANILLA("vanilla mob, always on the server thread"),
        BANNED("modded mob whose class threw on a worker"),
        BUSY("modded mob with a target, rider, leash, owner or brain"),
        NEAR_PLAYER("modded mob near a player"),
        CLASS_NOT_SAFE("modded mob whose class or a goal is not rated safe"),
        REGION_EXCLUDED("region mode: dying, rider, leashed, tamed, multi-part or excluded type"),
        TRIAL("entity of the type being tried by hand (/aa debug parallel try)"),
        DISABLED("parallelEntities is off");

        final String text;

        Reason(String text) {
            this.text = text;
        }
    }

    private static final EnumMap<Reason, Long> COUNTS = new EnumMap<>(Reason.class);
    private static final Map<String, Long> BLOCKED_TICKS = new HashMap<>();
    /**
     * Keyed by class name like BLOCKED_TICKS; reset does not clear it, so the first blocker named
     * stays across resets.
     */
    private static final Map<String, String> BLOCKER_OF = new HashMap<>();
    // Region-mode exclusions, by class and the rule that kept them back.
    private static final Map<String, Long> EXCLUDED_TICKS = new HashMap<>();

    /** Batches handed to workers, and how long the server thread waited for them. */
    private static long batches;
    private static long batchedTicks;
    private static long batchNanos;
    /** Pieces left too small to be worth handing to a worker. */
    private static long smallBatches;

    private ParallelStats() { }

    static void count(Reason reason, Entity entity) {
        COUNTS.merge(reason, 1L, Long::sum);
        if (reason == Reason.CLASS_NOT_SAFE) {
            BLOCKED_TICKS.merge(entity.getClass().getName(), 1L, Long::sum);
        }
        if (reason == Reason.REGION_EXCLUDED && entity instanceof Mob mob) {
            // The key joins the class name and its exclusion cause, so one class kept out by two
            // different rules appears as two lines.
            EXCLUDED_TICKS.merge(mob.getClass().getName() + "  <- " + ParallelEligibility.exclusionCause(mob), 1L, Long::sum);
        }
    }

    /**
     * Remembers the first thing named as keeping a class out, so the report can show it
     * next to the class.
     */
    static void blocked(String mobClass, String blocker) {
        BLOCKER_OF.putIfAbsent(mobClass, blocker);
    }

    static void batch(int ticks, long nanos) {
        batches++;
        batchedTicks += ticks;
        batchNanos += nanos;
    }

    public static long totalTicks() {
        // Sums every reason, so it is the total tick count; with nothing counted it is 0.
        return COUNTS.values().stream().mapToLong(Long::longValue).sum();
    }

    public static long parallelTicks() {
        return COUNTS.getOrDefault(Reason.PARALLEL, 0L);
    }

    public static long batchCount() {
        return batches;
    }

    public static long batchNanos() {
        return batchNanos;
    }

    static void smallBatch() {
        smallBatches++;
    }

    public static void reset() {
        COUNTS.clear();
        BLOCKED_TICKS.clear();
        EXCLUDED_TICKS.clear();
        batches = batchedTicks = batchNanos = smallBatches = 0;
        ParallelSpawning.reset();
        RegionStats.reset();
    }

    public static List<String> report() {
        List<String> lines = new ArrayList<>();
        long total = totalTicks();
        lines.add("Entity ticks counted: " + total);
        for (Reason reason : Reason.values()) {
            long count = COUNTS.getOrDefault(reason, 0L);
            // Example: 250 PARALLEL ticks out of 1000 prints 25.0%; with a total of 0 every line
            // shows 0.0%.
            lines.add(String.format("  %-9s %5.1f%%  %s", reason.name(),
                    total == 0 ? 0.0 : 100.0 * count / total, reason.text));
        }
        // Averages per batch, or 0.0 when there were no batches.
        lines.add(String.format("Batches on workers: %d (%.0f mobs each, server thread waited %.2f ms each); too small to hand over: %d",
                batches, batches == 0 ? 0.0 : (double) batchedTicks / batches,
                batches == 0 ? 0.0 : batchNanos / 1.0e6 / batches, smallBatches));
        lines.add(ParallelSpawning.report());
        lines.addAll(RegionStats.report(
                PerformanceConfig.parallelRegionCensus(), PerformanceConfig.parallelRegions()));
        lines.add("Modded mobs kept back by their class or goals (most ticks first):");
        // Sorted by tick count, most first, then cut to 15; equal counts keep the HashMap's
        // unspecified order.
        BLOCKED_TICKS.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .limit(15)
                .forEach(entry -> lines.add("  " + entry.getValue()
                        + "  " + entry.getKey() + "  <- " + BLOCKER_OF.getOrDefault(entry.getKey(), "?")));
        lines.add("Mobs kept out of regions (most ticks first), with the rule:");
        EXCLUDED_TICKS.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .limit(15)
                .forEach(entry -> lines.add("  " + entry.getValue() + "  " + entry.getKey()));
        return lines;
    }
}
