/*
 * Builds ground support under a structure, one chunk at a time. For each column of this piece's
 * box that falls in the area being generated, it measures the horizontal distance to the
 * structure's footprint and picks a target height. That height is the floor (or one below) inside
 * the footprint, and a lowered height in the skirt. It then passes the column to raise, which
 * searches down for ground and stacks blocks up to the target. Boxes in pieces are kept free of
 * fill. Every setting round-trips through NBT, and the stored seed feeds
 * StructureCarvePiece.slope, so a reloaded piece rebuilds the same shape.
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
import net.minecraft.tags.BlockTags;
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

/**
 * Ground support under a structure: raises the floor up to the structure's
 * bottom inside its footprint and, around it, a skirt that drops off with
 * distance.
 */
public final class FoundationPiece extends StructurePiece {
    /**
     * Declared as a contextless type so saved pieces are rebuilt through the constructor that
     * takes only a CompoundTag.
     */
    public static final StructurePieceType TYPE = (StructurePieceType.ContextlessType) FoundationPiece::new;

    /**
     * Default search depth, used by the one-argument constructor and when a saved tag has no Depth
     * entry.
     */
    static final int DEPTH = 8;
    /** The deepest a level foundation's skirt columns search for ground. */
    static final int SKIRT_DEPTH = 6;

    /**
     * The structure's own box; this piece's box is the same box widened by skirt on each
     * horizontal side, and its lowest y is the floor used throughout.
     */
    private final BoundingBox structure;
    /**
     * How many rows below the target height a column may search for ground before it is left
     * alone.
     */
    private final int depth;
    /**
     * When true, footprint columns are raised even if the block at the floor is not solid.
     */
    private final boolean fill;
    /**
     * Boxes of the structure's pieces: fill never goes inside them, and those reaching below the
     * floor mark cellars for a level foundation.
     */
    private final List<BoundingBox> pieces;
    /**
     * Width of the ring around the footprint that still gets support; 0 limits support to the
     * footprint.
     */
    private final int skirt;

    /** Whether the outer skirt follows the seabed slope instead of a flat downward pile. */
    private final boolean level;
    /** Block placed on top of each raised column (null keeps the surface block). */
    private final BlockState cap;
    /**
     * Passed to StructureCarvePiece.slope so a level skirt gets the same slope every time the
     * piece is placed.
     */
    private final long seed;

    /**
     * Footprint-only support: default depth, no fill, no pieces and no skirt, so this piece's box
     * equals the structure box.
     */
    public FoundationPiece(BoundingBox structure) {
        this(structure, DEPTH, false, List.of(), 0);
    }

    /**
     * A non-level foundation with no cap and seed 0.
     */
    public FoundationPiece(BoundingBox structure, int depth, boolean fill, List<BoundingBox> pieces, int skirt) {
        this(structure, depth, fill, pieces, skirt, false, null, 0L);
    }

    public FoundationPiece(BoundingBox structure, int depth, boolean fill, List<BoundingBox> pieces, int skirt,
                           boolean level, BlockState cap, long seed) {
        // Widens only x and z; y stays the structure's. Example: a structure spanning x 10..20
        // with skirt 3 gives a piece covering x 7..23.
        super(TYPE, 0, new BoundingBox(structure.m_162395_() - skirt, structure.m_162396_(),
                structure.m_162398_() - skirt, structure.m_162399_() + skirt, structure.m_162400_(),
                structure.m_162401_() + skirt));
        this.structure = structure;
        this.depth = depth;
        this.fill = fill;
        this.pieces = pieces;
        this.skirt = skirt;
        this.level = level;
        this.cap = cap;
        this.seed = seed;
    }

