// Stand-in for Minecraft's BiomeSource: answers the biome of a quart cell and lists the possible ones.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public abstract class BiomeSource implements BiomeResolver {
    private Set<Holder<Biome>> possible;

    protected BiomeSource() {}

    protected abstract Codec<? extends BiomeSource> m_5820_();

    protected abstract Stream<Holder<Biome>> m_274359_();

    public abstract Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    public Set<Holder<Biome>> m_207840_() {
        if (possible == null) {
            // Minecraft memoises an immutable set, while this stub fills a mutable one on first
            // call, without synchronisation.
            possible = m_274359_().collect(Collectors.toCollection(LinkedHashSet::new));
        }
        return possible;
    }
}
