/*
 * Records when conduits were last seen, keyed first by dimension and then by block position for
 * built frames or by holder UUID for carried ones. Each side has its own maps: the level's client
 * flag decides which set a call reads and writes. Callers keep entries alive by calling mark or
 * carry every tick. Distance queries scan the entries for the level's dimension, drop any stamp
 * more than STALE ticks from the current game time, and return the nearest remaining distance.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks active conduits per dimension, on each side. Built frames are marked by
 * position, carried ones by holder; both expire when not refreshed within
 * {@code STALE} ticks. "Near a conduit" combines both, with carried conduits
 * reaching a shorter distance.
 */
public final class AbyssConduits {
    private AbyssConduits() {}

    public static final TagKey<Block> FRAME = TagKey.m_203882_(Registries.f_256747_,
        new ResourceLocation("abyssal_ascent", "abyss_conduit_frame"));

    /** Reach of a built conduit, in blocks. */
    public static final int REACH = 100;

    /**
     * An entry stamped at tick 100 still counts at tick 120 and is removed at tick 121.
     */
    private static final long STALE = 20L;

    /** Reach of a carried conduit, in blocks. */
    public static final int CARRIED_REACH = 12;

    /**
     * Concurrent maps let a query remove stale entries through its iterator while other calls add
     * entries.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> SERVER = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Map<UUID, Carried>> SERVER_CARRIED = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Map<UUID, Carried>> CLIENT_CARRIED = new ConcurrentHashMap<>();

    private static Map<ResourceKey<Level>, Map<BlockPos, Long>> side(final Level level) {
        return level.f_46443_ ? CLIENT : SERVER;
    }

    private static Map<ResourceKey<Level>, Map<UUID, Carried>> carriedSide(final Level level) {
        return level.f_46443_ ? CLIENT_CARRIED : SERVER_CARRIED;
    }

    /** Records that the holder carries a conduit at its current position this tick. */
    public static void carry(final Entity holder) {
        final Level level = holder.m_9236_();
        // Each holder has a single entry, so a new carry replaces that holder's earlier position
        // and time.
        carriedSide(level).computeIfAbsent(level.m_46472_(), key -> new ConcurrentHashMap<>())
            .put(holder.m_20148_(), new Carried(holder.m_20182_(), level.m_46467_()));
    }

    private record Carried(Vec3 at, long time) {}

    /** Records that the conduit frame at this position is active this tick. */
    public static void mark(final Level level, final BlockPos pos) {
        // The immutable copy keeps a mutable position passed by a caller from changing the stored
        // key later.
        side(level).computeIfAbsent(level.m_46472_(), key -> new ConcurrentHashMap<>())
            .put(pos.m_7949_(), level.m_46467_());
    }

    /** Distance to the nearest conduit, with carried distances scaled by the reach
     * ratio so both compare against {@link #REACH}. */
    public static double distance(final Level level, final Vec3 at) {
        // A carried conduit 6 blocks away scales to 6 × 100 / 12 = 50, which is within REACH. At
        // 12 blocks it scales to exactly 100, and at 13 blocks to about 108, which is out of
        // reach. An infinite carried distance stays infinite.
        return Math.min(builtDistance(level, at), carriedDistance(level, at) * REACH / (double) CARRIED_REACH);
    }

    private static double carriedDistance(final Level level, final Vec3 at) {
        final Map<UUID, Carried> here = carriedSide(level).get(level.m_46472_());
        if (here == null || here.isEmpty()) {
            return Double.POSITIVE_INFINITY;
        }
        final long now = level.m_46467_();
        double nearest = Double.MAX_VALUE;
        Iterator<Map.Entry<UUID, Carried>> it = here.entrySet().iterator();
        while (it.hasNext()) {
            Carried one = it.next().getValue();
            // Taking the absolute difference means a stamp far ahead of the current time also
            // counts as stale.
            if (Math.abs(now - one.time()) > STALE) {
                it.remove();
            } else {
                // The loop compares squared distances and takes the square root only once, after
                // the nearest is found.
                nearest = Math.min(nearest, one.at().m_82557_(at));
            }
        }
        // If no fresh entry remains, the MAX_VALUE sentinel becomes infinity, so every reach check
        // fails.
        return nearest == Double.MAX_VALUE ? Double.POSITIVE_INFINITY : Math.sqrt(nearest);
    }

    private static double builtDistance(final Level level, final Vec3 at) {
        final Map<BlockPos, Long> here = side(level).get(level.m_46472_());
        if (here == null || here.isEmpty()) {
            return Double.POSITIVE_INFINITY;
        }
        final long now = level.m_46467_();
        double nearest = Double.MAX_VALUE;
        Iterator<Map.Entry<BlockPos, Long>> it = here.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Long> one = it.next();
            if (Math.abs(now - one.getValue()) > STALE) {
                it.remove();
                continue;
            }
            // Distance is measured from the centre of the marked block.
            nearest = Math.min(nearest, Vec3.m_82512_(one.getKey()).m_82557_(at));
        }
        return nearest == Double.MAX_VALUE ? Double.POSITIVE_INFINITY : Math.sqrt(nearest);
    }

    /** Whether the frame at this position was marked recently. */
    public static boolean activeAt(final Level level, final BlockPos pos) {
        final Map<BlockPos, Long> here = side(level).get(level.m_46472_());
        final Long last = here == null ? null : here.get(pos);
        // Unlike the distance queries, this check reads the stamp without removing stale entries.
        return last != null && Math.abs(level.m_46467_() - last) <= STALE;
    }

    public static boolean near(final Level level, final Vec3 at) {
        return distance(level, at) <= REACH;
    }

    /** Considers only built conduits, never carried ones. */
    public static boolean nearBuilt(final Level level, final Vec3 at) {
        return builtDistance(level, at) <= REACH;
    }

    /** Forgets all client-side conduits. */
    public static void clearClient() {
        // Server-side maps are left untouched.
        CLIENT.clear();
        CLIENT_CARRIED.clear();
    }
}
