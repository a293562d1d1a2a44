/*
 * Collects, for each tick, the portal entities and mobs reported through note, then either records
 * how the seen mobs would group (census) or ticks a work list as regions. run sends mobs near a
 * portal to the server thread and feeds the rest, plus every player, into one shared
 * RegionPartitioner. It then ticks everything on the server thread, or hands slices or whole
 * regions to workers and drains deferred work afterwards. All lists and the partitioner are static
 * and reused without locking, and PORTALS and MOBS_SEEN only empty when clear is called.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Ticks mobs as separate regions: groups the mobs that can run, splits big groups, and
 * runs each on its own worker while the server thread takes the ones that need it.
 */
final class ParallelRegions {

    /**
     * A range of 48, stored squared; it is compared with the value portal.m_20280_(mob) returns.
     */
    private static final double PORTAL_RANGE_SQ = 48.0 * 48.0;
    private static final String PORTAL_PACKAGE = "qouteall.imm_ptl.core.portal.";
    private static final RegionPartitioner PARTITIONER = new RegionPartitioner();
    private static final List<Entity> PORTALS = new ArrayList<>();
    private static final List<Entity> MOBS_SEEN = new ArrayList<>();
    private static final List<Entity> REGIONAL = new ArrayList<>();
    private static final List<Entity> INLINE = new ArrayList<>();
    /**
     * Remembers per class whether its name starts with PORTAL_PACKAGE, so the string test runs
     * once per class rather than once per entity; Class objects compare by identity, which suits
     * an IdentityHashMap.
     */
    private static final Map<Class<?>, Boolean> PORTAL_CLASSES = new IdentityHashMap<>();

    /**
     * Packed size and index keys for runRegions; grown there when a tick has more regions than
     * fit, then reused on later ticks.
     */
    private static long[] sortKeys = new long[16];

    private ParallelRegions() {}

    static void clear() {
        PORTALS.clear();
        MOBS_SEEN.clear();
    }

    /**
     * A mob is only stored when census is true and is never tested as a portal; any other entity
     * is kept as a portal when its class is in the portal package.
     */
    static void note(Entity entity, boolean census) {
        if (entity instanceof Mob) {
            if (census) {
                MOBS_SEEN.add(entity);
            }
            return;
        }
        if (PORTAL_CLASSES.computeIfAbsent(entity.getClass(),
                type -> type.getName().startsWith(PORTAL_PACKAGE))) {
            PORTALS.add(entity);
        }
    }

    /** Records how the seen mobs group up: the modded ones alone, then with vanilla mobs too. */
    static void census(ServerLevel level) {
        int distance = PerformanceConfig.parallelRegionDistance();
        groupSeen(level, distance, false, RegionStats.modded());
        groupSeen(level, distance, true, RegionStats.all());
    }

