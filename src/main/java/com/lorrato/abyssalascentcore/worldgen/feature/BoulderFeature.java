/*
 * Fills an ellipsoid of blocks from the configured provider around the block under the placement
 * position. Its horizontal radius is drawn anew for each placement, and its vertical half-height
 * is the radius times flatten. Each cell of the bounding box is tested against a normalised
 * ellipsoid distance with a random cut-off. Only cells holding air or fluid-free replaceable
 * blocks are overwritten, so existing terrain keeps its shape inside the boulder.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A boulder: a roughly ellipsoidal lump of blocks, centred on the block below
 * the placement position.
 */
public final class BoulderFeature extends Feature<BoulderFeature.Config> {

    public BoulderFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        Config config = context.m_159778_();

        // needs a block under the placement position to rest on
        BlockPos base = context.m_159777_().m_7495_();
        // This is the only path that returns false; every later path returns true, even when no
        // block is set.
        if (level.m_8055_(base).m_60795_())
            return false;

        int radius = config.radius().m_214085_(random);
        // Example: radius 4 with the default flatten 0.75 gives half-height 3.0; radius 1 with
        // flatten 0.1 would give 0.1, which is raised to 1.0 so at least one layer is scanned
        // above and below.
        double halfHeight = Math.max(1.0, radius * config.flatten());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            // The bounds round half-height up, so radius 5 with flatten 0.5 (half-height 2.5)
            // scans dy from -3 to 3 and leaves the distance test to trim the outer layer.
            for (int dy = -(int) Math.ceil(halfHeight); dy <= (int) Math.ceil(halfHeight); dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // a jittered edge, so the outline is not a clean ellipsoid
                    double d = (dx * dx + dz * dz) / (double) (radius * radius)
                            + (dy * dy) / (halfHeight * halfHeight);
                    // Example with radius 4 and half-height 3: dx 4, dy 0, dz 0 gives d = 16/16 +
                    // 0 = 1.0, which is kept only when 0.3 times the random draw is at least 0.15;
                    // every cell takes a fresh draw.
                    if (d > 0.85 + 0.3 * random.m_188500_()) continue;
                    // only air and replaceable blocks without fluid are filled in
                    BlockPos among = pos.m_122154_(base, dx, dy, dz);
                    BlockState existing = level.m_8055_(among);
                    if (existing.m_60795_() || (existing.m_247087_() && existing.m_60819_().m_76178_()))
                        level.m_7731_(pos, config.block().m_213972_(random, pos), 2);
                }
            }
        }
        return true;
    }

    /**
     * radius is held to 1 through 10 and flatten to 0.1 through 1.0, so the scanned box is at most
     * 21 by 21 by 21.
     */
    public record Config(BlockStateProvider block, IntProvider radius, double flatten) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockStateProvider.f_68747_.fieldOf("block").forGetter(Config::block),
                IntProvider.m_146545_(1, 10).fieldOf("radius").forGetter(Config::radius),
                Codec.doubleRange(0.1, 1.0).optionalFieldOf("flatten", 0.75).forGetter(Config::flatten)
        ).apply(instance, Config::new));
    }
}
