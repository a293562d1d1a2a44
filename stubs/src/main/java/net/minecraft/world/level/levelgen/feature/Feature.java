// Stand-in for Minecraft's Feature: places blocks into a world-generation level from a settings object.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Feature<FC extends FeatureConfiguration> {
    /** A feature by its registry id. */
    public static final Codec<Feature<?>> f_65741_ = ResourceLocation.f_135803_.xmap(
            id -> ForgeRegistries.FEATURES.getValue(id), feature -> ForgeRegistries.FEATURES.getKey(feature));

    /**
     * These three are plain CoralFeature shapes that are not registered here. Minecraft registers
     * them as coral_tree, coral_mushroom and coral_claw, each as its own subclass.
     */
    public static final Feature<NoneFeatureConfiguration> f_65737_ = new CoralFeature(CoralFeature.Shape.TREE);
    public static final Feature<NoneFeatureConfiguration> f_65738_ = new CoralFeature(CoralFeature.Shape.MUSHROOM);
    public static final Feature<NoneFeatureConfiguration> f_65739_ = new CoralFeature(CoralFeature.Shape.CLAW);

    private final Codec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec.fieldOf("config")
                .xmap(config -> new ConfiguredFeature<>(this, config), ConfiguredFeature::f_65378_).codec();
    }

    public Codec<ConfiguredFeature<FC, Feature<FC>>> m_65787_() { return configuredCodec; }

    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);

    public boolean m_225028_(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return level.m_180807_(origin)
                && m_142674_(new FeaturePlaceContext<>(Optional.empty(), level, generator, random, origin, config));
    }
}
