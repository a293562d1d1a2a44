// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

public interface RandomSource {
    /** create() */
    static RandomSource m_216327_() { return new LegacyRandomSource(System.nanoTime() ^ Thread.currentThread().getId() * 0x9E3779B97F4A7C15L); }
    /** create(seed) */
    static RandomSource m_216335_(long seed) { return new LegacyRandomSource(seed); }
    /** createThreadSafe() */
    static RandomSource m_216337_() { return new ThreadSafe(m_216327_()); }
    /** createNewThreadLocalInstance() */
    static RandomSource m_216343_() { return m_216327_(); }

    RandomSource m_213769_();
    PositionalRandomFactory m_188582_();
    void m_188584_(long seed);
    int m_188502_();
    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();

    /** nextIntBetweenInclusive */
    default int m_216332_(int min, int max) { return m_188503_(max - min + 1) + min; }
    /** nextInt(origin, bound) */
    default int m_216339_(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + m_188503_(bound - origin);
    }
    /** triangle(center, spread) */
    default double m_216328_(double center, double spread) { return center + spread * (m_188500_() - m_188500_()); }
    default void m_190110_(int count) { for (int i = 0; i < count; i++) m_188502_(); }

    /** A source shared between threads: each call is synchronized. */
    final class ThreadSafe implements RandomSource {
        private final RandomSource inner;
        ThreadSafe(RandomSource inner) { this.inner = inner; }
        /**
         * The fork is the inner source's own and is not synchronized; Minecraft's thread-safe
         * source forks into another thread-safe one.
         */
        public synchronized RandomSource m_213769_() { return inner.m_213769_(); }
        public synchronized PositionalRandomFactory m_188582_() { return inner.m_188582_(); }
        public synchronized void m_188584_(long seed) { inner.m_188584_(seed); }
        public synchronized int m_188502_() { return inner.m_188502_(); }
        public synchronized int m_188503_(int bound) { return inner.m_188503_(bound); }
        public synchronized long m_188505_() { return inner.m_188505_(); }
        public synchronized boolean m_188499_() { return inner.m_188499_(); }
        public synchronized float m_188501_() { return inner.m_188501_(); }
        public synchronized double m_188500_() { return inner.m_188500_(); }
        public synchronized double m_188583_() { return inner.m_188583_(); }
    }
}
