/*
 * Gives the beam two helpers that keep no state of their own. turnTowards moves an angle toward a
 * goal by a bounded step per call. destroyAlongPath samples points from the laser entity's
 * position toward a given end point and breaks at most one block per call.
 */
package com.lorrato.abyssalascentcore.compat.cataclysm.harbinger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Harbinger's beam: turns towards its target at a limited rate and breaks blocks along its path.
 */
public final class HarbingerLaser {

    // Largest turn per call, in degrees.
    private static final float MAX_TURN_DEGREES = 1.4F;
    private static final int DESTROY_EVERY = 4; // ticks between blocks broken by the beam
    private static final double STEP = 0.5; // sampling distance along the beam, in blocks

    private HarbingerLaser() {}

    /** Turn {@code current} toward {@code target} (both in radians) by at most {@link #MAX_TURN_DEGREES}. */
    public static float turnTowards(float current, float target) {
        // The cap is 1.4 degrees in radians, about 0.0244. A gap of 0.1 rad therefore closes by
        // 0.0244 per call, while a gap of 0.01 rad closes in a single call.
        float cap = MAX_TURN_DEGREES * 0.017453292F;
        // The gap is taken in degrees, passed through Mth.m_14177_, and turned back into radians
        // before it is bounded to ±cap.
        float diff = Mth.m_14177_((target - current) * 57.295776F) * 0.017453292F;
        return current + Mth.m_14036_(diff, -cap, cap);
    }

    /**
     * Breaks the first breakable block along the beam's path, every {@link #DESTROY_EVERY} ticks and only
     * while {@code mobGriefing} is on.
     */
    public static void destroyAlongPath(Entity laser, double endX, double endY, double endZ) {
        if (!(laser.m_9236_() instanceof ServerLevel level)) return;
        if (laser.f_19797_ % DESTROY_EVERY != 0) return;
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return;

        double dx = endX - laser.m_20185_();
        double dy = endY - laser.m_20186_();
        double dz = endZ - laser.m_20189_();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Sampling starts at distance 1, so a beam shorter than one block has nothing to sample.
        if (length < 1) return;

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Walks outward from one block past the beam's origin
        for (double s = 1; s <= length; s += STEP) {
            // This is the point at distance s along the unit direction. For a length of 3.2, the
            // samples fall at 1, 1.5, 2, 2.5 and 3.
            at.m_122169_(laser.m_20185_() + dx * s / length,
                    laser.m_20186_() + dy * s / length,
                    laser.m_20189_() + dz * s / length);
            BlockState state = level.m_8055_(at);
            // Breaks without drops; unbreakable blocks are skipped.
            if (!state.m_60795_() && state.m_60800_(level, at) >= 0) {
                level.m_46961_(at, false);
                // Returning here limits the beam to one broken block per call, always the
                // breakable block nearest the origin.
                return;
            }
        }
    }
}
