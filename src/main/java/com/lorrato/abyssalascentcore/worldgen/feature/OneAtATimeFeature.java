/*
 * Wraps another configured feature so that its placements run one at a time. The placement method
 * takes the level, generator, random source and origin from its own context. It passes them to the
 * wrapped feature's place call inside a block synchronized on one static lock object, and returns
 * that call's result.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Places a configured feature while holding a process-wide lock, so no two
 * placements through this feature run at the same time.
 */
public final class OneAtATimeFeature extends Feature<OneAtATimeFeature.Config> {
    /**
     * Static, so every instance and every config of this feature type shares this one lock.
     * Placements made through any other feature are not held by it.
     */
    private static final Object LOCK = new Object();

    public OneAtATimeFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        synchronized (LOCK) {
            return context.m_159778_().feature().m_203334_().m_224953_(
                context.m_159774_(), context.m_159775_(), context.m_225041_(), context.m_159777_()
            );
        }
    }

    /**
     * Holds the single configured feature that is run under the lock.
     */
    public record Config(Holder<ConfiguredFeature<?, ?>> feature) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ConfiguredFeature.f_65374_.fieldOf("feature").forGetter(Config::feature)
        ).apply(instance, Config::new));
    }
}
