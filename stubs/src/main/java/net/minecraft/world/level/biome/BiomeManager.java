// Stand-in for Minecraft's BiomeManager: looks up biomes by block position from a quart-resolution source.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    final BiomeManager.NoiseBiomeSource f_47862_;
    final long f_47863_;

    public BiomeManager(BiomeManager.NoiseBiomeSource source, long zoomSeed) {
        this.f_47862_ = source;
        this.f_47863_ = zoomSeed;
    }

    /** Biome at a block: the quart cell holding it. */
    public Holder<Biome> m_204214_(BlockPos pos) {
        return f_47862_.m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }

    public Holder<Biome> m_204210_(int quartX, int quartY, int quartZ) {
        return f_47862_.m_203495_(quartX, quartY, quartZ);
    }

    public interface NoiseBiomeSource {
        Holder<Biome> m_203495_(int quartX, int quartY, int quartZ);
    }
}
