/*
 * Computes a 2D density, ignoring y, from a grid of cells whose hashes decide whether each cell
 * holds a patch, and where it sits, how big it is and how it is stretched. m_207386_ checks the
 * 3x3 cells around the point, keeps the highest 1 - distance / (radius * wobble) and clamps it
 * below by min. distance() applies each patch's own stretch and turn. hash() and unit() turn cell
 * coordinates plus a salt, built once in the constructor from seed and one noise sample, into
 * those random draws.
 */
package com.lorrato.abyssalascentcore.worldgen.sea;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Density of round patches: each grid cell may hold a patch centre,
 * jittered inside the cell, with a jittered radius. The value is 1 at a
 * centre and falls to 0 at the patch edge, never going below min. Patches
 * may be stretched, and their edges wobble with the noise.
 */
public final class RoundPatchesDensity implements DensityFunction {
    /**
     * Only noise, cell_size, radius and chance are required; min defaults to -1 and stretch to 1,
     * which gives round patches.
     */
    public static final MapCodec<RoundPatchesDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(inst -> inst
        .group(NoiseHolder.f_223996_.fieldOf("noise").forGetter(f -> f.noise),
            Codec.DOUBLE.fieldOf("cell_size").forGetter(f -> f.cellSize),
            Codec.DOUBLE.fieldOf("radius").forGetter(f -> f.radius),
            Codec.DOUBLE.fieldOf("chance").forGetter(f -> f.chance),
            Codec.DOUBLE.optionalFieldOf("radius_variation", 0.0).forGetter(f -> f.radiusVariation),
            Codec.DOUBLE.optionalFieldOf("stretch", 1.0).forGetter(f -> f.stretch),
            Codec.DOUBLE.optionalFieldOf("min", -1.0).forGetter(f -> f.min),
            Codec.INT.optionalFieldOf("seed", 0).forGetter(f -> f.seed))
        .apply(inst, RoundPatchesDensity::new));
    public static final KeyDispatchDataCodec<RoundPatchesDensity> CODEC =
        KeyDispatchDataCodec.m_216238_(MAP_CODEC);

    // How far the noise moves a patch's edge, as a fraction of its radius.
    private static final double WOBBLE = 0.18;
    private static final double WOBBLE_SCALE = 1.0;

    private final NoiseHolder noise;
    private final double cellSize;
    private final double radius;
    private final double chance;
    private final double radiusVariation;
    private final double stretch;
    private final double min;
    private final int seed;
    /**
     * Derived from noise and seed, which is why equals and hashCode can leave it out.
     */
    private final long salt;

    public RoundPatchesDensity(NoiseHolder noise, double cellSize, double radius, double chance,
                               double radiusVariation, double stretch, double min, int seed) {
        this.noise = noise;
        this.cellSize = cellSize;
        this.radius = radius;
        this.chance = chance;
        this.radiusVariation = radiusVariation;
        // Stretch below 1 is raised to 1, so distance() treats such patches as round.
        this.stretch = Math.max(1, stretch);
        this.min = min;
        this.seed = seed;
        // One noise sample at construction salts the hash, so different
        // noises give different patch fields.
        long s = noise.f_223998_() == null ? 0L
            : Double.doubleToLongBits(noise.m_224006_(0.37, 0.61, 0.83) * 1.0e6 + 0.123);
        // Multiplying seed by a large odd constant spreads small seeds such as 1 and 2 across the
        // whole long before they are mixed with the noise part.
        this.salt = s ^ (seed * -7046029254386353131L);
    }

