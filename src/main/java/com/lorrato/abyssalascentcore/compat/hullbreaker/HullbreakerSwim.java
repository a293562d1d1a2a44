/*
 * Turns a point into a navigation order for the hullbreaker. First, if a block collider lies
 * within CLEARANCE below the point, the point is raised to CLEARANCE above it. swimAway builds a
 * point 24 blocks directly away from the threat and sends it through moveTo at speed 1.6, and
 * guarding multiplies any speed by 1.4.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Swim orders for the hullbreaker, kept clear of the sea floor.
 */
final class HullbreakerSwim {
    /** Height kept above the floor under a destination. */
    private static final double CLEARANCE = 5.0;

    static void moveTo(Mob mob, Vec3 target, double speed, boolean guarding) {
        Vec3 there = lifted(mob, target);

        // For example, swimAway while guarding gives 1.6 × 1.4 = 2.24.
        mob.m_21573_().m_26519_(there.f_82479_, there.f_82480_, there.f_82481_, guarding ? speed * BEAM_RATE : speed);
    }

    private static Vec3 lifted(Mob mob, Vec3 target) {
        HitResult up = mob.m_9236_().m_45547_(new ClipContext(
                target, target.m_82520_(0, -CLEARANCE, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
        // With no block within 5 blocks below, the target is used unchanged.
        if (up.m_6662_() == HitResult.Type.MISS) return target;
        // For example, a target at y 40 with the floor hit at y 37.2 moves to y 42.2. Only the
        // height changes.
        return new Vec3(target.f_82479_, up.m_82450_().f_82480_ + CLEARANCE, target.f_82481_);
    }

    private static final double BEAM_RATE = 1.4;

    /**
     * Swims straight away from the threat, or backward if standing on top of it.
     */
    static void swimAway(Mob mob, Entity threat, boolean guarding) {
        Vec3 away = mob.m_20182_().m_82546_(threat.m_20182_());
        // When away is almost zero, normalising it gives no usable direction, so the reversed
        // facing vector is used instead.
        if (away.m_82556_() < 1.0E-4) away = mob.m_20154_().m_82548_();
        Vec3 from = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(THREAT_FLEE));
        moveTo(mob, from, THREAT_RATE, guarding);
    }

    private static final double THREAT_FLEE = 24;
    private static final double THREAT_RATE = 1.6;
}
