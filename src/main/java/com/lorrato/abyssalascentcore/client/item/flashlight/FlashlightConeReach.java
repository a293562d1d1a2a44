/*
 * Decides, for each of SEGMENTS side lines around a beam, how far along it the light may go.
 * inWater marches each side out from the tip until it leaves water and refines the surface by
 * halving. stopAtBlocks then clips each side at its first solid block and limits each side by its
 * neighbours. Limits are multiples of the side line, and the mesh places corners with the same
 * multiple along the axis. basis and sideLine are shared with FlashlightConeMesh so segment
 * indices match on both sides.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Where a beam must stop - each side of it measured against the water and against blocks -
 * kept apart from the vertices built along it.
 */
public final class FlashlightConeReach {

    /** Coarse step, in blocks, when marching a side out to the water's surface. */
    private static final double WATER_STEP = 0.6;
    /** Surface refinement steps after the coarse march. */
    private static final int WATER_REFINE = 3;

    private FlashlightConeReach() {
    }

    /**
     * How far out along its axis each side of the cone stays in water, or {@code null} if the
     * tip is out of water or no side stays in it further than 0.2.
     */
    static double[] inWater(ClientLevel level, Vec3 tip, Vec3 axis, double length, double tanHalf) {
        if (!water(level, tip)) {
            return null;
        }
        Vec3[] basis = basis(axis);
        double[] limits = new double[FlashlightCone.SEGMENTS];
        boolean any = false;
        for (int segment = 0; segment < FlashlightCone.SEGMENTS; segment++) {
            Vec3 line = sideLine(axis, basis, segment, tanHalf);
            // March WATER_STEP world units, expressed as a fraction of the side's line.
            double step = WATER_STEP / line.m_82553_();
            double along = 0;
            // The sample is clamped to length, but along itself may pass length by up to one step;
            // the min below caps it.
            while (along < length && water(level, tip.m_82549_(line.m_82490_(Math.min(length, along + step))))) {
                along += step;
            }
            // The first miss is past the surface: refine down to it.
            if (along < length) {
                // Three halvings leave the surface found to within step / 8, about 0.07 of the
                // line.
                for (int refine = 0; refine < WATER_REFINE; refine++) {
                    step *= 0.5;
                    if (water(level, tip.m_82549_(line.m_82490_(Math.min(length, along + step))))) {
                        along += step;
                    }
                }
            }
            limits[segment] = Math.min(length, along);
            // A side reaching only 0.2 or less does not count, so a cone whose every side is that
            // short falls back to air.
            any |= limits[segment] > 0.2;
        }
        return any ? limits : null;
    }

    /**
     * Cuts each side back to the first block it hits, then lets no side reach further than its
     * four neighbours on either hand allow, by 0.75 per step between them.
     */
    static void stopAtBlocks(ClientLevel level, Entity source, Vec3 tip, Vec3 axis, double tanHalf, double[] limits) {
        Vec3[] basis = basis(axis);
        for (int segment = 0; segment < FlashlightCone.SEGMENTS; segment++) {
            // Sides with no reach are skipped, and get no ray cast.
            if (limits[segment] <= 0) {
                continue;
            }
            Vec3 line = sideLine(axis, basis, segment, tanHalf);
            Vec3 end = tip.m_82549_(line.m_82490_(limits[segment]));
            var hit = level.m_45547_(new net.minecraft.world.level.ClipContext(tip, end,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, source));
            if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
                // Dividing the hit distance by the line length converts it into the same multiple
                // as the limit: a hit 2.128 blocks out on a 1.064 line becomes 2.
                limits[segment] = Math.min(limits[segment], hit.m_82450_().m_82554_(tip) / line.m_82553_());
            }
        }
        // Spread the cuts sideways, so a side standing open beside a stopped one cannot leave a
        // gash in the light.
        double[] was = limits.clone();
        // Reads from the copy, so each side is bounded by its neighbours' values before smoothing,
        // not after. A side cut to 1 holds the side two steps away to 1 + 2 × 0.75 = 2.5, and four
        // steps away to 4.
        for (int segment = 0; segment < FlashlightCone.SEGMENTS; segment++) {
            double limit = was[segment];
            for (int off = 1; off <= 4; off++) {
                limit = Math.min(limit, was[(segment + off) % FlashlightCone.SEGMENTS] + off * SPREAD_STEP);
                limit = Math.min(limit, was[(segment - off + FlashlightCone.SEGMENTS) % FlashlightCone.SEGMENTS] + off * SPREAD_STEP);
            }
            limits[segment] = limit;
        }
    }

    /**
     * across is the axis crossed with world up. For a near-vertical axis that product is almost
     * zero (squared length under 1e-4), so the x axis is used instead. The second vector, across ×
     * axis, is perpendicular to both.
     */
    static Vec3[] basis(Vec3 axis) {
        Vec3 across = axis.m_82537_(new Vec3(0, 1, 0));
        if (across.m_82556_() < 1.0e-4) {
            across = new Vec3(1, 0, 0);
        }
        across = across.m_82541_();
        return new Vec3[]{across, across.m_82537_(axis).m_82541_()};
    }

    /**
     * The axis plus tanHalf in the side's direction, so the side line leans out at the cone's
     * half-angle.
     */
    private static Vec3 sideLine(Vec3 axis, Vec3[] basis, int segment, double tanHalf) {
        double turn = 2 * Math.PI * segment / FlashlightCone.SEGMENTS;
        return axis.m_82549_(basis[0].m_82490_(Math.cos(turn) * tanHalf))
                .m_82549_(basis[1].m_82490_(Math.sin(turn) * tanHalf));
    }

    private static boolean water(ClientLevel level, Vec3 point) {
        BlockPos pos = BlockPos.m_274446_(point);
        FluidState fluid = level.m_6425_(pos);
        // True only for a water-tagged fluid, with the point at or below the block's base y plus
        // the fluid's height value there, so the top of a partly filled block counts as out of
        // water.
        return fluid.m_205070_(FluidTags.f_13131_) && point.f_82480_ <= pos.m_123342_() + fluid.m_76155_(level, pos);
    }

    /** How much further, per step between them, a side may reach than its neighbour. */
    private static final double SPREAD_STEP = 0.75;

}
