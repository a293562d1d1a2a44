/*
 * Computes a two-dimensional cell layout and answers two queries over it. kindAt maps a quart
 * position to a kind through a per-thread cache. On a miss it warps the position with climate
 * samples, finds the nearest jittered seed point among the surrounding cells, and hashes that cell
 * into a regular kind or, beside a nextTo cell, a borderer kind. borderWeight repeats the geometry
 * at block precision to measure depth into borderer cells. Every cell hash is mixed with a salt
 * taken from the climate at construction, so the same layout over another climate gives different
 * cells.
 */
package com.lorrato.abyssalascentcore.worldgen.sea;

import com.lorrato.abyssalascentcore.util.PerThread;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.level.biome.Climate;

/**
 * The cell pattern behind the Abyssal Sea.
 *
 * <p>Cells are Voronoi cells with jittered seed points; positions are pushed
 * through three scales of climate-driven warp before the nearest cell is found,
 * and each cell's kind comes from a salted hash of its coordinates. Lookups by
 * quart position are memoised per thread.
 */
public final class CellPattern {

    private final Layout layout;
    private final Climates climates;
    private final long salt;

    public CellPattern(Layout layout, Climates climates) {
        this.layout = layout;
        this.climates = climates;
        // The salt comes from the climate at a fixed position, so the pattern
        // follows the climate it is built over.
        long[] origin = climates.at(1234, 5678);
        this.salt = origin[0] * 0x632BE59BD9B4E019L ^ origin[1] * 0x85157AF5L;
    }

