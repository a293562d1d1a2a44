/*
 * Builds the second beam for a cast whose rays went through a portal. beyond picks the portal the
 * most rays crossed, looks up its Lead in the PortalsAhead the cast gathered, and maps the beam's
 * origin and axis through it. walkRays then continues every ray that crossed that portal from its
 * far-side point for the reach it had left. The gap-filled per-bin reaches, the block sets the
 * walker filled, a bounding box and a new depth map make up the returned Beam, built in the far
 * level with distances multiplied by the portal's scale.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Continues the rays of a cast that crossed a portal into the level on its far
 * side, as a second beam there.
 */
final class FloodlightBeyond {
    private FloodlightBeyond() {}

    /**
     * The beam on the far side of the portal most crossing rays took, or null when
     * no ray crossed or that portal has no lead.
     */
    @Nullable
    static FloodlightModel.Beam beyond(
            List<Crossing> crossings, FloodlightPortals.PortalsAhead ahead, Vec3 origin, Vec3 axis,
            double halfTan, double lengthRadius, double rayReach, int litIndex) {
        if (crossings.isEmpty()) {
            return null;
        }
        // One through stands for the cone's far side: the portal the most rays crossed.
        Portal portal = mostRaysPortal(crossings);
        // A portal absent from ahead.leads() yields no second beam, however many rays crossed it.
        FloodlightPortals.Lead lead = ahead.leads().get(portal);
        if (lead == null) {
            return null;
        }
        ClientLevel far = lead.far();
        FloodlightModel.Through through = lead.through();
        double scale = lead.scale();
        Vec3 farOrigin = through.place().apply(origin);
        Vec3 farAxis = through.direction().apply(axis).m_82541_();
        Vec3 right = acrossAxis(farAxis);
        Vec3 up = right.m_82537_(farAxis).m_82541_();
        // 24 per side, the same grid the near cast bins into, so a crossing's bin indexes the same
        // cell here; -1 marks bins no crossing ray reached until fillGaps fills them.
        int size = 24;
        float[] reaches = new float[size * size];
        Arrays.fill(reaches, -1f);
        LongSet boxes = new LongOpenHashSet();
        LongSet dimmers = new LongOpenHashSet();
        LongSet walls = new LongOpenHashSet();
        // The walker records into boxes, dimmers and walls, its fourth set is not kept, and it
        // gets an empty portal list where the near cast passes the nearby portals.
        FloodlightWalker walker = new FloodlightWalker(far, boxes, dimmers, new LongOpenHashSet(), walls, List.of(), true);
        BlockPos litAt = walkRays(reaches, crossings, portal, through, walker, scale, rayReach);
        FloodlightCast.fillGaps(reaches, size);
        BoundingBox bounds = FloodlightCast.around(boxes, dimmers, litAt);
        // The depth map is fired over the beam's half angle widened by CAST_MARGIN degrees, the
        // same widening the near cast uses: atan recovers the angle, the margin is added in
        // radians, and tan is taken again.
        double innerTan = Math.tan(Math.atan(halfTan) + Math.toRadians(FloodlightCast.CAST_MARGIN));
        LensDepth lens = FloodlightLensDepth.lensDepth(farOrigin, farAxis, right, up, innerTan, rayReach * scale,
                new FloodlightWalker(far, null, null, null, null, List.of(), true), through);
        // Reaches were measured in far-side units, so the length radius and ray reach are
        // multiplied by scale to match.
        return new FloodlightModel.Beam(far, farOrigin, farAxis, right, up, halfTan, lengthRadius * scale,
                reaches, rayReach * scale, boxes, dimmers, walls, bounds, lens, new LongOpenHashSet(),
                litIndex, true, null, through);
    }

    /**
     * Counts crossings per portal by identity; only a strictly larger count replaces best, so on a
     * tie the portal that reached that count first wins: A, B, B, A gives B.
     */
    private static Portal mostRaysPortal(List<Crossing> crossings) {
        Map<Portal, Integer> counts = new IdentityHashMap<>();
        Portal best = null;
        int bestCount = 0;
        for (Crossing crossing : crossings) {
            int count = counts.merge(crossing.portal(), 1, Integer::sum);
            if (count > bestCount) {
                bestCount = count;
                best = crossing.portal();
            }
        }
        return best;
    }

    /** A unit vector across the axis and world up, or X when the axis is vertical. */
    private static Vec3 acrossAxis(Vec3 axis) {
        Vec3 across = axis.m_82537_(new Vec3(0, 1, 0));
        if (across.m_82556_() < 1.0e-4) {
            across = new Vec3(1, 0, 0);
        }
        return across.m_82541_();
    }

    /**
     * Walks each ray that crossed this portal on from its far side; each bin keeps
     * the longest reach. Returns the block the first such ray starts in.
     */
    private static @Nullable BlockPos walkRays(
            float[] reaches, List<Crossing> crossings, Portal portal,
            FloodlightModel.Through through, FloodlightWalker walker, double scale, double rayReach) {
        BlockPos litAt = null;
        for (Crossing crossing : crossings) {
            if (crossing.portal() != portal) {
                continue;
            }
            // Each ray is mapped through the portal and started 0.001 past the crossing point, so
            // the walk does not begin on the portal plane itself.
            Vec3 dir = through.direction().apply(crossing.ray()).m_82541_();
            Vec3 start = through.place().apply(crossing.at()).m_82549_(dir.m_82490_(1e-3));
            // Since beyond picks the portal from these same crossings, at least one matches there
            // and litAt comes back non-null.
            if (litAt == null) {
                litAt = BlockPos.m_274446_(start);
            }
            // reached is the distance covered before the portal, in far units; the walk gets only
            // what is left of the scaled reach, floored at 0, and reached is added back. With
            // along 10, scale 2 and rayReach 30, reached is 20 and the walk gets up to 40.
            double reached = crossing.along() * scale;
            float gone = (float) (reached + walker.reach(
                    start, dir, Math.max(0, rayReach * scale - reached)));
            // Several rays can share a bin; the longest total wins.
            reaches[crossing.bin()] = Math.max(reaches[crossing.bin()], gone);
        }
        return litAt;
    }

    /** A ray that crossed a portal: where, in which direction, how far along, and its bin. */
    record Crossing(Portal portal, Vec3 at, Vec3 ray, double along, int bin) {}
}
