/*
 * Routes random draws by thread: code running on a ParallelWorker draws from that worker's own
 * random field, and every other thread draws from one shared source. The three methods above the
 * value draws are routed the same way, so forking and reseeding are split per thread too.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

/** Gives each {@link ParallelWorker} its own random source; other threads use the shared one. */
public final class ParallelRandom implements RandomSource {
    private final RandomSource shared = RandomSource.m_216337_();

    private RandomSource current() {
        // Checked on every call, so one instance can be handed out once and still give each worker
        // thread its own sequence.
        return Thread.currentThread() instanceof ParallelWorker worker ? worker.random : shared;
    }

    @Override public RandomSource m_213769_() { return current().m_213769_(); }
    @Override public PositionalRandomFactory m_188582_() { return current().m_188582_(); }
    @Override public void m_188584_(long seed) { current().m_188584_(seed); }

    @Override public int m_188502_() { return current().m_188502_(); }
    @Override public int m_188503_(int bound) { return current().m_188503_(bound); }
    @Override public long m_188505_() { return current().m_188505_(); }
    @Override public boolean m_188499_() { return current().m_188499_(); }
    @Override public float m_188501_() { return current().m_188501_(); }
    @Override public double m_188500_() { return current().m_188500_(); }
    @Override public double m_188583_() { return current().m_188583_(); }
}
