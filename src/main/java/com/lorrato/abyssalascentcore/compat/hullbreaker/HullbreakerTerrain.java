/*
 * For a mob for which m_20069_ holds, this checks every fourth tick whether a block collider lies
 * within 3 blocks below the bottom or above the top of its box. The answers are cached in two
 * fields between checks. Each call then adds 0.015 to vertical motion away from whichever side
 * alone is near, and does nothing while the current target is within 14 blocks.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Nudges a swimming hullbreaker away from a nearby floor or roof.
 */
final class HullbreakerTerrain {
    private static final double CLEARANCE_LOOK = 3.0;
    private static final double CLEARANCE_PUSH = 0.015;

    private final Mob mob;
    private boolean floorNear;
    private boolean roofNear;

    HullbreakerTerrain(Mob mob) {
        this.mob = mob;
    }

    /**
     * Rechecks floor and roof every four ticks, and pushes away from whichever one is near
     * unless a target is within 14 blocks.
     */
    void clearOfTerrain() {
        if (!mob.m_20069_()) return;

        // Both traces start at the mob's own x and z and run straight down or up, so rock under
        // only one edge of the box is not detected.
        if (mob.f_19797_ % 4 == 0) {
            AABB box = mob.m_20191_();
            double px = mob.m_20185_();
            double pz = mob.m_20189_();
            floorNear = rockWithin(new Vec3(px, box.f_82289_, pz), -CLEARANCE_LOOK);
            roofNear = rockWithin(new Vec3(px, box.f_82292_, pz), CLEARANCE_LOOK);
        }

        LivingEntity target = mob.m_5448_();
        // 196 is 14 squared, matching the squared distance from m_20280_.
        if (target != null && mob.m_20280_(target) < 196) return;

        // The cached flags can be up to three ticks old, so the push may carry on briefly after
        // the rock is gone.
        if (floorNear && !roofNear) {
            mob.m_20256_(mob.m_20184_().m_82520_(0, CLEARANCE_PUSH, 0));
        } else if (roofNear && !floorNear) {
            mob.m_20256_(mob.m_20184_().m_82520_(0, -CLEARANCE_PUSH, 0));
        }
        // Pinned between both: no push.
    }

    private boolean rockWithin(Vec3 from, double reach) {
        HitResult hit = mob.m_9236_().m_45547_(new ClipContext(
                from, from.m_82520_(0, reach, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
        return hit.m_6662_() != HitResult.Type.MISS;
    }
}
