/*
 * Collects, for each chunk, the plan-view zones that terrain is carved away from, and defines the
 * zone shape that the density function reads. zonesFor gathers the bounds of every
 * CaveClearingPiece in the chunk's structure starts, plus the zones CellLakeFeature returns near
 * the chunk. The list reaches density contexts through Holder, and each zone is measured with
 * Zone.distance. A box zone stores its x and z bounds in first to fourth, while a circle stores
 * centre and radius in the first three, so every reader branches on circle.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import com.lorrato.abyssalascentcore.mixins.invokers.StructureManagerAccessor;
import com.lorrato.abyssalascentcore.worldgen.feature.CellLakeFeature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public final class StructureMask {
    private StructureMask() {}

    /**
     * Inset taken off each side of a clearing box: a box x 0..40 becomes a zone x 12..28.
     */
    public static final int MARGIN = 12;

    /** How far around the chunk lakes are gathered. */
    private static final int LAKE_REACH = 32;

    /** How far below a roofed room's box its zone reaches. */
    private static final int BELOW = 16;

    /** The zones this chunk might touch: the clearings of structures here and the lakes near it. */
    public static List<Zone> zonesFor(final StructureManager structures, final ChunkPos chunk,
            final ChunkGenerator generator, final RandomState random, final LevelHeightAccessor height) {
        final List<Zone> zones = new ArrayList<>();

        // every structure's pieces are checked, matched by the piece rather than by the structure
        // that owns it
        structures.m_220477_(chunk, structure -> true).forEach(start -> {
            for (final StructurePiece piece : start.m_73602_()) {
                // Clearing zones span every height, so a height check never excludes them.
                if (piece instanceof CaveClearingPiece)
                    zones.add(Zone.boxAllLayers(piece.m_73547_(), MARGIN));
            }
        });

        // The world seed is passed on, so the lake zones follow it.
        final long seed = ((StructureManagerAccessor) structures).aacore$worldOptions().m_245499_();
        zones.addAll(CellLakeFeature.zonesFor(structures.m_220521_(), seed, chunk, generator, random, height, LAKE_REACH));

        // An empty result becomes the immutable List.of(), so callers must not add to the returned
        // list.
        return zones.isEmpty() ? List.of() : zones;
    }

    /**
     * Implemented by density function contexts that carry the mask zones of their chunk.
     */
    public interface Holder {
        List<Zone> aacore$maskZones();

        void aacore$setMaskZones(List<Zone> zones);
    }

    /**
     * A space the terrain is carved away from: an inset box or a circle, limited to a height range.
     */
    public record Zone(boolean circle, double first, double second, double third, double fourth, int minY, int maxY) {
        /** A box inset on each side, reaching BELOW blocks under the box up to its top. */
        public static Zone box(final BoundingBox box, final int inset) {
            // Example: a box x 0..40, y 50..60 with inset 2 gives x 2..38 and heights 34..60.
            return new Zone(false, box.m_162395_() + inset, box.m_162398_() + inset, box.m_162399_() - inset,
                    box.m_162401_() - inset, box.m_162396_() - BELOW, box.m_162400_());
        }

        /** A box inset on each side, covering every height. */
        public static Zone boxAllLayers(final BoundingBox box, final int inset) {
            return new Zone(false, box.m_162395_() + inset, box.m_162398_() + inset, box.m_162399_() - inset,
                    box.m_162401_() - inset, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        public static Zone circle(final double x, final double z, final double radius, final int minY, final int maxY) {
            // fourth is unused for circles.
            return new Zone(true, x, z, radius, 0, minY, maxY);
        }

        /** Plan distance from the column to the zone, zero inside it. */
        public double distance(final int x, final int z) {
            // Circle: distance to the centre minus the radius, zero within. Example: centre (0,
            // 0), radius 5 and column (8, 6) give 10 - 5 = 5.
            if (circle)
                return Math.max(0.0, Math.hypot(x - first, z - second) - third);

            // Box: the gap outside the bounds on each axis, zero when the column lies between
            // them.
            final double dx = Math.max(0.0, Math.max(first - x, x - third));
            final double dz = Math.max(0.0, Math.max(second - z, z - fourth));
            return Math.sqrt(dx * dx + dz * dz);
        }

        /** Plan distance between this zone and a box, zero where they overlap. */
        public double distanceToBox(final BoundingBox box) {
            if (!circle) {
                // The gap between the two ranges on each axis, zero where they overlap.
                final double dx = Math.max(0.0, Math.max(first - box.m_162399_(), box.m_162395_() - third));
                final double dz = Math.max(0.0, Math.max(second - box.m_162401_(), box.m_162398_() - fourth));
                return Math.sqrt(dx * dx + dz * dz);
            }

            // Clamping the centre into the box gives the box point nearest the circle.
            final double nearX = Math.max(box.m_162395_(), Math.min(first, box.m_162399_()));
            final double nearZ = Math.max(box.m_162398_(), Math.min(second, box.m_162401_()));
            return Math.max(0.0, Math.hypot(nearX - first, nearZ - second) - third);
        }

        public boolean holds(final double y) {
            // Both ends are inclusive, and NaN fails both tests.
            return y >= minY && y <= maxY;
        }
    }
}
