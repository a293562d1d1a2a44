/*
 * Computes a small nudge that spreads mobs of one type apart: each neighbour within 64 blocks adds
 * a vector pointing away from it, and the sum becomes a short, capped step.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

final class HullbreakerApart {

    private static final double APART = 64.0D;
    private static final double APART_PUSH = 0.012D;

    private HullbreakerApart() {
    }

    // Small push away from other mobs of the same type, stronger the closer they are.
    static Vec3 awayFromOthers(Mob mob) {
        Vec3 push = Vec3.f_82478_;
        for (Entity other : mob.m_9236_().m_6249_(mob, mob.m_20191_().m_82400_(APART),
                o -> o.m_6095_() == mob.m_6095_() && o.m_6084_())) {
            Vec3 away = mob.m_20182_().m_82546_(other.m_20182_());
            double distance = away.m_82553_();
            if (distance >= APART || distance < 0.001D) {
                continue;
            }
            // Each term has length 1 - d/64, so a neighbour 16 away adds 0.75, and with that one
            // neighbour alone the final step is 0.012 × 0.75 = 0.009.
            push = push.m_82549_(away.m_82490_((1.0D - distance / APART) / distance));
        }
        if (push.m_82556_() < 1.0E-6D) {
            return Vec3.f_82478_;
        }
        return push.m_82541_().m_82490_(APART_PUSH * Math.min(1.0D, push.m_82553_()));
    }
}
