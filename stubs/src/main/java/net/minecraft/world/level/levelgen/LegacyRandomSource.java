// Stand-in for Minecraft's LegacyRandomSource: a seeded 48-bit linear congruential random source.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class LegacyRandomSource implements RandomSource {
    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long MASK = (1L << 48) - 1;

    private long seed;
    private double nextGaussian;
    private boolean haveGaussian;

    public LegacyRandomSource(long seed) { m_188584_(seed); }

    @Override public RandomSource m_213769_() { return new LegacyRandomSource(m_188505_()); }

    @Override public PositionalRandomFactory m_188582_() { return new LegacyPositionalRandomFactory(m_188505_()); }

    @Override public void m_188584_(long seed) {
        this.seed = (seed ^ MULTIPLIER) & MASK;
        this.haveGaussian = false;
    }

    /**
     * The seed is a plain field, so concurrent use goes unnoticed, whereas Minecraft keeps the
     * seed atomic and throws when another thread changes it mid-step.
     */
    private int next(int bits) {
        seed = seed * MULTIPLIER + 11L & MASK;
        return (int) (seed >> 48 - bits);
    }

    @Override public int m_188502_() { return next(32); }

    @Override public int m_188503_(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        if ((bound & -bound) == bound) return (int) ((long) bound * (long) next(31) >> 31);
        int bits, value;
        do {
            bits = next(31);
            value = bits % bound;
        } while (bits - value + (bound - 1) < 0);
        return value;
    }

    @Override public long m_188505_() { return ((long) next(32) << 32) + next(32); }

    @Override public boolean m_188499_() { return next(1) != 0; }

    @Override public float m_188501_() { return next(24) * 5.9604645E-8F; }

    @Override public double m_188500_() { return (((long) next(26) << 27) + next(27)) * 1.110223E-16F; }

    @Override public double m_188583_() {
        if (haveGaussian) {
            haveGaussian = false;
            return nextGaussian;
        }
        double v1, v2, s;
        do {
            v1 = 2 * m_188500_() - 1;
            v2 = 2 * m_188500_() - 1;
            s = v1 * v1 + v2 * v2;
        } while (s >= 1 || s == 0);
        double multiplier = Math.sqrt(-2 * Math.log(s) / s);
        nextGaussian = v2 * multiplier;
        haveGaussian = true;
        return v1 * multiplier;
    }

    public static class LegacyPositionalRandomFactory implements PositionalRandomFactory {
        private final long seed;

        public LegacyPositionalRandomFactory(long seed) { this.seed = seed; }

        @Override public RandomSource m_224542_(int x, int y, int z) {
            long hash = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
            hash = hash * hash * 42317861L + hash * 11L;
            return new LegacyRandomSource((hash >> 16) ^ seed);
        }

        @Override public RandomSource m_224540_(String name) {
            return new LegacyRandomSource((long) name.hashCode() ^ seed);
        }
    }
}
