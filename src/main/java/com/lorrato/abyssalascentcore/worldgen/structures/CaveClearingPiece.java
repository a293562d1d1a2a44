/*
 * Carves a roughly circular cavern into already generated terrain by turning every non-air block
 * in its volume into cave air. The shape depends only on the centre, floor, radius, height and
 * seed, and these are the only saved state, so a reloaded piece carves exactly the same cavity.
 * For each column, the horizontal distance is measured against an outline that depends on
 * direction. Inside that outline the code computes a bed height and a dome height and clears the
 * span between them. The phase helper turns the seed into the fixed offsets used by all three wave
 * functions.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Hollows out a cavity around a point. The footprint is a wobbly
 * circle whose outline is perturbed by a few seeded sine waves; over
 * it sits a dome that shrinks toward the rim, with a gently rolling
 * roof, and a floor that bowls upward toward the edge. Every non-air
 * block inside the cavity becomes cave air.
 */
public final class CaveClearingPiece extends StructurePiece
        implements TerrainPiece {

    public static final StructurePieceType TYPE =
            (StructurePieceType.ContextlessType) CaveClearingPiece::new;

    private static final double BULGE = 0.30;  // outline wander
    private static final double RING = 1.30;   // outer bound on the relative radius
    private static final double INNER = 0.50;  // relative radius where the floor starts rising
    private static final double BOWL = 0.45;   // floor rise at the rim, as part of height
    private static final double GROUND = 4.0;  // floor swell in blocks

    private final int centreX;
    private final int centreZ;
    /**
     * Reference height: the bounds start two blocks below it, and carving always starts at least
     * one block above it.
     */
    private final int floor;

    private final int radius;     // footprint radius
    private final int height;     // dome height above the floor
    private final long seed;

    public CaveClearingPiece(int centreX, int floor, int centreZ,
                             int radius, int height, long seed) {
        // Bounds are computed up front from the shape parameters, so that every chunk the cavity
        // can reach is asked to carve.
        super(TYPE, 0, box(centreX, floor, centreZ, radius, height));
        this.centreX = centreX;
        this.centreZ = centreZ;
        this.floor = floor;
        this.radius = radius;
        this.height = height;
        this.seed = seed;
    }

    public CaveClearingPiece(CompoundTag tag) {
        super(TYPE, tag);
        this.centreX = tag.m_128451_("CX");
        this.centreZ = tag.m_128451_("CZ");
        this.floor = tag.m_128451_("Floor");
        this.radius = tag.m_128451_("Radius");
        this.height = tag.m_128451_("Height");
        this.seed = tag.m_128454_("Seed");
    }

    private static BoundingBox box(int centreX, int floor, int centreZ,
                                   int radius, int height) {
        // Widest outline reach with room to spare; the dome above the floor.
        int r = (int) Math.ceil(radius * (1 + BULGE) * RING);
        // Example: radius 10 gives r = ceil(10 * 1.3 * 1.3) = 17, so the box is 35 blocks across,
        // and height 8 adds ceil(10.4) = 11 blocks above the floor.
        return new BoundingBox(
                centreX - r, floor - 2, centreZ - r,
                centreX + r, floor + (int) Math.ceil(height * RING),
                centreZ + r);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context,
                             CompoundTag tag) {
        tag.m_128405_("CX", this.centreX);
        tag.m_128405_("CZ", this.centreZ);
        tag.m_128405_("Floor", this.floor);
        tag.m_128405_("Radius", this.radius);
        tag.m_128405_("Height", this.height);
        tag.m_128356_("Seed", this.seed);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures,
                          ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos,
                          BlockPos pivot) {
        BoundingBox box = m_73547_();
        // Stay a few blocks below the top of the world.
        int capTop = Math.min(box.m_162400_(), level.m_151558_() - 6);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Math.max(box.m_162395_(), chunkBox.m_162395_());
                x <= Math.min(box.m_162399_(), chunkBox.m_162399_()); x++) {
            for (int z = Math.max(box.m_162398_(), chunkBox.m_162398_());
                    z <= Math.min(box.m_162401_(), chunkBox.m_162401_()); z++) {
                double dx = x - this.centreX;
                double dz = z - this.centreZ;
                // Distance from the centre relative to the outline in this direction.
                double rho = Math.sqrt(dx * dx + dz * dz)
                        / (this.radius * outline(Math.atan2(dz, dx)));
                // Columns on or beyond the outline, where rho is 1 or more, are left untouched.
                if (rho >= RING || rho >= 1.0) {
                    continue;
                }
                // Dome: an ellipsoid section with a rolling roof.
                double dome = this.floor + this.height
                        * Math.sqrt(1 - rho * rho)
                        * (1 + rho * (roof(x, z) - 1));
                // Floor rises toward the rim and swells with the ground noise.
                double t = Math.max(0, (rho - INNER) / (1 - INNER));
                // t is 0 inside half the outline and climbs to 1 at the rim. For example, with
                // height 10 and rho 0.75, t = 0.5, and the rise is round(1.125 + 2 * ground),
                // which is -1 to 3 blocks. The bed therefore lands between floor and floor + 4.
                int bed = this.floor + 1 + (int) Math.round(
                        t * t * this.height * BOWL
                                + t * GROUND * ground(x, z));
                // At the centre rho is 0, so the dome reaches exactly floor + height, and the roof
                // noise, scaled by rho, only takes effect toward the rim. Where the bed lies above
                // the truncated dome or capTop, the loop runs zero times and the column stays
                // solid.
                for (int y = bed; y <= Math.min(capTop, (int) dome); y++) {
                    BlockState state = level.m_8055_(pos.m_122178_(x, y, z));
                    // Blocks that already count as air keep their state; solid blocks and liquids
                    // alike are replaced.
                    if (!state.m_60795_()) {
                        level.m_7731_(pos, Blocks.f_50627_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    /** Multiplier on the radius for a direction: a few seeded sine
     *  octaves around 1. */
    private double outline(double angle) {
        // The weights 0.55, 0.30 and 0.15 sum to 1, so the multiplier stays between 0.7 and 1.3.
        // The whole-number frequencies make the outline meet itself where atan2 wraps at ±π.
        return 1 + BULGE * (0.55 * Math.sin(angle * 2 + phase(1))
                + 0.30 * Math.sin(angle * 3 + phase(2))
                + 0.15 * Math.sin(angle * 5 + phase(3)));
    }

    /** Rolls over the ceiling: swells [0.7, 1.3]. */
    private double roof(int x, int z) {
        // Depends only on world x and z and the seed, so adjacent chunks compute matching roof
        // heights along their shared edge.
        return 1 + 0.2 * Math.sin(x * 0.11 + phase(4)) * Math.cos(z * 0.13 + phase(5))
                + 0.10 * Math.sin((x + z) * 0.23 + phase(6));
    }

    /** Rolls on the floor: swells [-1, 1]. */
    private double ground(int x, int z) {
        return 0.6 * Math.sin(x * 0.17 + phase(7)) * Math.cos(z * 0.15 + phase(8))
                + 0.4 * Math.sin((x - z) * 0.29 + phase(9));
    }

    /** Per-feature phase in [0, 2π) from a hash of the seed, so
     *  distinct clearings differ. */
    private double phase(int n) {
        // Mixes the seed and the feature number with two fixed 64-bit multipliers and folds the
        // high bits down with an xor shift. Long multiplication wraps on overflow, and the result
        // is still the same for a given seed and n.
        long v = this.seed * 0x9E3779B97F4A7C15L + n * 0xC2B2AE3D27D4EB4FL;
        v ^= v >>> 31;
        // The top 53 bits, scaled by 2^-53, give a value in [0, 1), which is stretched to [0, 2π).
        // Nothing is cached; every call recomputes it.
        return (v >>> 11) * (1.0 / (1L << 53)) * Math.PI * 2.0;
    }
}
