/*
 * Turns a floodlight's holder, origin, axis and angles into a Beam in two stages. prepare makes
 * the level reads that fix the start: when the holder is near a portal the light enters, it maps
 * origin, axis and distances into the far level; otherwise it pulls the origin back short of any
 * blocker between holder and origin. Either way it gathers the portals ahead, then returns a
 * Supplier whose cast fires RAYS rays, bins their reaches and fills the gaps. cast then collects
 * the touched sections and a padded box, asks FloodlightBeyond to continue any rays that crossed a
 * portal, and builds the depth map.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.lighting.BeamPortals;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Casts a floodlight beam: rays spread over the cone on a golden-angle spiral,
 * each walked until something stops it, recorded as the longest reach per bin
 * together with the blocks the rays passed and hit.
 */
final class FloodlightCast {
    /** Degrees the cast cone is widened beyond the beam's half angle. */
    static final double CAST_MARGIN = 4.0;

    /** How far short of the first blocking block between holder and origin the cast starts. */
    private static final double LENS_SHORT = 0.05;

    /** How far around the holder portals are looked for. */
    private static final double HOLDER_REACH = 4.0;

    /** Rays fired per cast. */
    private static final int RAYS = 700;

    private static final int LIGHT_SPREAD = 2;
    /** Angular stride between successive rays, the golden angle. */
    private static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));

    private FloodlightCast() {}

    /**
     * Makes the level reads that decide where the cast starts and returns the cast
     * itself. A holder near a portal it shines through casts from the far side.
     */
    static Supplier<FloodlightModel.Beam> prepare(
            ClientLevel level, Vec3 holder, Vec3 origin, Vec3 axis,
            double halfAngle, double lengthRadius, double rayReach, int litIndex, boolean spotOnly) {
        // Only the first nearby portal that gives an entry and has a destination level is used; a
        // portal with no destination falls through to the next one, and then to the plain cast.
        for (Portal portal : BeamPortals.near(level, holder, HOLDER_REACH)) {
            if (BeamPortals.entry(portal, holder, origin) != null) {
                ClientLevel far = BeamPortals.destination(portal);
                if (far != null) {
                    FloodlightModel.Through through = BeamPortals.through(level, portal, null);
                    double scale = BeamPortals.scale(portal);
                    Vec3 farOrigin = through.place().apply(origin);
                    Vec3 farAxis = through.direction().apply(axis).m_82541_();
                    FloodlightPortals.PortalsAhead ahead = FloodlightPortals.portalsAhead(
                            far, farOrigin, rayReach * scale, through);
                    // The supplier captures only values computed here; cast's depth map has 128
                    // rays per side only when the supplier is run off the render thread with fancy
                    // floodlights.
                    return () -> cast(far, farOrigin, farAxis, halfAngle, lengthRadius * scale,
                            rayReach * scale, litIndex, spotOnly, through, ahead);
                }
            }
        }
        Vec3 start = shortOfBlocks(level, holder, origin);
        FloodlightPortals.PortalsAhead ahead = FloodlightPortals.portalsAhead(level, start, rayReach, null);
        return () -> cast(level, start, axis, halfAngle, lengthRadius, rayReach, litIndex, spotOnly, null, ahead);
    }

    /**
     * The origin, or a point just short of the first block that stops the light
     * between holder and origin, so the cast does not start inside a block.
     */
    private static Vec3 shortOfBlocks(ClientLevel level, Vec3 holder, Vec3 origin) {
        double met = BeamBlockers.firstHit(level, holder, origin);
        if (met < 0) {
            return origin;
        }
        Vec3 way = origin.m_82546_(holder);
        // met is a distance from holder, so the start sits LENS_SHORT before it on the way to
        // origin and never behind holder: with a block met at 1.5, the start is 1.45 from holder.
        return holder.m_82549_(way.m_82490_(Math.max(0, met - LENS_SHORT) / way.m_82553_()));
    }

    private static FloodlightModel.Beam cast(
            ClientLevel level, Vec3 origin, Vec3 axis, double halfAngle,
            double lengthRadius, double rayReach, int litIndex, boolean spotOnly,
            @Nullable FloodlightModel.Through through, FloodlightPortals.PortalsAhead ahead) {
        // The cross with up vanishes on a vertical axis; fall back to X there.
        Vec3 across = axis.m_82537_(new Vec3(0, 1, 0));
        if (across.m_82556_() < 1.0e-4) {
            across = new Vec3(1, 0, 0);
        }
        across = across.m_82541_();
        Vec3 up = across.m_82537_(axis).m_82541_();
        // halfTan, the beam's own spread, is stored in the Beam; rays and the depth map are fired
        // over innerTan, which is CAST_MARGIN degrees wider.
        double halfTan = Math.tan(Math.toRadians(halfAngle));
        double innerTan = Math.tan(Math.toRadians(halfAngle + CAST_MARGIN));
        // reaches start at -1 so fillGaps can tell the bins no ray landed in.
        int size = 24;

        float[] reaches = new float[size * size];
        Arrays.fill(reaches, -1f);
        LongSet lit = new LongOpenHashSet();
        LongSet casters = new LongOpenHashSet();
        LongSet shown = new LongOpenHashSet();
        LongSet surfaces = new LongOpenHashSet();

        // The walker fills these four sets as rays pass; shown is used only to collect sections,
        // and the other three go into the Beam.
        FloodlightWalker walker = new FloodlightWalker(level, lit, casters, shown, surfaces, ahead.near(), true);
        // Rays that crossed a portal, continued on its far side.
        List<FloodlightBeyond.Crossing> beyond = new ArrayList<>();
        for (int index = 0; index < RAYS; index++) {
            // √i radii on the golden-angle stride spread the rays evenly over the disc.
            double fraction = Math.sqrt((index + 0.5) / RAYS);
            // Starting from index + 0.5 keeps the first ray off the exact centre and the last just
            // inside the rim: index 0 gets fraction √(0.5/700) ≈ 0.027.
            double angle = index * GOLDEN_ANGLE;
            double u = Math.cos(angle) * fraction;
            double v = Math.sin(angle) * fraction;
            // u and v lie within the unit disc, and scaling them by innerTan makes the outermost
            // rays lean innerTan off the axis.
            Vec3 dir = axis.m_82549_(across.m_82490_(u * innerTan))
                    .m_82549_(up.m_82490_(v * innerTan)).m_82541_();
            float reach = (float) walker.reach(origin, dir, rayReach);
            int bin = FloodlightModel.bin(u, v);
            reaches[bin] = Math.max(reaches[bin], reach);
            // crossed is read right after each walk, so it belongs to this ray; the ray's reach is
            // stored as along, which FloodlightBeyond treats as distance already travelled.
            if (walker.crossed != null) {
                beyond.add(new FloodlightBeyond.Crossing(walker.crossed, walker.crossedAt,
                        walker.crossedRay, reach, bin));
            }
        }
        fillGaps(reaches, size);

        LongSet sections = new LongOpenHashSet();
        addSections(shown, sections);
        // The box is seeded with the origin's block, so it exists even when no ray touched a
        // block.
        BoundingBox cullPad = around(lit, casters, BlockPos.m_274446_(origin));
        // The continuation through a portal; null when no ray crossed one.
        FloodlightModel.Beam overflow = FloodlightBeyond.beyond(
                beyond, ahead, origin, axis, halfTan, lengthRadius, rayReach, litIndex);
        // The depth map gets its own walker with null sets, so its walks add nothing to the Beam's
        // block sets.
        LensDepth lensDepth = FloodlightLensDepth.lensDepth(origin, axis, across, up, innerTan, rayReach,
                new FloodlightWalker(level, null, null, null, null, ahead.near(), true), null);

        return new FloodlightModel.Beam(level, origin, axis, across, up, halfTan, lengthRadius, reaches,
                rayReach, lit, casters, surfaces, cullPad, lensDepth, sections, litIndex, spotOnly, overflow, through);
    }

    /** The box around the start and all passed and hit blocks, padded by one block. */
    static BoundingBox around(LongSet lit, LongSet casters, BlockPos heads) {
        // Min and max start at the given block, so empty sets still give a 3 × 3 × 3 box around it
        // once padded.
        int[] box = {heads.m_123341_(), heads.m_123342_(), heads.m_123343_(),
                heads.m_123341_(), heads.m_123342_(), heads.m_123343_()};
        for (LongSet blocks : List.of(lit, casters)) {
            LongIterator each = blocks.iterator();
            while (each.hasNext()) {
                long block = each.nextLong();
                int x = BlockPos.m_121983_(block);
                int y = BlockPos.m_122008_(block);
                int z = BlockPos.m_122015_(block);
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.min(box[2], z);
                box[3] = Math.max(box[3], x);
                box[4] = Math.max(box[4], y);
                box[5] = Math.max(box[5], z);
            }
        }
        return new BoundingBox(box[0] - 1, box[1] - 1, box[2] - 1, box[3] + 1, box[4] + 1, box[5] + 1);
    }

    /** Adds every section within two blocks of any of the blocks. */
    private static void addSections(LongSet blocks, LongSet out) {
        LongIterator each = blocks.iterator();
        while (each.hasNext()) {
            long block = each.nextLong();
            int x = BlockPos.m_121983_(block);
            int y = BlockPos.m_122008_(block);
            int z = BlockPos.m_122015_(block);
            // x - 2 >> 4 parses as (x - 2) >> 4, a shift that floors, so negative coordinates land
            // in the right section: x = -1 spans sections -1 to 0.
            for (int sx = x - 2 >> 4; sx <= x + 2 >> 4; sx++) {
                for (int sy = y - 2 >> 4; sy <= y + 2 >> 4; sy++) {
                    for (int sz = z - 2 >> 4; sz <= z + 2 >> 4; sz++) {
                        out.add(SectionPos.m_123209_(sx, sy, sz));
                    }
                }
            }
        }
    }

    /**
     * Fills each bin no ray reached with the shortest reach among its eight
     * neighbours, or 0 when none of them was reached either.
     */
    static void fillGaps(float[] reaches, int size) {
        // Neighbours are read from the copy, so bins filled in this pass never feed others; a bin
        // with no reached neighbour becomes 0.
        float[] lit = reaches.clone();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (lit[x * size + y] >= 0) {
                    continue;
                }
                float best = Float.MAX_VALUE;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx < 0 || ny < 0 || nx >= size || ny >= size) {
                            continue;
                        }
                        float there = lit[nx * size + ny];
                        if (there >= 0) {
                            best = Math.min(best, there);
                        }
                    }
                }
                // An unreached bin whose reached neighbours hold 12 and 7 gets 7.
                reaches[x * size + y] = best == Float.MAX_VALUE ? 0 : best;
            }
        }
    }
}
