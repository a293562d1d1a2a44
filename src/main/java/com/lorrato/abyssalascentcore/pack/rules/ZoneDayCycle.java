/*
 * Decides whether the Radmagstoric Zone is in daytime, using a day window that wraps past the end
 * of the 24000-tick cycle.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.world.level.Level;

/**
 * The Radmagstoric Zone's own time of day: it is day from tick 23460 of the
 * day clock until tick 12542, and night otherwise.
 */
public final class ZoneDayCycle {

    private static final long DAY_FROM = 23460L;
    private static final long DAY_UNTIL = 12542L;

    private ZoneDayCycle() {
    }

    /** Whether the level is the Radmagstoric Zone, which follows this cycle. */
    public static boolean followsClock(Level level) {
        return level.m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE);
    }

    /**
     * Whether it is day on the zone, computed from the world clock.
     */
    public static boolean isDay(Level level) {
        // floorMod keeps even negative values in 0..23999; e.g. 24500 becomes 500, which counts as
        // day, while 15000 is night.
        long time = Math.floorMod(level.m_46468_(), 24000L);
        return time >= DAY_FROM || time < DAY_UNTIL;
    }
}