    /**
     * With withVanilla false only kind 1 mobs are grouped; with true, kinds 1 and 2. Players are
     * added in both passes, so both results group around the same players.
     */
    private static void groupSeen(ServerLevel level, int distance, boolean withVanilla,
                                  RegionStats.Census into) {
        long started = System.nanoTime();
        PARTITIONER.begin(distance);
        for (Entity entity : MOBS_SEEN) {
            int kind = ParallelEligibility.censusKind(entity);
            // 1 is a modded mob, 2 a vanilla one
            if (kind == 1 || (withVanilla && kind == 2)) {
                PARTITIONER.addMob(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            }
        }
        addPlayers(level);
        PARTITIONER.partition();
        into.record(PARTITIONER, System.nanoTime() - started);
    }

    private static void addPlayers(ServerLevel level) {
        for (Player player : level.m_6907_()) {
            PARTITIONER.addPlayer(player.m_20185_(), player.m_20186_(), player.m_20189_());
        }
    }

    /**
     * Linear scan over every portal seen this tick, so the cost grows with portals times mobs;
     * with no portals it returns false at once.
     */
    private static boolean nearPortal(Entity mob) {
        for (Entity portal : PORTALS) {
            if (portal.m_20280_(mob) < PORTAL_RANGE_SQ) {
                return true;
            }
        }
        return false;
    }

    /** Ticks the mobs of {@code work} as separate regions; those near a portal go to the server thread. */
    static void run(ServerLevel level, List<Entity> work, Consumer<Entity> tick) {
        // REGIONAL must keep its order until the regions finish, because the partitioner's members
        // are indexes into it.
        REGIONAL.clear();
        INLINE.clear();
        for (Entity entity : work) {
            (nearPortal(entity) ? INLINE : REGIONAL).add(entity);
        }

        long started = System.nanoTime();
        PARTITIONER.begin(PerformanceConfig.parallelRegionDistance());
        for (Entity entity : REGIONAL) {
            PARTITIONER.addMob(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        }
        addPlayers(level);
        PARTITIONER.partition();
        long grouping = System.nanoTime() - started;

        // Portal-adjacent mobs are ticked on this thread before any worker starts.
        for (Entity entity : INLINE) {
            level.m_46653_(tick, entity);
        }
        if (PerformanceConfig.parallelVillageRaidMobs()) {
            VillageRaid.ran(REGIONAL);
        }

        int regions = PARTITIONER.regionCount();
        // Debug single mode turns slicing off, so that mode only ever runs whole regions or
        // everything inline.
        boolean slice = !PerformanceConfig.parallelRegionDebugSingle()
                && RegionSlices.worthwhile(PARTITIONER, REGIONAL.size());
        // && binds tighter than ||, so this reads (fewer than 2 regions and no slicing) or too few
        // mobs. With one region where slicing pays, slicing wins; with five regions but fewer mobs
        // than the minimum batch, everything runs here.
        if (regions < 2 && !slice || REGIONAL.size() < PerformanceConfig.parallelEntityMinBatch()) {
            RegionStats.solo();
            for (Entity entity : REGIONAL) {
                level.m_46653_(tick, entity);
            }
        } else if (slice) {
            int units = RegionSlices.run(level, PARTITIONER, REGIONAL, tick);
            // The time given excludes grouping, which was measured separately.
            RegionStats.sliced(units, REGIONAL.size(), System.nanoTime() - started - grouping);
            // Applies on the server thread what the workers deferred.
            ParallelDeferral.drain();
        } else {
            runRegions(level, regions, tick);
            RegionStats.ran(regions, REGIONAL.size(), INLINE.size(),
                    System.nanoTime() - started - grouping, grouping);
            // Applies on the server thread what the workers deferred.
            ParallelDeferral.drain();
        }
    }

    private static void runRegions(ServerLevel level, int regions, Consumer<Entity> tick) {
        // Biggest regions first. size << 32 | index sorts by size and keeps the index, and is
        // allocation-free.
        if (sortKeys.length < regions) {
            // Doubling leaves room, so a slowly rising region count does not reallocate every
            // tick.
            sortKeys = new long[regions * 2];
        }
        for (int r = 0; r < regions; r++) {
            // Example: region 3 with 40 members gives 40 << 32 | 3. An ascending sort puts the
            // largest last, equal sizes fall back to index order, and the (int) cast later keeps
            // only the low 32 bits, the index.
            sortKeys[r] = ((long) PARTITIONER.regionSize(r) << 32) | r;
        }
        Arrays.sort(sortKeys, 0, regions);

        boolean single = PerformanceConfig.parallelRegionDebugSingle();
        // One item per region, the largest first.
        ParallelTicker.runOnWorkers(level, regions,
                index -> tickRegion((int) sortKeys[regions - 1 - index], tick),
                1, single ? 1 : PerformanceConfig.parallelEntityThreads(), !single);
    }

    /**
     * Each member is an index into REGIONAL, valid because mobs were added to the partitioner in
     * REGIONAL order.
     */
    private static void tickRegion(int region, Consumer<Entity> tick) {
        int size = PARTITIONER.regionSize(region);
        for (int n = 0; n < size; n++) {
            ParallelTicker.tickOne(REGIONAL.get(PARTITIONER.member(region, n)), tick);
        }
    }
}
