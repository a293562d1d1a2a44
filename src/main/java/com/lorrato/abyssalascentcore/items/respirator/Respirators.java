/*
 * Answers whether a block is breathable, using per-dimension reference counts of how many
 * respirator areas cover each block. The server side is fed block by block through cover and
 * uncover. The client side is rebuilt from whole areas per respirator through setClientArea, which
 * first releases the area that respirator gave before. Which map a query reads is picked from the
 * level's f_46443_ flag.
 */
package com.lorrato.abyssalascentcore.items.respirator;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Which blocks lie inside some respirator's air, per dimension, kept separately for the server and the client.
public final class Respirators {

    // Refcounted block sets, one per dimension. Several respirators can overlap and any one is enough to breathe
    // from, so a block stays breathable until the last of them to cover it stops.
    private static final Map<ResourceKey<Level>, Long2IntOpenHashMap> SERVER = new ConcurrentHashMap<>();
    /**
     * Same counts for levels with f_46443_ set, filled only through setClientArea.
     */
    private static final Map<ResourceKey<Level>, Long2IntOpenHashMap> CLIENT = new ConcurrentHashMap<>();
    // The clients' per respirator copies of the areas, kept apart so a respirator resending its air only ever ungives
    // the areas it gave itself.
    private static final Map<ResourceKey<Level>, Map<BlockPos, long[]>> CLIENT_AREAS = new ConcurrentHashMap<>();

    private Respirators() {
    }

    /**
     * Both breathable and near go through this, so a query reads the counts of its own side.
     */
    private static Map<ResourceKey<Level>, Long2IntOpenHashMap> side(Level level) {
        return level.f_46443_ ? CLIENT : SERVER;
    }

    public static boolean near(Level level, Vec3 at) {
        return breathable(level, BlockPos.m_274446_(at));
    }

    public static boolean breathable(Level level, BlockPos pos) {
        Long2IntOpenHashMap counts = side(level).get(level.m_46472_());
        // A key is present only while its count is at least one, because release removes it as
        // soon as it would reach zero.
        return counts != null && counts.containsKey(pos.m_121878_());
    }

    // Server: a respirator claims the blocks of the area it gives.
    public static void cover(Level level, long pos) {
        // Example: two respirators covering the same block leave its count at 2, so one uncover
        // still keeps it breathable.
        SERVER.computeIfAbsent(level.m_46472_(), dimension -> new Long2IntOpenHashMap()).addTo(pos, 1);
    }

    public static void uncover(Level level, long pos) {
        // Uncovering in a dimension that was never covered does nothing.
        Long2IntOpenHashMap counts = SERVER.get(level.m_46472_());
        if (counts != null) {
            release(counts, pos);
        }
    }

    // Client: a respirator's copy of the area it gives, kept so resending it can ungive the old one first. Empty
    // blocks mean no air, and forget it.
    public static void setClientArea(ResourceKey<Level> dimension, BlockPos respirator, long[] blocks) {
        Map<BlockPos, long[]> areas =
                CLIENT_AREAS.computeIfAbsent(dimension, key -> new HashMap<>());
        Long2IntOpenHashMap counts =
                CLIENT.computeIfAbsent(dimension, key -> new Long2IntOpenHashMap());
        // Example: old area {a, b}, new {b, c}. First a drops from 1 and is removed, and b goes
        // from 1 to 0 and is removed. Then b and c are added back at 1 each.
        long[] old = blocks.length == 0 ? areas.remove(respirator) : areas.put(respirator.m_7949_(), blocks);
        if (old != null) {
            for (long pos : old) {
                release(counts, pos);
            }
        }
        for (long pos : blocks) {
            counts.addTo(pos, 1);
        }
    }

    // Client: the area a respirator last gave, or null if it has none.
    public static long[] clientArea(ResourceKey<Level> dimension, BlockPos respirator) {
        Map<BlockPos, long[]> areas = CLIENT_AREAS.get(dimension);
        return areas == null ? null : areas.get(respirator);
    }

    public static void clearClient() {
        // Only the client maps are cleared; the server counts are left as they are.
        CLIENT.clear();
        CLIENT_AREAS.clear();
    }

    private static void release(Long2IntOpenHashMap counts, long pos) {
        // addTo returns the count before the change. So 2 becomes 1 and stays, 1 becomes 0 and is
        // removed, and a missing block becomes -1 and is removed too, leaving no zero or negative
        // count behind.
        if (counts.addTo(pos, -1) <= 1) {
            counts.remove(pos);
        }
    }
}
