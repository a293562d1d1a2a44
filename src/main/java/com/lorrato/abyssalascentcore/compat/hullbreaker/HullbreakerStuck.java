/*
 * Each call to unstick compares the mob's position with where it was on the previous call. After
 * three calls in a row with m_26571_ false and less than 0.4 blocks moved, it stops navigation and
 * nudges the mob. Each instance serves one mob and keeps its last position and count between
 * calls.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Detects a hullbreaker that keeps navigating without moving and frees it.
 */
final class HullbreakerStuck {
    /** Consecutive checks without progress before the mob is freed. */
    private static final int STUCK_CHECKS = 3;

    private final Mob mob;
    /**
     * The position starts at the origin, so the first call measures movement from there.
     */
    private Vec3 lastPlace = Vec3.f_82478_;

    private int stuckFor;

    HullbreakerStuck(Mob mob) {
        this.mob = mob;
    }

    void unstick() {
        double moved = mob.m_20182_().m_82554_(lastPlace);
        lastPlace = mob.m_20182_();
        // Any call with m_26571_ true or with enough movement resets the count to 0.
        stuckFor = !mob.m_21573_().m_26571_() && moved < STUCK_MOVED ? stuckFor + 1 : 0;
        if (stuckFor < STUCK_CHECKS) return;

        // The count resets, so another nudge needs three more stalled checks.
        stuckFor = 0;

        mob.m_21573_().m_26573_();

        // Push up and backward, away from where it is facing.
        Vec3 nudge = mob.m_20184_().m_82520_(0.0, 0.3, 0.0)
                .m_82549_(mob.m_20154_().m_82548_().m_82490_(0.15));
        mob.m_20256_(nudge);
    }

    private static final double STUCK_MOVED = 0.4;
}
