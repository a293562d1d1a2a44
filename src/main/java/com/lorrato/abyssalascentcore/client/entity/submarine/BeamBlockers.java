/*
 * Measures how far a beam travels from one point toward another before a block cuts it off;
 * FloodlightCast uses it to start a cast short of blocks. firstHit steps cell by cell along the
 * segment, keeping the ray distance at which it enters and leaves each cell. For each cell it
 * calls hit, which asks canStop first and then, depending on FloodlightModel.fancy, either returns
 * the entry distance or tests the block's shape between entry and exit. No state is kept between
 * calls.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.Tags;

/**
 * Finds how far along a ray the first block that stops a floodlight beam stands.
 * {@link #firstHit} walks the ray a whole block at a time and asks each block two
 * questions: may it stop the light at all, and where in it does the ray strike.
 * Air, water, blocks that don't block motion and glass let the light through.
 *
 * <p>When {@link FloodlightModel#fancy} the ray is tested against the block's
 * shape; otherwise every stopping block stops the ray where the ray enters it.
 */
public final class BeamBlockers {
    /** {@link #firstHit}'s result when nothing stopped the ray. */
    public static final double MISSED = -1.0;

    /** How far past a cell's exit the shape test reaches, so a hit on its far face still counts. */
    private static final double PAST_EDGE = 1.0e-4;

    private BeamBlockers() {}

    /**
     * The first line rejects its three cases before the two tag lookups run; any state that passes
     * all five tests may stop the beam.
     */
    static boolean canStop(BlockState state) {
        if (state.m_60795_() || state.m_60713_(Blocks.f_49990_) || !state.m_280555_()) {
            return false;
        }
        return !state.m_204336_(Tags.Blocks.GLASS) && !state.m_204336_(Tags.Blocks.GLASS_PANES);
    }

    /**
     * How far along the ray from {@code from} to {@code to} the beam meets a block
     * that stops it, or {@link #MISSED} when nothing does.
     */
    public static double firstHit(BlockGetter level, Vec3 from, Vec3 to) {
        Vec3 span = to.m_82546_(from);
        double length = span.m_82553_();
        // A segment shorter than a millionth of a block has no usable direction, so it reports
        // MISSED instead of dividing by a near-zero length.
        if (length < 1.0e-6) {
            return MISSED;
        }
        Vec3 dir = span.m_82490_(1.0 / length);
        // The walk starts in the cell that holds from, found by flooring each coordinate, so x =
        // -0.5 begins in cell -1.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.m_14107_(from.f_82479_), Mth.m_14107_(from.f_82480_), Mth.m_14107_(from.f_82481_));
        // A zero component still gets step -1, but its next crossing stays infinite below, so that
        // axis is never stepped.
        int stepX = dir.f_82479_ > 0 ? 1 : -1;
        int stepY = dir.f_82480_ > 0 ? 1 : -1;
        int stepZ = dir.f_82481_ > 0 ? 1 : -1;
        // delta is the ray distance between two face crossings on one axis; a component of 0.5
        // gives 2 units of ray per block on that axis.
        double deltaX = dir.f_82479_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.f_82479_);
        double deltaY = dir.f_82480_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.f_82480_);
        double deltaZ = dir.f_82481_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.f_82481_);
        // next is the ray distance to the first face crossed on each axis: from x = 3.25 moving +x
        // with deltaX 2 gives (4 - 3.25) * 2 = 1.5.
        double nextX = dir.f_82479_ == 0 ? Double.POSITIVE_INFINITY
                : (stepX > 0 ? pos.m_123341_() + 1 - from.f_82479_ : from.f_82479_ - pos.m_123341_()) * deltaX;
        double nextY = dir.f_82480_ == 0 ? Double.POSITIVE_INFINITY
                : (stepY > 0 ? pos.m_123342_() + 1 - from.f_82480_ : from.f_82480_ - pos.m_123342_()) * deltaY;
        double nextZ = dir.f_82481_ == 0 ? Double.POSITIVE_INFINITY
                : (stepZ > 0 ? pos.m_123343_() + 1 - from.f_82481_ : from.f_82481_ - pos.m_123343_()) * deltaZ;
        double enter = 0;
        // The loop stops once a cell starts past the segment's end, and each cell's exit is
        // clipped to length so the test never looks beyond to.
        while (enter <= length) {
            double exit = Math.min(nextX, Math.min(nextY, nextZ));
            BlockState state = level.m_8055_(pos);
            double hit = hit(state, level, pos, from, dir, enter, Math.min(exit, length));
            if (hit >= 0.0) {
                // A hit past the end, possible only through the PAST_EDGE overshoot, is clamped to
                // the segment length.
                return Math.min(hit, length);
            }
            // On ties X steps before Y and Y before Z; the tied axis steps on the next pass,
            // through a cell whose enter equals its exit.
            if (nextX == exit) {
                pos.m_122184_(stepX, 0, 0);
                nextX += deltaX;
            } else if (nextY == exit) {
                pos.m_122184_(0, stepY, 0);
                nextY += deltaY;
            } else {
                pos.m_122184_(0, 0, stepZ);
                nextZ += deltaZ;
            }
            enter = exit;
        }
        return MISSED;
    }

    /** The distance along the ray where this block stops it, or {@link #MISSED}. */
    static double hit(BlockState state, BlockGetter level, BlockPos pos,
                      Vec3 from, Vec3 dir, double enter, double exit) {
        if (!canStop(state)) {
            return MISSED;
        }
        // In plain mode every stopping block counts from its entry distance, and the shape is
        // never fetched.
        if (!FloodlightModel.fancy()) {
            return enter;
        }
        VoxelShape shape = state.m_60808_(level, pos);
        if (shape.m_83281_()) {
            return MISSED;
        }
        if (Block.m_49916_(shape)) {
            // A full cube stops the ray where it enters the cell.
            return enter;
        }
        // The shape is tested only on the piece of ray inside this cell, from the entry point to
        // just past the exit; the struck point's distance from the entry point is added to enter
        // to give a distance from from.
        Vec3 in = from.m_82549_(dir.m_82490_(enter));
        Vec3 out = from.m_82549_(dir.m_82490_(exit + PAST_EDGE));
        BlockHitResult struck = shape.m_83220_(in, out, pos);
        return struck == null ? MISSED : enter + struck.m_82450_().m_82554_(in);
    }
}
