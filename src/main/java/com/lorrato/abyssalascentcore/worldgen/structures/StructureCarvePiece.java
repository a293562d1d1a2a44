/*
 * Carves a clearing around a structure's boxes and re-covers the ground beneath it. The
 * constructor fixes the piece bounds from the boxes plus margin and EDGE, and the tag constructor
 * and m_183620_ round-trip every field so the piece survives saving. During placement, each column
 * of the current chunk inside the bounds is measured against every box. A roughened plan distance
 * gives a floor from floor() and a domed roof from HEADROOM, and the solid blocks between them are
 * replaced. A surface sample and the lowest floor across boxes then decide which block caps the
 * ground, and all noise comes from seed through phase(), so a given seed and column always carve
 * the same shape.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class StructureCarvePiece extends StructurePiece implements TerrainPiece {
    /**
     * Rebuilds pieces from saved data through the tag constructor.
     */
    public static final StructurePieceType TYPE = (StructurePieceType.ContextlessType) StructureCarvePiece::new;

    /**
     * Blocks of headroom above a box's top where out is 0; the roof curves down to the box top
     * itself at the margin.
     */
    public static final int HEADROOM = 3;
    /**
     * Upper bound of the per-column wobble that rough() adds to the plan distance.
     */
    private static final double ROUGH = 1.5;
    /**
     * How many blocks above the carved floor surface() looks for an opening.
     */
    private static final int SURFACE_SEARCH = 24;
    public static final double SLOPE_LEAST = 0.55;
    public static final double SLOPE_MOST = 1.6;
    /**
     * Extra blocks added beyond the margin on each side of the piece bounds.
     */
    public static final int EDGE = 2;

    /**
     * Boxes to clear around; each is saved as six ints.
     */
    private final List<BoundingBox> boxes;
    /**
     * Lowest carved height; boxes whose top lies below it are skipped when carving.
     */
    private final int base;
    /**
     * Roughened plan distance past a box beyond which nothing is carved for that box.
     */
    private final int margin;
    private final long seed;
    /**
     * Fallback ground block; may be null, and then bare soil or a missing surface leaves the floor
     * uncovered.
     */
    private final BlockState top;
    /**
     * Base width of the flat floor ring; zero or less makes the floor rise straight from the box
     * edges.
     */
    private final int flat;

    public StructureCarvePiece(final List<BoundingBox> boxes, final int base, final int margin, final long seed,
            final BlockState top, final int flat) {
        // The bounds are needed before the fields exist, so reach is static; an empty box list
        // throws there.
        super(TYPE, 0, reach(boxes, base, margin));
        this.boxes = boxes;
        this.base = base;
        this.margin = margin;
        this.seed = seed;
        this.top = top;
        this.flat = flat;
    }

    public StructureCarvePiece(final CompoundTag tag) {
        super(TYPE, tag);
        this.base = tag.m_128451_("Base");
        this.margin = tag.m_128451_("Margin");
        this.seed = tag.m_128454_("Seed");
        this.flat = tag.m_128451_("Flat");

        // A missing Top entry, or one that resolves to Blocks.f_50016_, leaves top null, matching
        // m_183620_, which writes Top only when it is set.
        final Block saved = tag.m_128425_("Top", Tag.TAG_STRING)
                ? BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(tag.m_128461_("Top"))) : null;
        this.top = saved == null || saved == Blocks.f_50016_ ? null : saved.m_49966_();

        this.boxes = new ArrayList<>();
        // Each entry holds minX, minY, minZ, maxX, maxY, maxZ, in the order m_183620_ writes them.
        for (final Tag t : tag.m_128437_("Boxes", Tag.TAG_INT_ARRAY)) {
            final int[] v = ((IntArrayTag) t).m_128648_();
            this.boxes.add(new BoundingBox(v[0], v[1], v[2], v[3], v[4], v[5]));
        }
    }

    /**
     * Example: boxes spanning x 10..20 with margin 4 give out 6 and bounds x 4..26; vertically the
     * bounds run from base to three above the higher of base and the tallest box top.
     */
    private static BoundingBox reach(final List<BoundingBox> boxes, final int base, final int margin) {
        final BoundingBox all = BoundingBox.m_162388_(boxes).orElseThrow();
        final int out = margin + EDGE;
        return new BoundingBox(all.m_162395_() - out, base, all.m_162398_() - out,
                all.m_162399_() + out, Math.max(base, all.m_162400_()) + HEADROOM, all.m_162401_() + out);
    }

    @Override
    protected void m_183620_(final StructurePieceSerializationContext context, final CompoundTag tag) {
        tag.m_128405_("Base", base);
        tag.m_128405_("Margin", margin);
        tag.m_128356_("Seed", seed);
        tag.m_128405_("Flat", flat);
        if (top != null) {
            tag.m_128359_("Top", BuiltInRegistries.f_256975_.m_7981_(top.m_60734_()).toString());
        }

        final ListTag list = new ListTag();
        for (final BoundingBox box : boxes) {
            list.add(new IntArrayTag(new int[] { box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_() }));
        }
        tag.m_128365_("Boxes", list);
    }

    @Override
    public void m_213694_(final WorldGenLevel level, final StructureManager structures,
            final ChunkGenerator generator, final RandomSource random, final BoundingBox chunkBox,
            final ChunkPos chunk, final BlockPos pivot) {
        // Only the part of the bounds inside the chunk being placed is touched, so each chunk
        // writes only its own columns.
        final BoundingBox reach = m_73547_();
        // The roof is also kept two below the level's upper height limit.
        final int top = Math.min(reach.m_162400_(), level.m_151558_() - 2);
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = Math.max(reach.m_162395_(), chunkBox.m_162395_());
                x <= Math.min(reach.m_162399_(), chunkBox.m_162399_()); x++) {
            for (int z = Math.max(reach.m_162398_(), chunkBox.m_162398_());
                    z <= Math.min(reach.m_162401_(), chunkBox.m_162401_()); z++) {
                // Computed once per column and shared by all boxes, so overlapping boxes use the
                // same wobble.
                final double rough = rough(x, z);
                BlockState surface = null;
                boolean sampled = false;
                // Stays MAX_VALUE when no box reaches this column, which skips covering.
                int lowest = Integer.MAX_VALUE;
                for (final BoundingBox box : boxes) {
                    // A box topping out below base would leave nothing between its floor and roof.
                    if (box.m_162400_() < base) continue;
                    final double dx = Math.max(0, Math.max(box.m_162395_() - x, x - box.m_162399_()));
                    final double dz = Math.max(0, Math.max(box.m_162398_() - z, z - box.m_162401_()));
                    // Plan distance from the column to the box footprint, zero inside it.
                    final double plain = Math.sqrt(dx * dx + dz * dz);
                    // Inside the box the wobble is not added, so out stays 0 there. Example: plain
                    // 3 and rough 0.75 give out 3.75, which is kept when margin is 4.
                    final double out = plain > 0 ? plain + rough : 0;
                    if (out > margin) continue;

                    final int bottom = floor(x, z, out);
                    // Out 0 gives edge 0 without dividing; a positive out with margin 0 has
                    // already been skipped above.
                    final double edge = out <= 0 ? 0 : out / margin;
                    // Example: margin 4 and out 3.75 give edge 0.94, and the roof is the box top +
                    // round(3 × 0.35) = box top + 1.
                    final int roof = Math.min(top, box.m_162400_() + (int) Math.round(HEADROOM * Math.sqrt(1 - edge * edge)));

                    // the ground cover is whatever the surface here really is, learned once before
                    // anything above it is carved away
                    if (!sampled) {
                        surface = surface(level, pos, x, z, bottom);
                        sampled = true;
                    }
                    // The cap goes under the lowest floor among the boxes that reach this column.
                    lowest = Math.min(lowest, bottom);

                    // Air is left as it is and other blocks are replaced with flag 2; when bottom
                    // is above roof, nothing is carved.
                    for (int y = bottom; y <= roof; y++) {
                        if (level.m_8055_(pos.m_122178_(x, y, z)).m_60795_()) continue;
                        level.m_7731_(pos, Blocks.f_50627_.m_49966_(), 2);
                    }
                }

                // anything that reads as bare soil gives way to the piece's own top block
                final BlockState cap = surface != null && !isBareSoil(surface) ? surface : this.top;
                // Cover goes one block below the lowest floor, so the ground under the clearing
                // takes the cap.
                if (lowest != Integer.MAX_VALUE && cap != null)
                    cover(level, pos.m_122178_(x, lowest - 1, z), cap);
            }
        }
    }

    /** The solid block under the first opening above the floor, none when it is not solid ground or matches the block beneath it. */
    private static BlockState surface(final WorldGenLevel level, final BlockPos.MutableBlockPos pos, final int x, final int z, final int bottom) {
        // Example: bottom 60 searches y 60..84, unless the level's height limit is nearer.
        final int limit = Math.min(bottom + SURFACE_SEARCH, level.m_151558_() - 1);
        // Starting at least one above the level's minimum keeps y - 1 inside the level.
        for (int y = Math.max(bottom, level.m_141937_() + 1); y <= limit; y++) {
            if (!level.m_8055_(pos.m_122178_(x, y, z)).m_60795_()) continue;

            final BlockState top = level.m_8055_(pos.m_122178_(x, y - 1, z));
            final BlockState under = level.m_8055_(pos.m_122178_(x, y - 2, z));
            // The block under the opening counts as ground when it is not air, holds no fluid and
            // passes the state's solidity check.
            final boolean ground = !top.m_60795_() && top.m_60819_().m_76178_()
                    && top.m_60804_(level, pos.m_122178_(x, y - 1, z));
            // Example: grass over dirt returns grass, while stone over stone returns null.
            return ground && !top.m_60713_(under.m_60734_()) ? top : null;
        }
        // No opening within the search range also gives null, which leaves the cap to the piece's
        // top.
        return null;
    }

    private static boolean isBareSoil(final BlockState state) {
        // Only the path of the block's registry id is tested, so a block in any namespace whose
        // path ends in soil matches.
        final String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
        return path.endsWith("soil") || path.equals("dirt") || path.equals("coarse_dirt");
    }

    /** Replaces the block at the position with the ground block, unless it is air, holds fluid, is replaceable or already that block. */
    private static void cover(final WorldGenLevel level, final BlockPos.MutableBlockPos pos, final BlockState surface) {
        final BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return;
        // fluids and replaceable blocks are left alone
        if (!state.m_60819_().m_76178_() || state.m_247087_()) return;
        // A block that already matches is not written again.
        if (state.m_60713_(surface.m_60734_())) return;
        level.m_7731_(pos, surface, 2);
    }

    /** The carved floor height at a column. */
    private int floor(final int x, final int z, final double out) {
        // Without a flat ring, the floor climbs one block per block of distance, rounded up: out
        // 3.75 gives base + 4.
        if (flat <= 0)
            return base + (int) Math.ceil(Math.max(0, out));

        // the floor stays flat for a wobbling width outside the boxes, then rises by the slope
        final double width = flat * (0.4 + 0.6 * Math.max(0.0, Math.min(1.0,
                0.5 + 0.5 * Math.sin(x * 0.43 + phase(seed, 4)) * Math.cos(z * 0.37 + phase(seed, 5)))));
        // Example: flat 5 gives a width between 2 and 5; with width 2, out 3.75 and slope 1, the
        // floor is base + 1 + ceil(1.75) = base + 3. Inside the boxes the floor here is base + 1,
        // one higher than without a ring.
        return base + 1 + (int) Math.ceil(Math.max(0, out - width) * slope(seed, x, z));
    }

    /** How steeply the floor rises outside its flat part, a smooth wave of seed and position between SLOPE_LEAST and SLOPE_MOST. */
    public static double slope(final long seed, final int x, final int z) {
        // The terms span 0.5 ± 0.25 ± 0.25, so wave already lies in [0, 1]; channels 6 to 8 keep
        // it apart from the width and roughness waves.
        final double wave = 0.5 + 0.25 * Math.sin(x * 0.21 + phase(seed, 6))
                + 0.25 * Math.cos(z * 0.19 + phase(seed, 7)) * Math.sin((x - z) * 0.11 + phase(seed, 8));
        return SLOPE_LEAST + (SLOPE_MOST - SLOPE_LEAST) * Math.max(0.0, Math.min(1.0, wave));
    }

    /** A per-column wobble added to the plan distance, between 0 and ROUGH. */
    private double rough(final int x, final int z) {
        // The weights sum to 1, so wave stays in [-1, 1] and the result in [0, ROUGH]; this wave
        // uses channels 1 to 3.
        final double wave = 0.6 * Math.sin(x * 0.31 + phase(1)) * Math.cos(z * 0.27 + phase(2))
                + 0.4 * Math.sin((x + z) * 0.53 + phase(3));
        return ROUGH / 2 * (1.0 + wave);
    }

    private double phase(final int which) {
        return phase(this.seed, which);
    }

    private static double phase(final long seed, final int which) {
        // hashes the seed with a channel number into an angle in [0, 2π)
        long h = seed * 0x9E3779B97F4A7C15L + which * 0xC2B2AE3D27D4EB4FL;
        // Folding the high bits down mixes them into the bits kept on the next line.
        h ^= h >>> 31;
        // The top 53 bits times 2^-53 give a double in [0, 1), which is then scaled to a full
        // turn.
        return ((h >>> 11) * 0x1.0p-53) * Math.PI * 2.0;
    }
}
