/*
 * Collects counters for a statistics report on region ticking. Two Census objects summarise how
 * mobs split into regions, while static totals sum sizes and timings of passes run in regions,
 * passes cut into columns and passes run in place. Callers feed it through ran, sliced, solo and
 * the census record calls. report turns the totals into per-pass averages, and reset zeroes
 * everything, including VillageRaid's counters.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.ArrayList;
import java.util.List;

public final class RegionStats {

    /**
     * Keeps running sums over recorded partitions; averages are computed only when line is called.
     */
    public static final class Census {
        private final String label;
        private long passes;
        private long regionSum;
        private long mobSum;
        private long singleRegionPasses;
        private long partitionNanos;
        private long maxNanos;
        private long bigRegions;
        /**
         * Sum of each pass's largest-region fraction, averaged into a percentage in line.
         */
        private double largestShareSum;
        private int maxRegions;
        private int maxMobs;

        Census(String label) {
            this.label = label;
        }

        void clear() {
            passes = regionSum = mobSum = 0;
            singleRegionPasses = partitionNanos = maxNanos = bigRegions = 0;
            largestShareSum = 0;
            maxRegions = maxMobs = 0;
        }

        /**
         * Partitions with no mobs are skipped, so they neither count as passes nor add to any sum.
         * Example: a largest region of 30 in 120 mobs adds 0.25, shown as 25% if every pass
         * matches.
         */
        void record(RegionPartitioner partitioner, long nanos) {
            int mobs = partitioner.mobCount();
            if (mobs == 0) {
                return;
            }
            int regions = partitioner.regionCount();
            passes++;
            regionSum += regions;
            mobSum += mobs;
            if (regions == 1) {
                singleRegionPasses++;
            }
            largestShareSum += (double) partitioner.largestRegion() / mobs;
            partitionNanos += nanos;
            maxNanos = Math.max(maxNanos, nanos);
            maxRegions = Math.max(maxRegions, regions);
            maxMobs = Math.max(maxMobs, mobs);
            for (int r = 0; r < regions; r++) {
                // A region counts as big at four or more mobs, matching the report's wording.
                if (partitioner.regionSize(r) >= 4) {
                    bigRegions++;
                }
            }
        }

        /**
         * The zero-pass case returns early, which keeps every division below off a zero
         * denominator. Nanosecond sums become milliseconds by dividing by 1,000,000, so 3,500,000
         * ns over 2 passes reads 1.750 ms.
         */
        String line() {
            if (passes == 0) {
                return label + ": nothing counted yet";
            }
            return String.format(
                    "%s: %d passes, avg %.1f mobs in %.1f regions (max %d regions, %d mobs), %.1f regions of 4+ mobs; largest region holds %.0f%% of the mobs; one region only in %.0f%% of passes; grouping costs %.3f ms avg, %.3f ms max",
                    label, passes, (double) mobSum / passes, (double) regionSum / passes, maxRegions, maxMobs,
                    (double) bigRegions / passes, 100.0 * largestShareSum / passes,
                    100.0 * singleRegionPasses / passes, partitionNanos / 1_000_000.0 / passes,
                    maxNanos / 1_000_000.0);
        }
    }

    private static final Census MODDED = new Census("census modded mobs");
    private static final Census ALL = new Census("census modded and vanilla mobs");
    private static long regionPasses;
    private static long regionBatches;
    private static long regionMobs;
    private static long inlineMobs;
    private static long regionNanos;
    private static long regionPartitionNanos;
    private static long soloPasses;
    private static long slicedPasses;
    private static long slicedUnits;
    private static long slicedMobs;
    private static long slicedNanos;

    private RegionStats() {
    }

    static Census modded() {
        return MODDED;
    }

    static Census all() {
        return ALL;
    }

    /**
     * Records one pass run in regions: batch count, mobs ticked in regions, mobs kept inline,
     * total nanos and grouping nanos.
     */
    static void ran(int batches, int regional, int inline, long nanos, long partitionNanos) {
        regionPasses++;
        regionBatches += batches;
        regionMobs += regional;
        inlineMobs += inline;
        regionNanos += nanos;
        regionPartitionNanos += partitionNanos;
    }

    static void sliced(int units, int mobs, long nanos) {
        slicedPasses++;
        slicedUnits += units;
        slicedMobs += mobs;
        slicedNanos += nanos;
    }

    /**
     * Counts a pass that ran in place instead of in regions.
     */
    static void solo() {
        soloPasses++;
    }

    static void reset() {
        MODDED.clear();
        ALL.clear();
        regionPasses = regionBatches = regionMobs = inlineMobs = regionNanos = regionPartitionNanos = soloPasses = 0;
        slicedPasses = slicedUnits = slicedMobs = slicedNanos = 0;
        VillageRaid.reset();
    }

    /**
     * Census lines appear only when censusOn, and region and slicing lines only when regionsOn.
     * Each average falls back to 0.0 when its pass count is zero.
     */
    static List<String> report(boolean censusOn, boolean regionsOn) {
        List<String> lines = new ArrayList<>();
        lines.add("Regions (parallelRegions " + (regionsOn ? "on" : "off") + ", parallelRegionCensus "
                + (censusOn ? "on" : "off") + "):");
        if (censusOn) {
            lines.add("  " + MODDED.line());
            lines.add("  " + ALL.line());
        }
        if (regionsOn) {
            lines.add(String.format(
                    "  ran in regions: %d passes, avg %.1f regions of %.1f mobs per pass, %.1f mobs kept inline (portal, rider, excluded type), server thread waited %.2f ms avg, grouping %.3f ms avg; %d passes ran in place (one region or too few mobs)",
                    regionPasses, regionPasses == 0 ? 0.0 : (double) regionBatches / regionPasses,
                    regionPasses == 0 ? 0.0 : (double) regionMobs / regionPasses,
                    regionPasses == 0 ? 0.0 : (double) inlineMobs / regionPasses,
                    regionPasses == 0 ? 0.0 : regionNanos / 1_000_000.0 / regionPasses,
                    regionPasses == 0 ? 0.0 : regionPartitionNanos / 1_000_000.0 / regionPasses, soloPasses));
            lines.add(String.format(
                    "  cut into columns (parallelRegionSlicing): %d passes, avg %.1f columns of %.1f mobs per pass, took %.2f ms avg",
                    slicedPasses, slicedPasses == 0 ? 0.0 : (double) slicedUnits / slicedPasses,
                    slicedPasses == 0 ? 0.0 : (double) slicedMobs / slicedPasses,
                    slicedPasses == 0 ? 0.0 : slicedNanos / 1_000_000.0 / slicedPasses));
            // The village and raid line also needs its own setting turned on.
            if (PerformanceConfig.parallelVillageRaidMobs()) {
                lines.add("  " + VillageRaid.report());
            }
        }
        return lines;
    }
}
