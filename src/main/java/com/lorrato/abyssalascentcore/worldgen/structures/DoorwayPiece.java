/*
 * Opens an entrance for a structure in two stages. First, every position of the doorway cut inside
 * the current chunk becomes cave air. Then each column from the cut's outer face out to length
 * blocks along the outward direction goes to carveColumn. carveColumn works in tunnel coordinates,
 * with depth along the direction and a lateral offset from the cut's centre line, and derives the
 * width, height, bend and floor at that depth from them. The bounds built by reach cover the cut
 * plus the widest the tunnel can get, and an optional mound, saved under its own sub-tag, limits
 * which positions are cleared.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Gives a structure a way in. The doorway cut is opened with cave air,
 * and from its outer face a tunnel is carved outward: it widens and
 * grows taller as it goes, wanders sideways, and its floor eases from
 * the cut's floor to the given ground height. When a mound is given,
 * the tunnel only carves inside that mound, except at the mouth.
 */
public final class DoorwayPiece extends StructurePiece
        implements TerrainPiece {

    public static final StructurePieceType TYPE =
            (StructurePieceType.ContextlessType) DoorwayPiece::new;

    // Default length over which the floor eases to the ground height.
    private static final int RAMP = 16;
    // Tunnel half-width and height start small and grow per block walked,
    // up to their maximums.
    private static final double WIDTH = 3.0;
    private static final double WIDEN = 0.45;  // blocks per block walked
    private static final double HEIGHT = 5.0;
    private static final double TALLER = 0.30;
    private static final double MAX_WIDTH = 16;
    private static final double MAX_HEIGHT = 14;
    private static final double BEND = 3.5;    // lateral wander, blocks
    private static final int MOUTH = 3;        // depth always carved at the mouth

    private final BoundingBox cut;   // the doorway cut
    private final Direction outward;
    /**
     * Columns are carved from depth 0 on the cut's outer face up to and including this depth.
     */
    private final int length;
    private final int ground;        // floor height the tunnel eases to
    /**
     * Besides capping the carve at rockReach + 2, a positive value also sets the length of the
     * floor ramp.
     */
    private final int rockReach;     // carve limit through rock (0 = none)
    private final long seed;
    private final MoundPiece rock;   // limits the carve; may be null

    public DoorwayPiece(BoundingBox cut, Direction outward, int length,
                        int ground, int rockReach, long seed,
                        MoundPiece rock) {
        super(TYPE, 0, reach(cut, outward, length, ground));
        this.cut = cut;
        this.outward = outward;
        this.length = length;
        this.ground = ground;
        this.rockReach = rockReach;
        this.seed = seed;
        this.rock = rock;
    }

    public DoorwayPiece(CompoundTag tag) {
        super(TYPE, tag);
        int[] c = tag.m_128465_("Cut");
        this.cut = new BoundingBox(
                c[0], c[1], c[2], c[3], c[4], c[5]);
        this.outward = Direction.m_122376_(tag.m_128451_("Outward"));
        this.length = tag.m_128451_("Length");
        this.ground = tag.m_128451_("Ground");
        this.rockReach = tag.m_128451_("RockReach");
        this.seed = tag.m_128454_("Seed");
        // A missing Rock entry means the piece was saved without a mound, so the carve is not
        // limited.
        this.rock = tag.m_128441_("Rock")
                ? new MoundPiece(tag, "Rock") : null;
    }

    private static BoundingBox reach(BoundingBox cut, Direction outward,
                                     int length, int ground) {
        // Covers the widest tunnel plus the full bend, with margin: ceil(16 + 3.5) + 3 = 23, so
        // the tunnel box is 47 blocks across.
        int halfW = (int) Math.ceil(MAX_WIDTH + BEND) + 3;
        boolean alongX = outward.m_122429_() != 0;
        int sign = alongX ? outward.m_122429_() : outward.m_122431_();
        // start is the cut's face on the outward side: its max coordinate for a positive step and
        // its min coordinate for a negative one.
        int start = alongX
                ? (sign > 0 ? cut.m_162399_() : cut.m_162395_())
                : (sign > 0 ? cut.m_162401_() : cut.m_162398_());
        int end = start + sign * length;
        int lo = Math.min(start, end);
        int hi = Math.max(start, end);
        // Centre line of the cut across the tunnel. For example, a cut from z 10 to 13 gives 11.
        int cross = alongX
                ? (cut.m_162398_() + cut.m_162401_()) / 2
                : (cut.m_162395_() + cut.m_162399_()) / 2;
        // For example, a cut floor of 40 and a ground of 45 give a vertical range of 37 to 61.
        int minY = Math.min(cut.m_162396_(), ground) - 3;
        int maxY = Math.max(cut.m_162396_(), ground) + (int) MAX_HEIGHT + 2;
        BoundingBox tunnel = alongX
                ? new BoundingBox(lo, minY, cross - halfW,
                        hi, maxY, cross + halfW)
                : new BoundingBox(cross - halfW, minY, lo,
                        cross + halfW, maxY, hi);
        return BoundingBox.m_162388_(List.of(cut, tunnel)).orElse(cut);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context,
                             CompoundTag tag) {
        tag.m_128385_("Cut", new int[]{this.cut.m_162395_(),
                this.cut.m_162396_(), this.cut.m_162398_(),
                this.cut.m_162399_(), this.cut.m_162400_(),
                this.cut.m_162401_()});
        tag.m_128405_("Outward", this.outward.m_122411_());
        tag.m_128405_("Length", this.length);
        tag.m_128405_("Ground", this.ground);
        tag.m_128405_("RockReach", this.rockReach);
        tag.m_128356_("Seed", this.seed);
        // The mound writes its shape into a sub-tag, and leaving the entry out is how a null mound
        // is recorded.
        if (this.rock != null) {
            CompoundTag shape = new CompoundTag();
            this.rock.writeShape(shape);
            tag.m_128365_("Rock", shape);
        }
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures,
                          ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos,
                          BlockPos pivot) {
        // Open the doorway cut itself.
        for (BlockPos p : BlockPos.m_121976_(this.cut.m_162395_(),
                this.cut.m_162396_(), this.cut.m_162398_(),
                this.cut.m_162399_(), this.cut.m_162400_(),
                this.cut.m_162401_())) {
            // The cut is cleared without checking the mound, but only at positions inside this
            // chunk.
            if (chunkBox.m_71051_(p)) {
                level.m_7731_(p, Blocks.f_50627_.m_49966_(), 2);
            }
        }
        // Recomputes the same face and centre line that reach uses, from the cut and the
        // direction.
        boolean alongX = this.outward.m_122429_() != 0;
        int sign = alongX
                ? this.outward.m_122429_() : this.outward.m_122431_();
        int start = alongX
                ? (sign > 0 ? this.cut.m_162399_() : this.cut.m_162395_())
                : (sign > 0 ? this.cut.m_162401_() : this.cut.m_162398_());
        int swath = alongX
                ? (this.cut.m_162398_() + this.cut.m_162401_()) / 2
                : (this.cut.m_162395_() + this.cut.m_162399_()) / 2;
        BoundingBox box = m_73547_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Math.max(box.m_162395_(), chunkBox.m_162395_());
                x <= Math.min(box.m_162399_(), chunkBox.m_162399_()); x++) {
            for (int z = Math.max(box.m_162398_(), chunkBox.m_162398_());
                    z <= Math.min(box.m_162401_(), chunkBox.m_162401_()); z++) {
                // depth is 0 on the outer face and grows outward, and columns back inside the cut
                // come out negative. For example, facing west (step -1) with the cut's min x at
                // 100, x = 95 gives (95 - 100) * -1 = 5.
                int depth = ((alongX ? x : z) - start) * sign;
                if (depth < 0 || depth > this.length) {
                    continue;
                }
                carveColumn(level, pos, x, z, depth,
                        (alongX ? z : x) - swath);
            }
        }
    }

    private void carveColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos,
                             int x, int z, int depth, int lateral) {
        // With a rock reach set, carve no further than just past it.
        if (this.rockReach > 0 && depth > this.rockReach + 2) {
            return;
        }
        // At depth 10 the half-width is min(16, 3 + 4.5) = 7.5 before a wobble of up to 12%, and
        // the height is min(14, 5 + 3) = 8.
        double t = depth;
        double half = Math.min(MAX_WIDTH, WIDTH + WIDEN * t)
                * (1 + 0.12 * Math.sin(t * 0.7 + this.seed % 13));
        double height = Math.min(MAX_HEIGHT, HEIGHT + TALLER * t);
        // The bend fades in linearly over the first 8 blocks, so the tunnel leaves the cut on its
        // centre line and wanders only further out.
        double bend = BEND * Math.sin(t * 0.17 + this.seed % 29)
                * Math.min(1, t / 8);
        // across runs from -1 to 1 over the tunnel's width, measured from the bent centre, and
        // columns at or beyond the edge are skipped.
        double across = (lateral - bend) / half;
        if (Math.abs(across) >= 1) {
            return;
        }
        // Smoothstep from the cut's floor to the ground height.
        double s = Math.min(1, t / ramp());
        // s reaches 1 at the ramp length. For example, with ramp 16, depth 8 gives s = 0.5 and a
        // blend of 0.25 * 2 = 0.5, which puts the floor halfway between the cut floor and the
        // ground.
        int floor = (int) Math.round(this.cut.m_162396_()
                + (this.ground - this.cut.m_162396_()) * s * s * (3 - 2 * s));
        // The roof traces an ellipse across the tunnel: full height on the bent centre line,
        // shrinking to the floor at the edges.
        int roof = floor + (int) Math.round(
                height * Math.sqrt(1 - across * across));
        for (int y = floor; y <= roof; y++) {
            // The mouth, in line with the cut, is always carved.
            boolean mouth = depth <= MOUTH
                    && y >= this.cut.m_162396_()
                    && y <= this.cut.m_162400_()
                    && Math.abs(lateral) <= mouthHalf();
            // Without a mound every position is cleared. With a mound, only positions it holds are
            // cleared, plus mouth positions within MOUTH blocks of the face, inside the cut's
            // height and no further sideways than mouthHalf.
            if (this.rock == null || mouth
                    || this.rock.holds(x, y, z)) {
                level.m_7731_(pos.m_122178_(x, y, z),
                        Blocks.f_50627_.m_49966_(), 2);
            }
        }
    }

    /** Half the cut's width across the tunnel, rounded up. */
    private int mouthHalf() {
        // For example, a cut 5 blocks wide gives (5 + 1) / 2 = 3, so lateral offsets from -3 to 3
        // count as mouth.
        int span = this.outward.m_122429_() != 0
                ? this.cut.m_71058_() : this.cut.m_71056_();
        return (span + 1) / 2;
    }

    /** Length over which the floor eases to the ground height: the rock
     *  reach (at least RAMP / 4) when one is set, otherwise RAMP. */
    private int ramp() {
        // rockReach 2 gives max(4, 2) = 4, rockReach 10 gives 10, and 0 gives 16. The result is
        // never below 4, so t / ramp() never divides by zero.
        return this.rockReach > 0
                ? Math.max(RAMP / 4, this.rockReach) : RAMP;
    }
}
