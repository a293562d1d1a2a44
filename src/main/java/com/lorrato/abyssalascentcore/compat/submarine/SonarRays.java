/*
 * Computes sonar ray directions: count fixes how many rays a reach gets and ray turns an index
 * into a unit direction inside the cone, so the same look, index and count always give the same
 * direction.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import net.minecraft.world.phys.Vec3;

/**
 * Where sonar pulses go: a golden-angle spiral of rays about the look direction, filling a cone of
 * {@link #HALF_ANGLE} degrees.
 */
public final class SonarRays {
    private SonarRays() {}

    /** Rays at the base reach (64 blocks). */
    private static final int BASE_RAYS = 3400;
    public static final double HALF_ANGLE = 50;
    /**
     * The number of rays for a given reach: {@link #BASE_RAYS} up to 64 blocks, growing with the
     * square of the reach beyond that.
     */
    public static int count(double reach) {
        // Example: reach 128 gives f = 2 and 13600 rays; any reach up to 64 gives 3400.
        double f = Math.max(1.0, reach / 64.0);
        return (int) Math.round(BASE_RAYS * f * f);
    }
    /** The golden angle. Turning the azimuth by it from ray to ray spreads the rays evenly. */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));

    /**
     * The unit direction of ray {@code index} of {@code rays}, within {@link #HALF_ANGLE} of
     * {@code look}. The distance from the axis grows with the square root of the index, so the rays
     * cover the cone with even density.
     */
    public static Vec3 ray(Vec3 look, int index, int rays) {
        Vec3 u = look.m_82537_(new Vec3(0, 1, 0));
        if (u.m_82556_() < 1e-4) u = new Vec3(1, 0, 0); // looking straight up or down
        u = u.m_82541_();
        Vec3 v = u.m_82537_(look).m_82541_();
        // Example with 3400 rays: index 0 gets rim ≈ 0.0121 × 1.192 ≈ 0.0145, the last index ≈
        // 1.192, which is tan 50°.
        double rim = Math.sqrt((index + 0.5) / rays) * Math.tan(Math.toRadians(HALF_ANGLE));
        // Each ray turns by the golden angle from the one before.
        double angle = index * GOLDEN_ANGLE;
        return look.m_82549_(u.m_82490_(Math.cos(angle) * rim))
                .m_82549_(v.m_82490_(Math.sin(angle) * rim)).m_82541_();
    }
}
