// Stand-in for Minecraft's RandomState: the seeded noise router and climate sampler of a world.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final long seed;
    private final PositionalRandomFactory random;
    private final NoiseRouter router;
    private final Climate.Sampler sampler;
    private final SurfaceSystem surfaceSystem;

    private RandomState(NoiseGeneratorSettings settings, long seed) {
        this.seed = seed;
        // Always a legacy random, where Minecraft chooses between a Xoroshiro and a legacy random
        // from the settings.
        this.random = new LegacyRandomSource(seed).m_188582_();
        // Each noise gets its own seeded instance, keyed by the noise parameters it holds.
        this.router = settings.f_209353_().m_224412_(new DensityFunction.Visitor() {
            @Override public DensityFunction m_214017_(DensityFunction function) { return function; }

            @Override public DensityFunction.NoiseHolder m_213918_(DensityFunction.NoiseHolder noise) {
                // Seeded from the text of the noise parameters, where Minecraft seeds each noise
                // from its registry key.
                RandomSource source = random.m_224540_(String.valueOf(noise.f_223997_().m_203334_()));
                return new DensityFunction.NoiseHolder(noise.f_223997_(), NormalNoise.m_230504_(source, noise.f_223997_().m_203334_()));
            }
        });
        this.sampler = new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(),
                router.erosion(), router.depth(), router.ridges());
        this.surfaceSystem = new SurfaceSystem(this, settings.f_64440_(), settings.f_64444_(), random);
    }

    public static RandomState m_255302_(NoiseGeneratorSettings settings, long seed) {
        return new RandomState(settings, seed);
    }

    public NoiseRouter m_224578_() { return router; }

    public Climate.Sampler m_224579_() { return sampler; }

    public SurfaceSystem m_224577_() { return surfaceSystem; }
}
