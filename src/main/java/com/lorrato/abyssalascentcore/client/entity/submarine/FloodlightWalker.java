/*
 * Steps a ray through the block grid of one client level, one block per boundary crossing,
 * recording what it meets. reach seeds the grid state and finds the nearest portal entry on the
 * ray. It then walks until it passes max, level.m_151562_ is true for its row, a chunk is missing,
 * BeamBlockers stops it, or it comes just short of that portal. After a portal stop, crossed,
 * crossedAt and crossedRay tell the caller where to carry on. All walk state lives in fields, so a
 * walker serves one walk at a time.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Walks a ray block by block through loaded chunks, recording the blocks it
 * passes, hits, shows and the water surface, and stopping at blockers or at
 * the nearest portal it enters.
 */
final class FloodlightWalker {
    /** The walk stops this short of a portal entry. */
    private static final double AT_PORTAL = 1e-6;

    private final ClientLevel level;
    /**
     * The sets belong to the caller and are filled in place. hit or passed may be null to skip
     * that recording.
     */
    private final LongSet passed;
    private final LongSet hit;
    private final LongSet shown;
    private final LongSet surface;
    private final List<FloodlightPortals.Lead> portals;
    /** Whether the first block is tested for blockers too. */
    private final boolean testsFirst;
    /** The portal the last walk stopped at, or null; {@link #crossedAt} is where. */
    @Nullable
    Portal crossed;

    Vec3 crossedAt;
    Vec3 crossedRay;

    /** Distance along the ray to the nearest portal entry. */
    private double portalAlong;

    @Nullable
    private Portal portalAhead;

    private Vec3 portalAt;
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    /**
     * Starting at Integer.MIN_VALUE forces a load on the first block, since x >> 4 of an int never
     * reaches it. The cached chunk carries over between walks.
     */
    private int chunkX = Integer.MIN_VALUE;
    private int chunkZ = Integer.MIN_VALUE;
    private LevelChunk chunk;
    private int x;
    private int y;
    private int z;
    /**
     * step is ±1 per axis, delta is the ray distance to cross one block on that axis, and next is
     * the distance to that axis's next boundary.
     */
    private int stepX;
    private int stepY;
    private int stepZ;
    private double deltaX;
    private double deltaY;
    private double deltaZ;
    private double nextX;
    private double nextY;
    private double nextZ;

    FloodlightWalker(ClientLevel level, LongSet passed, LongSet hit, LongSet shown, LongSet surface,
                     List<FloodlightPortals.Lead> portals, boolean testsFirst) {
        this.level = level;
        this.passed = passed;
        this.hit = hit;
        this.shown = shown;
        this.surface = surface;
        this.portals = portals;
        this.testsFirst = testsFirst;
    }

    /** Finds the nearest portal the ray enters between {@code start} and {@code max}. */
    private void aimAtPortals(Vec3 from, Vec3 ray, double start, double max) {
        // Reset on each call. With no portal ahead, the infinity keeps the loop condition true
        // until another stop applies.
        portalAlong = Double.POSITIVE_INFINITY;
        portalAhead = null;
        if (portals.isEmpty() || max <= start) {
            return;
        }
        Vec3 to = from.m_82549_(ray.m_82490_(max - start));
        for (FloodlightPortals.Lead lead : portals) {
            Vec3 at = lead.entry(from, to);
            if (at == null) {
                continue;
            }
            // Entry distance is Euclidean from from, which matches the ray parameter when ray has
            // unit length. Strict less-than lets the earlier lead win a tie.
            double along = start + at.m_82554_(from);
            if (along < portalAlong) {
                portalAlong = along;
                portalAhead = lead.portal();
                portalAt = at;
            }
        }
    }

    /** Whether the block is drawn: not air, and water only at its top surface. */
    private boolean drawn(BlockState state, int x, int y, int z) {
        if (state.m_60795_()) {
            return false;
        }
        if (!state.m_60713_(Blocks.f_49990_)) {
            return true;
        }
        // A water block counts only when the block above it in the same chunk is not water. This
        // reuses cursor, overwriting the position set in reach.
        return !chunk.m_8055_(cursor.m_122178_(x, y + 1, z)).m_60713_(Blocks.f_49990_);
    }