    @Override
    public double m_207386_(FunctionContext ctx) {
        double x = ctx.m_207115_();
        double z = ctx.m_207113_();
        int cellX = (int) Math.floor(x / cellSize);
        int cellZ = (int) Math.floor(z / cellSize);

        // Sampled once per point at y 0 and shared by every candidate patch, so one point's edge
        // shift is the same for all patches near it.
        double wobble = 1.0 + WOBBLE * noise.m_224006_(x * WOBBLE_SCALE, 0, z * WOBBLE_SCALE);

        double best = min;
        // Only the point's own cell and its eight neighbours are checked, so a patch contributes
        // only to points inside those nine cells.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                long h = hash(cx, cz);
                // The top 53 bits of the hash form a fraction in [0, 1); the cell holds a patch
                // when that fraction is below chance, so chance 0.3 fills about 30% of cells and
                // chance 0 fills none.
                if ((h >>> 11) * (1.0 / (1L << 53)) >= chance) continue;

                // Each multiplier gives a separate draw from the one cell hash. The centre lies
                // between a quarter and three quarters of the way across its cell: cell 2 with
                // cellSize 32 puts px in [72, 88).
                double px = (cx + 0.25 + 0.5 * unit(h * -7046029254386353131L)) * cellSize;
                double pz = (cz + 0.25 + 0.5 * unit(h * -4417276706812531889L)) * cellSize;
                // The radius varies by up to radiusVariation either way: radius 10 with variation
                // 0.2 gives 8 to 12.
                double r = radius * (1.0 + radiusVariation * (2.0 * unit(h * -2960836687051489901L) - 1.0));

                double distance = distance(x - px, z - pz, h);
                // Example: distance 5, r 10 and wobble 1 give 0.5; at distance r * wobble the
                // value is 0, and farther points go negative until min stops them.
                best = Math.max(best, 1.0 - distance / (r * wobble));
            }
        }
        return Math.max(min, best);
    }

    /**
     * Distance to a patch centre. With stretch, each patch is turned by its
     * own angle and squeezed along one axis, keeping its area.
     */
    private double distance(double dx, double dz, long h) {
        if (stretch <= 1) return Math.sqrt(dx * dx + dz * dz);
        // Squeeze factor s lies in [1, stretch) and the turn in [0, π) radians, both drawn per
        // patch from its hash.
        double s = 1.0 + (stretch - 1) * unit(h * -6884282663029611473L);
        double angle = Math.PI * unit(h * -1800455987208640293L);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double root = Math.sqrt(s);
        // One axis is divided by the root and the other multiplied by it, so the factors multiply
        // to 1 and the area is kept; with s 4, a point 2 along u is at distance 1.
        double u = (dx * cos + dz * sin) / root;
        double v = (dz * cos - dx * sin) * root;
        return Math.sqrt(u * u + v * v);
    }

    private long hash(int cx, int cz) {
        // Both cell coordinates are multiplied by distinct constants and xored with the salt, then
        // shift-and-multiply rounds mix the bits so neighbouring cells get unrelated hashes.
        long h = salt ^ (cx * 7146057691288625177L) ^ (cz * 2232777461L);
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        return h ^ (h >>> 33);
    }

    private static double unit(long h) {
        // Callers pass the hash times a constant; a further xor-shift mixes it, then the top 53
        // bits become a double in [0, 1).
        h ^= h >>> 31;
        return (h >>> 11) * (1.0 / (1L << 53));
    }

    @Override
    public void m_207362_(double[] values, ContextProvider contextProvider) {
        // Every value is filled through the single-point path via contextProvider.
        contextProvider.m_207207_(values, this);
    }

    @Override
    public DensityFunction m_207456_(Visitor visitor) {
        // The visitor gets a copy built with its mapped noise, and the constructor rebuilds the
        // salt from that noise.
        return visitor.m_214017_(new RoundPatchesDensity(visitor.m_213918_(noise), cellSize,
            radius, chance, radiusVariation, stretch, min, seed));
    }

    @Override
    public double m_207402_() {
        // The same min that m_207386_ clamps to.
        return min;
    }

    @Override
    public double m_207401_() {
        // 1.0 is the value at a patch centre.
        return 1.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
        return CODEC;
    }

    @Override
    public boolean equals(Object other) {
        // salt is left out because it follows from noise and seed.
        return other instanceof RoundPatchesDensity that && noise.equals(that.noise)
            && cellSize == that.cellSize && radius == that.radius && chance == that.chance
            && radiusVariation == that.radiusVariation && stretch == that.stretch
            && min == that.min && seed == that.seed;
    }

    @Override
    public int hashCode() {
        return Objects.hash(noise, cellSize, radius, chance, radiusVariation, stretch, min, seed);
    }
}
