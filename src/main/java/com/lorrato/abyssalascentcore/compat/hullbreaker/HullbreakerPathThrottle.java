/*
 * Decides whether a hullbreaker that still has a path may skip a repath request. It keeps the old
 * path when the target is more than 16 blocks away, has shifted no more than 2 blocks since the
 * last path, and fewer ticks have passed since pathedAt than a gap that grows with distance.
 * Callers check applies first and track pathedAt and the last target position themselves.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

/**
 * Lets a hullbreaker keep its current path instead of repathing while its target is
 * far away and has barely moved.
 */
public final class HullbreakerPathThrottle {
    private static final double NEAR = 16.0;
    private static final double SAME_PLACE = 4.0; // 2 blocks
    private static final int MIN_GAP = 10;

    /** Extra ticks between repaths grow with distance, up to MAX_GAP. */
    private static final double GAP_PER_BLOCK = 4.0;
    private static final int MAX_GAP = 40;

    private HullbreakerPathThrottle() {}

    /**
     * Whether throttling is in play at all.
     */
    public static boolean applies(Mob mob) {
        return !mob.m_9236_().f_46443_ && HullbreakerSize.is(mob);
    }

    public static boolean keep(Mob mob, PathNavigation nav, long now, long pathedAt,
                               double tx, double ty, double tz, double lastX, double lastY, double lastZ) {
        // When m_26571_ is true there is no path to keep, so a new one is always allowed.
        if (nav.m_26571_()) return false;
        double dist = Math.sqrt(mob.m_20275_(tx, ty, tz));
        if (dist <= NEAR) return false;
        double dx = tx - lastX, dy = ty - lastY, dz = tz - lastZ;
        if (dx * dx + dy * dy + dz * dz > SAME_PLACE) return false;
        // For example, at 60 blocks the gap is min(40, 10 + 15) = 25 ticks, and at 200 blocks 10 +
        // 50 is capped to 40.
        int gap = Math.min(MAX_GAP, MIN_GAP + (int) (dist / GAP_PER_BLOCK));
        return pathedAt != Long.MIN_VALUE && now - pathedAt < gap;
    }
}
