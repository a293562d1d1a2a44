/*
 * Computes the visible part of a quarry's indicator line for rendering, from the entity's synced
 * mode and line fields. segment picks the two ends, then clips them to the vertical band from
 * StackSpace.range by interpolating along the line, and cullingBox widens the entity's render
 * bounds to cover that clipped segment.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Where a quarry's indicator line runs. Extended mode draws from the quarry to its head part and is clipped only at
 * the stack's floor; the other drawn modes use the synced ends, shifted down by the line shift, and are clipped to the
 * stack's range both ways.
 */
public final class QuarryLine {

    private QuarryLine() {}

    /** {@code null} when the line should not be drawn right now. */
    public static Vec3[] segment(QuarrySmasherEntity quarry, float partialTick) {
        // The cast relies on QuarrySmasherEntity implementing QuarryMode.
        QuarryMode self = (QuarryMode) quarry;
        int mode = self.aacore$mode();
        if (mode == QuarryMode.NORMAL) {
            return null;
        }
        Vector3f top = self.aacore$lineTop();
        Vector3f bottom = self.aacore$lineBottom();
        // Both ends at the origin means no line has been set.
        if (top.lengthSquared() == 0 && bottom.lengthSquared() == 0) {
            return null;
        }
        double progress = self.aacore$lineShift();
        // In extended mode the ends follow the interpolated entity and head positions, raised by
        // 0.25 and 0.75; without a head part the end falls back to the shifted synced bottom.
        Vec3 start = mode == QuarryMode.EXTENDED ? quarry.m_20318_(partialTick).m_82520_(0, 0.25, 0) : new Vec3(top.x, top.y - progress, top.z);
        Vec3 end = mode == QuarryMode.EXTENDED && quarry.headPart != null ? quarry.headPart.m_20318_(partialTick).m_82520_(0, 0.75, 0) : new Vec3(bottom.x, bottom.y - progress, bottom.z);
        int[] band = StackSpace.range(quarry.m_9236_());
        double stop = mode == QuarryMode.EXTENDED ? Double.POSITIVE_INFINITY : band[1];
        double floor = band[0];
        double fall = start.f_82480_ - end.f_82480_;
        // The line must run downward; a flat or rising line has no fraction range to clip.
        if (fall <= 1.0E-4) {
            return null;
        }
        // from and to are the fractions from start to end where the line crosses the top and the
        // floor, clamped to 0..1. Example: start y 100, end y 20, top 90, floor 40 gives from
        // 0.125 and to 0.75, so the drawn part runs from y 90 down to y 40.
        double from = Math.max(0, Double.isInfinite(stop) ? 0 : (start.f_82480_ - stop) / fall);
        double to = Math.min(1, (start.f_82480_ - floor) / fall);
        // The whole line lies above the top or below the floor.
        if (from >= to) {
            return null;
        }
        return new Vec3[]{start.m_165921_(end, from), start.m_165921_(end, to)};
    }

    /**
     * The entity's box merged with its current line segment and padded, so the line is not culled with the entity.
     * Without a segment, the entity's box padded by one block.
     */
    public static AABB cullingBox(QuarrySmasherEntity quarry) {
        // Partial tick 1.0 uses the entities' current positions rather than in-between ones.
        Vec3[] line = segment(quarry, 1.0F);
        AABB box = quarry.m_20191_();
        return line == null ? box.m_82400_(1) : box.m_82367_(new AABB(line[0], line[1])).m_82400_(1.5);
    }
}