    /** The shape of a pattern: everything its query needs, and nothing else. */
    public record Layout(int cellSize, double warp, int kinds, int nextTo,
                         int borderers, double chance, List<Integer> weights) {
        /** On-disk form of a layout; missing optional fields take the defaults given here. */
        public static final MapCodec<Layout> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.intRange(16, 4096).fieldOf("cell_size").forGetter(Layout::cellSize),
                Codec.doubleRange(0.0, 1024.0).optionalFieldOf("warp", 48.0).forGetter(Layout::warp),
                Codec.intRange(1, 64).fieldOf("kinds").forGetter(Layout::kinds),
                Codec.INT.optionalFieldOf("next_to", -1).forGetter(Layout::nextTo),
                Codec.intRange(0, 64).optionalFieldOf("borderers", 0).forGetter(Layout::borderers),
                Codec.doubleRange(0.0, 1.0).optionalFieldOf("chance", 0.0).forGetter(Layout::chance),
                Codec.intRange(1, 1000).listOf().optionalFieldOf("weights", List.of())
                        .forGetter(Layout::weights)
        ).apply(instance, Layout::new));

        /**
         * Sums the weights over the regular kinds only. For kinds 3 and weights [3,1] the total is
         * 3+1+1=5, and with codec-checked weights it is at least kinds.
         */
        int totalWeight() {
            int total = 0;
            for (int kind = 0; kind < kinds; kind++) {
                total += weight(kind);
            }
            return total;
        }

        int weight(int kind) {
            return kind < weights.size() ? weights.get(kind) : 1;
        }
    }

    /** The climate at a quart-scale position, as target-point values (raw longs). */
    public interface Climates {
        /**
         * The returned array must hold at least two values: [0] drives the x offset and [1] the z
         * offset.
         */
        long[] at(int quartX, int quartZ);
    }

    /** Three scales of warp: quart multiplier, quart offset, weight in percent. */
    private static final int[][] WARP_SCALES = {
            {1, 0, 100},
            {5, 7919, 45},
            {17, 104729, 5},
    };

    /**
     * Per-thread, direct-mapped memo of {@link #kindAt}. The cache remembers
     * which pattern filled it and is cleared when used for another one.
     */
    private static final class KindCache {
        /**
         * Must stay a power of two, because slot masks with SIZE-1.
         */
        static final int SIZE = 256;

        final int[] x = new int[SIZE];
        final int[] z = new int[SIZE];
        final int[] kind = new int[SIZE];
        final boolean[] used = new boolean[SIZE];
        /**
         * The weak reference lets a pattern no longer in use be collected while a thread's cache
         * still points at it.
         */
        WeakReference<CellPattern> owner = new WeakReference<>(null);

        void takeFor(CellPattern pattern) {
            // Owners are compared by identity. A collected owner reads as null and also forces a
            // clear, and alternating two patterns on one thread clears the cache on every switch.
            if (owner.get() != pattern) {
                Arrays.fill(used, false);
                owner = new WeakReference<>(pattern);
            }
        }

        static int slot(int quartX, int quartZ) {
            int hash = quartX * 0x9E3779B1 ^ quartZ * 0x85EBCA77;
            // Mixes both coordinates into 0 to 255. Two positions with the same slot simply
            // overwrite each other.
            return (hash ^ (hash >>> 15)) & (SIZE - 1);
        }
    }

    private static final PerThread<KindCache> KINDS = new PerThread<>(KindCache::new);

    /** Position shifted by the climate-driven warp. */
    private double[] bent(int quartX, int quartZ, double x, double z) {
        // Each scale adds its percentage of the two climate values. If every sample reads 0.5, the
        // offset is 1.0·0.5+0.45·0.5+0.05·0.5=0.75, which at warp 48 moves the position by 36
        // blocks. Warp 0 gives unwarped cells.
        double offsetX = 0.0;
        double offsetZ = 0.0;
        for (int[] scale : WARP_SCALES) {
            // Offsets are added on x and subtracted on z. For the second row and quart (10,10) the
            // sample is taken at (7969, -7869).
            long[] t = climates.at(quartX * scale[0] + scale[1],
                    quartZ * scale[0] - scale[1]);
            offsetX += scale[2] / 100.0 * Climate.m_186796_(t[0]);
            offsetZ += scale[2] / 100.0 * Climate.m_186796_(t[1]);
        }
        return new double[]{x + layout.warp() * offsetX, z + layout.warp() * offsetZ};
    }

    /** Which kind a quart position paints with (memoised — see {@link KindCache}). */
    public int kindAt(int quartX, int quartZ) {
        KindCache cache = KINDS.get();
        // Must run before any slot is read, so entries left by another pattern are never returned.
        cache.takeFor(this);
        int slot = KindCache.slot(quartX, quartZ);
        // The used flag is needed because the arrays start zeroed, so quart (0,0) would otherwise
        // hit a slot never filled.
        if (cache.used[slot] && cache.x[slot] == quartX && cache.z[slot] == quartZ) {
            return cache.kind[slot];
        }

        int kind = workOutKind(quartX, quartZ);
        cache.used[slot] = true;
        cache.x[slot] = quartX;
        cache.z[slot] = quartZ;
        cache.kind[slot] = kind;
        return kind;
    }

    private int workOutKind(int quartX, int quartZ) {
        // The position is converted to blocks (quart·4), while the warp is sampled at quart
        // coordinates.
        double[] bent = bent(quartX, quartZ, quartX * 4.0, quartZ * 4.0);
        int size = layout.cellSize();
        // floor keeps negative positions in the right cell: a bent x of -1 gives cell -1, not 0.
        int cellX = (int) Math.floor(bent[0] / size);
        int cellZ = (int) Math.floor(bent[1] / size);

        int nearX = 0;
        int nearZ = 0;
        double nearest = Double.MAX_VALUE;
        // Only the 3×3 block of cells around the bent position is searched for the nearest seed
        // point.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                double distance = distance2(cellX + dx, cellZ + dz, bent[0], bent[1]);
                // Strict less-than gives ties to the first cell in loop order, lowest dx and then
                // lowest dz.
                if (distance < nearest) {
                    nearest = distance;
                    nearX = cellX + dx;
                    nearZ = cellZ + dz;
                }
            }
        }
        return kind(nearX, nearZ);
    }

    /**
     * How deep a block position lies inside a borderer cell: 0 outside or at
     * its edge, rising to 1 at {@code band} blocks in.
     */
    public double borderWeight(int x, int z, double band) {
        if (layout.borderers() == 0) {
            // No borderer kinds, so no borderer cells.
            return 0.0;
        }
        // x>>2 floors to the quart, so the warp matches the one workOutKind uses for that quart,
        // while the point itself keeps block precision.
        double[] bent = bent(x >> 2, z >> 2, x, z);
        int size = layout.cellSize();
        int cellX = (int) Math.floor(bent[0] / size);
        int cellZ = (int) Math.floor(bent[1] / size);

        // The depth is the distance past the bisector between the nearest
        // borderer point and the nearest other point: half the squared-distance
        // difference divided by their spacing.
        double inside = Double.MAX_VALUE;
        double outside = Double.MAX_VALUE;
        double[] insidePoint = null;
        double[] outsidePoint = null;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                double[] point = point(cx, cz);
                double distance = (point[0] - bent[0]) * (point[0] - bent[0])
                        + (point[1] - bent[1]) * (point[1] - bent[1]);
                // Any kind at or past the regular count is a borderer kind.
                if (kind(cx, cz) >= layout.kinds()) {
                    if (distance < inside) {
                        inside = distance;
                        insidePoint = point;
                    }
                } else if (distance < outside) {
                    outside = distance;
                    outsidePoint = point;
                }
            }
        }
        // No borderer cell nearby means the position is outside one.
        if (insidePoint == null) {
            return 0.0;
        }
        // All nine nearby cells are borderers, so the position counts as fully inside.
        if (outsidePoint == null) {
            return 1.0;
        }
        double apart = Math.hypot(insidePoint[0] - outsidePoint[0],
                insidePoint[1] - outsidePoint[1]);
        // With squared distances 100 inside and 900 outside and points 40 apart, edge=800/80=10
        // blocks past the bisector, and band 24 then gives about 0.417. The max with 1 avoids
        // dividing by zero when the two points coincide.
        double edge = (outside - inside) / (2.0 * Math.max(apart, 1.0));
        // A negative edge, closer to the outside point, clamps to 0.
        return Math.max(0.0, Math.min(1.0, edge / band));
    }

    /** Jittered seed point of a cell, in blocks. */
    private double[] point(int cx, int cz) {
        // unit returns a value in [0,1), so the point always lies inside its own cell's square.
        // The two multipliers give the x and z jitter separate values.
        long hash = hash(cx, cz);
        return new double[]{
                (cx + unit(hash * 0x9E3779B97F4A7C15L)) * layout.cellSize(),
                (cz + unit(hash * 0xC2B2AE3D27D4EB4FL)) * layout.cellSize()
        };
    }

    private double distance2(int cx, int cz, double x, double z) {
        double[] point = point(cx, cz);
        return (point[0] - x) * (point[0] - x) + (point[1] - z) * (point[1] - z);
    }

    /** Which kind a cell carries; cells beside a {@code nextTo} cell may become borderers. */
    private int kind(int cx, int cz) {
        long hash = hash(cx, cz);
        int main = mainKind(hash);
        // The cell keeps its regular kind when there are no borderer kinds, when it is itself a
        // nextTo cell, or when the roll fails. Chance 0 never passes the roll, and chance 1 always
        // does, because unit is below 1.
        if (layout.borderers() == 0 || main == layout.nextTo()
                || unit(hash * -6884282663029611473L) >= layout.chance()) {
            return main;
        }

        // A cell that passed the chance roll and touches a nextTo cell turns
        // into one of the borderer kinds.
        for (int[] neighbor : BESIDE) {
            if (mainKind(hash(cx + neighbor[0], cz + neighbor[1])) == layout.nextTo()) {
                // With kinds 3 and 2 borderers this gives kind 3 or 4, chosen by higher hash bits
                // than the regular draw uses.
                return layout.kinds() + Math.floorMod(hash >>> 29, layout.borderers());
            }
        }
        return main;
    }

    private static final int[][] BESIDE = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** The regular kind alone, before borderers are considered. */
    private int mainKind(long hash) {
        if (layout.weights().isEmpty()) {
            // The unsigned shift makes the value non-negative, and floorMod spreads it evenly over
            // the regular kinds.
            return Math.floorMod(hash >>> 17, layout.kinds());
        }

        // Weighted draw over the cumulative weights.
        long pick = Math.floorMod(hash >>> 17, layout.totalWeight());
        for (int kind = 0; kind < layout.kinds(); kind++) {
            pick -= layout.weight(kind);
            if (pick < 0) {
                return kind;
            }
        }
        return layout.kinds() - 1;
    }

    /** Salted cell coordinates mixed through the Murmur3 64-bit finalizer. */
    private long hash(int cx, int cz) {
        long h = salt ^ cx * 0x632BE59BD9B4E019L ^ cz * 0x85157AF5L;
        // Three xor-shift and multiply rounds spread each input bit across the whole result, so
        // neighbouring cells get unrelated hashes.
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    private static double unit(long value) {
        // Folds high bits into low ones, then keeps the top 53 bits scaled by 2^-53, which gives a
        // double in [0,1).
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53;
    }
}
