// Stand-in for Minecraft's ConfiguredFeature: a feature paired with its settings.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F f_65377_, FC f_65378_) {
    private static final Codec<Feature<?>> TYPE = Feature.f_65741_.fieldOf("type").codec();

    /** An inline configured feature, {"type": feature id, "config": {...}}, read with the named feature's codec. */
    public static final Codec<ConfiguredFeature<?, ?>> f_65373_ = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ConfiguredFeature<?, ?>, T>> decode(DynamicOps<T> ops, T input) {
            return TYPE.decode(ops, input).flatMap(type -> type.getFirst() == null
                    ? DataResult.error("Unknown feature type")
                    : type.getFirst().m_65787_().decode(ops, input).map(p -> Pair.of(p.getFirst(), p.getSecond())));
        }

        @Override
        public <T> DataResult<T> encode(ConfiguredFeature<?, ?> input, DynamicOps<T> ops, T prefix) {
            return TYPE.encode(input.f_65377_(), ops, prefix).flatMap(withType -> encodeConfig(input, ops, withType));
        }
    };

    /**
     * Only inline features are read, into direct holders, and a holder is written as its value,
     * where Minecraft's holder codec also takes a registry id and writes a registered feature by
     * its id.
     */
    public static final Codec<Holder<ConfiguredFeature<?, ?>>> f_65374_ = f_65373_.xmap(Holder::m_205709_, Holder::m_203334_);

    @SuppressWarnings("unchecked")
    private static <C extends FeatureConfiguration, T> DataResult<T> encodeConfig(ConfiguredFeature<?, ?> input, DynamicOps<T> ops, T prefix) {
        Feature<C> feature = (Feature<C>) input.f_65377_();
        return feature.m_65787_().encode((ConfiguredFeature<C, Feature<C>>) input, ops, prefix);
    }

    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return f_65377_.m_225028_(f_65378_, level, generator, random, origin);
    }
}
