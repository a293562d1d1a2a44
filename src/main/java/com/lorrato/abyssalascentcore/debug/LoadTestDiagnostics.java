/*
 * Builds the extra CSV columns for each load-test window. It keeps a baseline copy of each
 * cumulative counter from ParallelStats, ParallelSpawning, LevelStats and the JVM's garbage
 * collectors, and a row reports the current value minus that baseline. begin must run once before
 * the first columns call. After that, columns calls begin itself, so back-to-back windows join
 * with no gap and no overlap. Entity counts and CPU load are instant readings, not deltas.
 */
package com.lorrato.abyssalascentcore.debug;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelSpawning;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelStats;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelStats;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * Extra context for each load-test row: where the JVM's CPU goes, how much time
 * garbage collection takes, how many entities exist (and which kind), and how
 * much of the tick runs on the extra workers.
 */
final class LoadTestDiagnostics {

    /**
     * Fetched once and reused. gcMillis sums the accumulated collection time of every bean in this
     * list.
     */
    private static final List<GarbageCollectorMXBean> COLLECTORS = ManagementFactory.getGarbageCollectorMXBeans();
    /**
     * The com.sun interface is used because it exposes both process and whole-machine CPU load,
     * which columns reports side by side.
     */
    private static final OperatingSystemMXBean SYSTEM = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);

    /**
     * Each last* field holds a cumulative counter as it stood at the last begin, and columns
     * subtracts it to get the window's share.
     */
    private static long lastGcMillis;
    private static long lastTotal;
    private static long lastParallel;
    private static long lastBatches;
    private static long lastBatchNanos;
    private static long lastRounds;
    private static long lastRoundNanos;
    private static long lastLevelTicks;
    private static long lastLevelConcurrent;
    private static long lastLevelPhase;
    private static long lastLevelWait;

    private LoadTestDiagnostics() {}

    /** Snapshot current counters, so the next {@link #columns} covers only that window. */
    static void begin() {
        lastGcMillis = gcMillis();
        lastTotal = ParallelStats.totalTicks();
        lastParallel = ParallelStats.parallelTicks();
        lastBatches = ParallelStats.batchCount();
        lastBatchNanos = ParallelStats.batchNanos();
        lastRounds = ParallelSpawning.rounds();
        lastRoundNanos = ParallelSpawning.roundNanos();
        lastLevelTicks = LevelStats.totalTicks();
        lastLevelConcurrent = LevelStats.concurrentTicks();
        lastLevelPhase = LevelStats.phaseNanos();
        lastLevelWait = LevelStats.waitNanos();
    }

    /**
     * Columns for the window since the last {@link #begin}: CPU (whole process
     * and whole machine), GC time, entity counts split by kind, the share of
     * ticks run on workers, the average batch wait, the average length of a
     * spawn round, and the concurrent level-tick figures.
     */
    static String columns(MinecraftServer server) {
        int[] entities = countEntities(server);
        long total = ParallelStats.totalTicks() - lastTotal;
        long parallel = ParallelStats.parallelTicks() - lastParallel;
        long batches = ParallelStats.batchCount() - lastBatches;
        long rounds = ParallelSpawning.rounds() - lastRounds;
        // Example: 200 ticks of which 150 ran on workers gives 75.0. An empty window yields 0
        // instead of dividing by zero.
        double parallelPct = total <= 0 ? 0.0 : 100.0 * parallel / total;
        // Nanoseconds spent in the window divided by the window's batch count, so 30,000,000 ns
        // over 10 batches gives 3.00 ms per batch.
        double batchMs = batches <= 0 ? 0.0 : (ParallelStats.batchNanos() - lastBatchNanos) / 1.0e6 / batches;
        double roundMs = rounds <= 0 ? 0.0 : (ParallelSpawning.roundNanos() - lastRoundNanos) / 1.0e6 / rounds;
        long levelTicks = LevelStats.totalTicks() - lastLevelTicks;
        long levelConcurrent = LevelStats.concurrentTicks() - lastLevelConcurrent;
        // The share of level ticks that ran concurrently, guarded like parallelPct so a window
        // with no level ticks prints 0.
        double levelsPct = levelTicks <= 0 ? 0.0 : 100.0 * levelConcurrent / levelTicks;
        // Average per world: summing across worlds would scale with how many worlds ran.
        double phaseMs = levelConcurrent <= 0 ? 0.0
                : (LevelStats.phaseNanos() - lastLevelPhase) / 1.0e6 / levelConcurrent;
        // Uses the same per-world divisor as phaseMs, so the wait and the phase length can be
        // compared directly.
        double waitMs = levelConcurrent <= 0 ? 0.0
                : (LevelStats.waitNanos() - lastLevelWait) / 1.0e6 / levelConcurrent;
        // The twelve fields follow header's column order exactly. Locale.ROOT keeps '.' as the
        // decimal mark so no comma appears inside a field.
        String row = String.format(Locale.ROOT, "%.0f,%.0f,%d,%d,%d,%d,%.1f,%.2f,%.2f,%.0f,%.2f,%.2f",
                SYSTEM.getProcessCpuLoad() * 100.0, SYSTEM.getCpuLoad() * 100.0,
                gcMillis() - lastGcMillis,
                entities[0], entities[1], entities[2], parallelPct, batchMs, roundMs,
                levelsPct, phaseMs, waitMs);
        // Re-baselines every counter, so the next row covers only what happens after this one. Two
        // calls in quick succession make the second window nearly empty.
        begin();
        return row;
    }

    static String header() {
        return "process_cpu_pct,machine_cpu_pct,gc_ms,mobs,items,other_entities,on_workers_pct,"
                + "batch_wait_ms,spawn_round_ms,levels_concurrent_pct,level_phase_ms,level_wait_ms";
    }

    private static long gcMillis() {
        long total = 0;
        for (GarbageCollectorMXBean collector : COLLECTORS) {
            // getCollectionTime can return -1 when a collector does not report time, and clamping
            // to 0 stops that from lowering the sum.
            total += Math.max(0L, collector.getCollectionTime());
        }
        return total;
    }

    /** {@code [mobs, items, other]} currently alive, counted across every dimension. */
    private static int[] countEntities(MinecraftServer server) {
        int[] counts = new int[3];
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // Mob is tested first and everything else falls to index 2, so each entity lands
                // in exactly one bucket and the three counts add up to the total.
                counts[entity instanceof Mob ? 0 : entity instanceof ItemEntity ? 1 : 2]++;
            }
        }
        return counts;
    }
}
