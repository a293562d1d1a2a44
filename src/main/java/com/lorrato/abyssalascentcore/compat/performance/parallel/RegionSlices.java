/*
 * Splits the mobs of one region-ticking pass into units, groups them by unit, places each unit in
 * one of four sequential passes, and ticks each pass's units in parallel. Regions no bigger than
 * limit become one unit each with no fixed pass, while larger regions are cut into one unit per
 * cube column whose pass is fixed by column parity. run calls assignUnits, groupMobs and
 * placePasses in that order because each fills static arrays the next one reads. Every call
 * overwrites that shared state, so calls must not overlap.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

final class RegionSlices {

    /**
     * Four passes cover the four combinations of cube X and Z parity.
     */
    private static final int PASSES = 4;
    private static final int MIN_LARGEST = 48;
    /**
     * Maps a packed cube column to its unit for the current call.
     */
    private static final Long2IntOpenHashMap COLUMN_UNITS = new Long2IntOpenHashMap();
    /**
     * Indexed by mob: the unit each mob belongs to.
     */
    private static int[] unitOf = new int[64];
    private static int[] unitSize = new int[16];
    /**
     * Pass per unit, or -1 while a region unit still waits for placePasses.
     */
    private static int[] unitPass = new int[16];
    /**
     * Prefix offsets: unit u's mobs sit in members from unitStart[u] up to unitStart[u + 1].
     */
    private static int[] unitStart = new int[17];
    private static int[] members = new int[64];
    /**
     * Unit per region, or -1 until a mob of that region is seen.
     */
    private static int[] regionUnit = new int[16];
    /**
     * Each key holds a unit's size in the high 32 bits and its index in the low bits.
     */
    private static long[] sortKeys = new long[16];
    private static final int[][] PASS_UNITS = new int[PASSES][];
    private static final int[] PASS_COUNT = new int[PASSES];
    private static final long[] PASS_LOAD = new long[PASSES];
    private static int units;

    static {
        // Makes get return -1 for an unseen column, which assignUnits tests for.
        COLUMN_UNITS.defaultReturnValue(-1);
        for (int p = 0; p < PASSES; p++) {
            PASS_UNITS[p] = new int[16];
        }
    }

    private RegionSlices() {
    }

    /**
     * Mobs per worker plus half: with 400 mobs and 3 threads, 400 / 4 = 100, giving 150; with
     * fewer mobs than threads + 1 the division gives 0, which is raised to 1, and 1 * 3 / 2 is
     * still 1.
     */
    private static int limit(int mobCount) {
        return Math.max(1, mobCount / (PerformanceConfig.parallelEntityThreads() + 1)) * 3 / 2;
    }

    /**
     * Slicing pays off only when the largest region holds at least 48 mobs and also exceeds limit.
     */
    static boolean worthwhile(RegionPartitioner partitioner, int mobCount) {
        return PerformanceConfig.parallelRegionSlicing()
                && partitioner.largestRegion() >= MIN_LARGEST
                && partitioner.largestRegion() > limit(mobCount);
    }

    static int run(ServerLevel level, RegionPartitioner partitioner, List<Entity> regional,
            Consumer<Entity> tickEntity) {
        int count = regional.size();
        assignUnits(partitioner, count, limit(count));
        groupMobs(count);
        placePasses();
        // Passes run one after another, so a unit only runs concurrently with units of the same
        // pass.
        for (int pass = 0; pass < PASSES; pass++) {
            runPass(level, pass, regional, tickEntity);
        }
        return units;
    }

    private static void assignUnits(RegionPartitioner partitioner, int count, int limit) {
        unitOf = grow(unitOf, count);
        int regionCount = partitioner.regionCount();
        regionUnit = grow(regionUnit, regionCount);
        // grow does not clear reused arrays, so the region slots in use are reset here.
        Arrays.fill(regionUnit, 0, regionCount, -1);
        COLUMN_UNITS.clear();
        units = 0;
        for (int mob = 0; mob < count; mob++) {
            int region = partitioner.regionOf(mob);
            if (partitioner.regionSize(region) <= limit) {
                if (regionUnit[region] < 0) {
                    regionUnit[region] = newUnit(-1);
                }
                unitOf[mob] = regionUnit[region];
                continue;
            }
            int cx = partitioner.mobCubeX(mob);
            int cz = partitioner.mobCubeZ(mob);
            // cz is masked so a negative value does not sign-extend over cx in the high half. The
            // key holds only the column, so mobs from different oversized regions in one column
            // share a unit. Example: cx = 3, cz = -2 gives pass (0 << 1) | 1 = 1.
            long column = ((long) cx << 32) | (cz & 0xffffffffL);
            int unit = COLUMN_UNITS.get(column);
            if (unit < 0) {
                // Checkerboard by column parity so neighbouring columns never share a pass.
                unit = newUnit(((cz & 1) << 1) | (cx & 1));
                COLUMN_UNITS.put(column, unit);
            }
            unitOf[mob] = unit;
        }
    }

    private static int newUnit(int pass) {
        // Both arrays start at 16 entries, so units is never 0 here and doubling always grows
        // them.
        if (units == unitSize.length) {
            unitSize = Arrays.copyOf(unitSize, units * 2);
            unitPass = Arrays.copyOf(unitPass, units * 2);
        }
        // Reset because the arrays are reused from earlier calls.
        unitSize[units] = 0;
        unitPass[units] = pass;
        return units++;
    }

    /**
     * Counting sort by unit that keeps mob order inside each unit: unitOf = [1, 0, 1] gives sizes
     * [1, 2], unitStart [0, 1, 3] and members [1, 0, 2].
     */
    private static void groupMobs(int count) {
        for (int mob = 0; mob < count; mob++) {
            unitSize[unitOf[mob]]++;
        }
        if (unitStart.length < units + 1) {
            // Old contents are not needed because every entry up to units is recomputed below.
            unitStart = new int[units * 2 + 1];
        }
        unitStart[0] = 0;
        for (int unit = 0; unit < units; unit++) {
            unitStart[unit + 1] = unitStart[unit] + unitSize[unit];
        }
        members = grow(members, count);
        // fill holds each unit's next free slot and advances as mobs are placed.
        int[] fill = Arrays.copyOf(unitStart, units);
        for (int mob = 0; mob < count; mob++) {
            members[fill[unitOf[mob]]++] = mob;
        }
    }

    /**
     * Greedy balancing: column units keep their parity pass and load it first, then region units,
     * largest first, go to whichever pass has the smallest mob total so far.
     */
    private static void placePasses() {
        if (sortKeys.length < units) {
            sortKeys = new long[units * 2];
        }
        Arrays.fill(PASS_LOAD, 0L);
        for (int unit = 0; unit < units; unit++) {
            if (unitPass[unit] >= 0) {
                PASS_LOAD[unitPass[unit]] += unitSize[unit];
            }
            sortKeys[unit] = ((long) unitSize[unit] << 32) | unit;
        }
        // Sorting ascending by size, then by index, means walking from the end visits the largest
        // units first.
        Arrays.sort(sortKeys, 0, units);
        Arrays.fill(PASS_COUNT, 0);
        for (int i = units - 1; i >= 0; i--) {
            // The int cast keeps the low 32 bits, which hold the unit index.
            int unit = (int) sortKeys[i];
            if (unitPass[unit] >= 0) {
                continue;
            }
            unitPass[unit] = lightestPass();
            PASS_LOAD[unitPass[unit]] += unitSize[unit];
        }
        // Each pass's list ends up ordered from largest unit to smallest.
        for (int i = units - 1; i >= 0; i--) {
            int unit = (int) sortKeys[i];
            int pass = unitPass[unit];
            if (PASS_UNITS[pass].length == PASS_COUNT[pass]) {
                PASS_UNITS[pass] = Arrays.copyOf(PASS_UNITS[pass], PASS_COUNT[pass] * 2 + 16);
            }
            PASS_UNITS[pass][PASS_COUNT[pass]++] = unit;
        }
    }

    /**
     * Ties go to the lowest pass index.
     */
    private static int lightestPass() {
        int best = 0;
        for (int pass = 1; pass < PASSES; pass++) {
            if (PASS_LOAD[pass] < PASS_LOAD[best]) {
                best = pass;
            }
        }
        return best;
    }

    /**
     * A single unit is ticked on the calling thread through level.m_46653_. With several, each
     * unit becomes one worker task, and ParallelDeferral.drain runs after runOnWorkers returns,
     * before the next pass begins.
     */
    private static void runPass(ServerLevel level, int pass, List<Entity> regional,
            Consumer<Entity> tickEntity) {
        int count = PASS_COUNT[pass];
        if (count == 0) {
            return;
        }
        int[] list = PASS_UNITS[pass];
        if (count == 1) {
            tickUnitInPlace(level, list[0], regional, tickEntity);
            return;
        }
        ParallelTicker.runOnWorkers(level, count,
                i -> tickUnit(list[i], regional, tickEntity), 1,
                PerformanceConfig.parallelEntityThreads(), true);
        ParallelDeferral.drain();
    }

    /**
     * Ticks a unit's mobs in grouped order through ParallelTicker.tickOne, on whichever worker
     * runs the task.
     */
    private static void tickUnit(int unit, List<Entity> regional, Consumer<Entity> tickEntity) {
        for (int i = unitStart[unit]; i < unitStart[unit + 1]; i++) {
            ParallelTicker.tickOne(regional.get(members[i]), tickEntity);
        }
    }

    private static void tickUnitInPlace(ServerLevel level, int unit, List<Entity> regional,
            Consumer<Entity> tickEntity) {
        for (int i = unitStart[unit]; i < unitStart[unit + 1]; i++) {
            level.m_46653_(tickEntity, regional.get(members[i]));
        }
    }

    /**
     * Keeps the array if it is long enough, otherwise returns a new one at least twice as long
     * with nothing copied. Callers write every entry they later read.
     */
    private static int[] grow(int[] array, int size) {
        return array.length >= size ? array : new int[Math.max(size, array.length * 2)];
    }
}