    private static boolean wet(BlockState state) {
        // Tests the fluid state rather than the block, so any block whose fluid carries
        // FluidTags.f_13131_ counts.
        return state.m_60819_().m_205070_(FluidTags.f_13131_);
    }

    /** Sets up the grid traversal: step directions, per-axis spacing and first crossings. */
    private void setOff(Vec3 from, Vec3 ray) {
        stepX = ray.f_82479_ > 0 ? 1 : -1;
        stepY = ray.f_82480_ > 0 ? 1 : -1;
        stepZ = ray.f_82481_ > 0 ? 1 : -1;
        // A zero component gives infinity, so that axis is never stepped.
        deltaX = ray.f_82479_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / ray.f_82479_);
        deltaY = ray.f_82480_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / ray.f_82480_);
        deltaZ = ray.f_82481_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / ray.f_82481_);
        // Example: from.x 3.25 in block 3 with ray.x 0.5 gives deltaX 2 and nextX (4 - 3.25) × 2 =
        // 1.5. With ray.x -0.5 the result is (3.25 - 3) × 2 = 0.5.
        nextX = ray.f_82479_ == 0 ? Double.POSITIVE_INFINITY
                : (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x) * deltaX;
        nextY = ray.f_82480_ == 0 ? Double.POSITIVE_INFINITY
                : (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y) * deltaY;
        nextZ = ray.f_82481_ == 0 ? Double.POSITIVE_INFINITY
                : (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z) * deltaZ;
    }

    double reach(Vec3 from, Vec3 ray, double max) {
        x = Mth.m_14107_(from.f_82479_);
        y = Mth.m_14107_(from.f_82480_);
        z = Mth.m_14107_(from.f_82481_);
        setOff(from, ray);
        double along = 0;
        boolean first = !testsFirst;
        crossed = null;
        aimAtPortals(from, ray, 0, max);
        // A block that starts within 1e-6 of the portal entry, or past it, is not visited.
        while (along < portalAlong - AT_PORTAL) {
            // along is where the current block starts. The block that straddles max is still
            // visited, and the walk returns max on the next pass.
            if (along > max) {
                return max;
            }
            if (level.m_151562_(y)) {
                return along;
            }
            if ((x >> 4) != chunkX || (z >> 4) != chunkZ) {
                chunkX = x >> 4;
                chunkZ = z >> 4;
                // Reloaded only when the walk moves into another chunk column.
                chunk = level.m_7726_().m_62227_(chunkX, chunkZ, false);
            }
            if (chunk == null) {
                // The walk ran out of loaded chunks.
                return along;
            }
            BlockState state = chunk.m_8055_(cursor.m_122178_(x, y, z));
            long at = BlockPos.m_121882_(x, y, z);
            // The first block is skipped unless testsFirst is set.
            double met = first ? -1 : BeamBlockers.hit(state, chunk, cursor, from, ray, along,
                Math.min(nextX, Math.min(nextY, nextZ)));
            if (met >= 0) {
                // A stopping block goes into hit and shown, never into passed.
                if (hit != null) {
                    hit.add(at);
                    shown.add(at);
                }
                // Capped at max, so a stop found past max still ends the walk at max.
                return Math.min(met, max);
            }
            first = false;
            // passed.add is true only for a block new to the set, so the surface and shown tests
            // run once per block even across walks that share sets.
            if (passed != null && passed.add(at)) {
                // A water block with no water above it is the surface.
                if (wet(state) && !wet(chunk.m_8055_(cursor.m_122178_(x, y + 1, z)))) {
                    surface.add(at);
                }
                if (drawn(state, x, y, z)) {
                    shown.add(at);
                }
            }
            along = step();
        }
        // Stopped at a portal entry.
        crossed = portalAhead;
        crossedAt = portalAt;
        crossedRay = ray;
        return portalAlong;
    }

    /** Moves to the next block along the ray and returns the distance to its boundary. */
    private double step() {
        // On ties, equal X and Y crossings step Y, and equal Y and Z step Z. A move through an
        // edge or corner therefore takes several calls returning the same distance.
        if (nextX < nextY && nextX < nextZ) {
            x += stepX;
            double along = nextX;
            nextX += deltaX;
            return along;
        }
        if (nextY < nextZ) {
            y += stepY;
            double along = nextY;
            nextY += deltaY;
            return along;
        }
        z += stepZ;
        double along = nextZ;
        nextZ += deltaZ;
        return along;
    }
}