    public FoundationPiece(CompoundTag tag) {
        super(TYPE, tag);
        // A tag without Depth falls back to DEPTH rather than to zero.
        this.depth = tag.m_128441_("Depth") ? tag.m_128451_("Depth") : DEPTH;
        this.fill = tag.m_128471_("Fill");
        this.skirt = tag.m_128451_("Skirt");
        this.level = tag.m_128471_("Level");
        this.seed = tag.m_128454_("Seed");
        Block saved = tag.m_128425_("Cap", 8)
                ? BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(tag.m_128461_("Cap"))) : null;
        // A missing Cap entry, an id that does not resolve, or a result equal to Blocks.f_50016_
        // all leave cap null, so the surface block stays on top.
        this.cap = saved == null || saved == Blocks.f_50016_ ? null : saved.m_49966_();
        this.pieces = readBoxes(tag.m_128437_("Pieces", 11));
        // Anything other than six ints falls back to f_73383_, which the parent constructor has
        // already read from the tag.
        int[] own = tag.m_128465_("Structure");
        this.structure = own.length == 6
                ? new BoundingBox(own[0], own[1], own[2], own[3], own[4], own[5]) : f_73383_;
    }

    /**
     * Writes every field the tag constructor reads. Cap is left out when null, which reads back as
     * null. Boxes are written as six ints in the order array produces and readBoxes consumes.
     */
    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("Depth", depth);
        tag.m_128379_("Fill", fill);
        tag.m_128405_("Skirt", skirt);
        tag.m_128379_("Level", level);
        tag.m_128356_("Seed", seed);
        if (cap != null) tag.m_128359_("Cap", BuiltInRegistries.f_256975_.m_7981_(cap.m_60734_()).toString());
        tag.m_128385_("Structure", array(structure));
        ListTag list = new ListTag();
        for (BoundingBox box : pieces) list.add(new IntArrayTag(array(box)));
        tag.m_128365_("Pieces", list);
    }

    /**
     * Runs once per chunk with box bounding the allowed writes. Example: footprint x 10..20, z
     * 0..10 and a column at x 23, z 14 give dx 3 and dz 4, so distance is 5; with skirt 6 and a
     * non-level foundation, grow becomes floor − 5.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                          RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pos) {
        int floor = structure.m_162396_();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Iterates only the overlap of this piece's box and the given box, so nothing is written
        // outside the area handed in.
        for (int x = Math.max(f_73383_.m_162395_(), box.m_162395_());
             x <= Math.min(f_73383_.m_162399_(), box.m_162399_()); x++) {
            for (int z = Math.max(f_73383_.m_162398_(), box.m_162398_());
                 z <= Math.min(f_73383_.m_162401_(), box.m_162401_()); z++) {
                // Distance outside the footprint along x; zero for any column within the
                // footprint's x range.
                double dx = Math.max(0, Math.max(structure.m_162395_() - x, x - structure.m_162399_()));
                double dz = Math.max(0, Math.max(structure.m_162398_() - z, z - structure.m_162401_()));
                double distance = Math.sqrt(dx * dx + dz * dz);
                int grow;
                if (distance == 0.0) {
                    // Without fill, only columns whose structure floor is solid get support;
                    // a filled level foundation rises to the floor itself.
                    if (!fill && !solid(level.m_8055_(at.m_122178_(x, floor, z)))) continue;
                    // With floor 40, a filled level foundation rises to 40, filling the floor row
                    // itself; every other case stops at 39, just under the structure.
                    grow = fill && this.level ? floor : floor - 1;
                } else if (distance <= skirt) {
                    // A level foundation's skirt follows the seabed slope; otherwise
                    // it falls off a flat 45-degree pile.
                    int fall = (int) Math.ceil(distance * (this.level
                            ? StructureCarvePiece.slope(seed, x, z) : 1.0));
                    // A slope above 1 can push fall past skirt even when distance is within it.
                    // With skirt 4, distance 3 and slope 1.5, fall is ceil(4.5) = 5, so the column
                    // is skipped.
                    if (fall > skirt) continue;
                    grow = floor - fall;
                } else {
                    continue;
                }
                // Footprint columns and non-level skirt columns search depth rows; level skirt
                // columns search at most SKIRT_DEPTH. With depth 8, a level skirt searches 6.
                raise(level, at, x, z, grow, distance == 0.0 ? depth : this.level ? Math.min(depth, SKIRT_DEPTH) : depth);
            }
        }
    }

    /** Fills the column up to grow from the first solid block found within depth below it. */
    private void raise(WorldGenLevel level, BlockPos.MutableBlockPos at, int x, int z, int grow, int depth) {
        // A column already solid at the target height is left as it is.
        if (solid(level.m_8055_(at.m_122178_(x, grow, z)))) return;
        int y = grow;
        // Descends until it finds ground, reaches grow − depth, or reaches m_141937_. With grow 39
        // and depth 8, the search ends at row 31 at the lowest.
        while (y > grow - depth && y > level.m_141937_()
                && !solid(level.m_8055_(at.m_122178_(x, y, z)))) y--;
        // No ground within reach means nothing is placed, so columns over deep gaps stay open.
        if (!solid(level.m_8055_(at.m_122178_(x, y, z)))) return;

        // The column continues the block beneath the ground if that is solid,
        // otherwise the ground block itself.
        BlockState surface = level.m_8055_(at.m_122178_(x, y, z));
        BlockState hanging = level.m_8055_(at.m_122178_(x, y - 1, z));
        BlockState fillBlock = solid(hanging) ? hanging : surface;
        // Fills from just above the ground up to grow inclusive. With ground at 35 and grow 39,
        // rows 36 to 38 get fillBlock and row 39 gets the cap or surface block.
        for (int fillY = y + 1; fillY <= grow; fillY++) {
            // Never fill into a piece, nor, for a level foundation, above the floor over a cellar.
            if (inPiece(x, fillY, z) || (this.level && fillY >= structure.m_162396_() && overCellar(x, z))) continue;
            // The top block is the cap if one is set, otherwise the surface block.
            level.m_7731_(at.m_122178_(x, fillY, z), fillY == grow && cap != null ? cap
                    : fillY == grow ? surface : fillBlock, 2);
        }
    }

    /** Whether a piece reaching below the structure's floor covers this column. */
    private boolean overCellar(int x, int z) {
        // Only pieces whose bottom lies below the structure's floor count, and they are matched on
        // x and z alone.
        for (BoundingBox box : pieces) {
            if (box.m_162396_() < structure.m_162396_()
                    && x >= box.m_162395_() && x <= box.m_162399_()
                    && z >= box.m_162398_() && z <= box.m_162401_()) return true;
        }
        return false;
    }

    private boolean inPiece(int x, int y, int z) {
        for (BoundingBox box : pieces) {
            // For a non-level foundation, any position inside a piece counts. For a level one,
            // only positions below the floor count; above the floor, raise checks overCellar
            // instead.
            if (box.m_260866_(x, y, z) && (!level || y < structure.m_162396_())) return true;
        }
        return false;
    }

    /**
     * Ground test used both for the footprint floor check and for the downward search. A state
     * that fails any of the checks is passed over, so the search keeps descending through it.
     */
    private static boolean solid(BlockState state) {
        return !state.m_60795_() && state.m_60819_().m_76178_() && !state.m_247087_()
                && !state.m_204336_(BlockTags.f_13106_) && !state.m_204336_(BlockTags.f_13035_);
    }

    /**
     * Same order as the BoundingBox constructor arguments used by readBoxes and the tag
     * constructor.
     */
    private static int[] array(BoundingBox box) {
        return new int[]{box.m_162395_(), box.m_162396_(), box.m_162398_(),
                box.m_162399_(), box.m_162400_(), box.m_162401_()};
    }

    private static List<BoundingBox> readBoxes(ListTag list) {
        List<BoundingBox> boxes = new ArrayList<>();
        for (Tag box : list) {
            // Expects every entry to be an int array of at least six values, as written by the
            // save method.
            int[] v = ((IntArrayTag) box).m_128648_();
            boxes.add(new BoundingBox(v[0], v[1], v[2], v[3], v[4], v[5]));
        }
        return boxes;
    }
}
