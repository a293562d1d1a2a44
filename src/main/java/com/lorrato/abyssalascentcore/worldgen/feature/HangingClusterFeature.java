/*
 * Places a ceiling-hung blob of blocks built from a block provider and two integer ranges. The
 * placement method first requires a non-air origin, air directly below it and no air in the four
 * blocks above it, and returns false otherwise. It then rolls a size and a length once and walks
 * layers from two above the origin down to `length` below it. Each layer is filled with a jittered
 * disc whose radius stays constant at and above the origin and shrinks linearly below it. The
 * codec limits radius to 1–6 and length to 1–16.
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
 * A blob of block_state anchored to a ceiling that is widest where it meets the
 * rock and tapers as it hangs, so a patch reads as a cluster rather than a
 * uniform plate.
 *
 * The feature only fires when {@code pos} is solid with air directly below and
 * solid blocks for four blocks above it. Layers at and above the origin replace
 * solid blocks; layers below it fill air.
 */
public final class HangingClusterFeature extends Feature<HangingClusterFeature.Config> {
    /**
     * Layer offset above the origin where the layer loop starts. With 2, the layers at offsets 2,
     * 1 and 0 are all full size and only replace non-air blocks.
     */
    private static final int ROOT = 2;
    private static final int COVER = 2;

    public HangingClusterFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        Config cfg = context.m_159778_();
        RandomSource rand = context.m_225041_();
        BlockPos ceiling = context.m_159777_();

        if (level.m_8055_(ceiling).m_60795_() || !level.m_8055_(ceiling.m_7495_()).m_60795_()) {
            return false;
        }
        // Any air within four blocks above rejects the origin, so only a ceiling at least four
        // blocks thick qualifies.
        for (int up = 1; up <= 4; up++) {
            if (level.m_8055_(ceiling.m_6630_(up)).m_60795_()) {
                return false; /* not a tight ceiling */
            }
        }

        // Both values are drawn once per placement, so every layer of one blob shares the same
        // size and taper length.
        int size = cfg.radius().m_214085_(rand);
        int length = cfg.length().m_214085_(rand);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (int dy = ROOT; dy >= -length; dy--) {
            /* Layers at and above the origin keep full size, then the blob
             * tapers off over `length`. */
            double r = dy >= 0 ? size : size * (1.0 + (double) dy / (length + 1));
            // Below the origin the radius is size × (1 + dy/(length+1)), which bottoms out at
            // size/(length+1). With size 3 and length 5, dy −1 gives 2.5 and dy −5 gives 0.5, so
            // `lim`, the half-width of the scanned square, is 3 and then 1.
            int lim = (int) Math.ceil(r);
            for (int dx = -lim; dx <= lim; dx++) {
                for (int dz = -lim; dz <= lim; dz++) {
                    /* Per-cell jitter gives the silhouette a ragged, natural edge. */
                    double jittered = r * (0.75 + 0.35 * rand.m_188500_());
                    // The jitter factor lies in [0.75, 1.1) and is redrawn for every cell. A cell
                    // may therefore be filled out to 1.1 r, or skipped from 0.75 r outward.
                    // Distances are compared squared to avoid a square root.
                    if (dx * dx + dz * dz > jittered * jittered) {
                        continue;
                    }
                    m.m_122154_(ceiling, dx, dy, dz);
                    BlockState at = level.m_8055_(m);
                    /* Layers at and above the origin replace solid blocks so the
                     * patch sinks into the ceiling; layers below fill air so it
                     * hangs down into the cave. */
                    boolean canReplace = dy >= 0 ? !at.m_60795_() : at.m_60795_();
                    if (canReplace) {
                        level.m_7731_(m, cfg.block().m_213972_(rand, m), 2);
                    }
                }
            }
        }
        // Returns true once the origin checks pass, even if no block in the blob was actually
        // changed.
        return true;
    }

    /**
     * `block` supplies the state for each placed position, `radius` the full-size disc radius, and
     * `length` the number of tapering layers below the origin.
     */
    public record Config(BlockStateProvider block, IntProvider radius, IntProvider length)
            implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockStateProvider.f_68747_.fieldOf("block").forGetter(Config::block),
                IntProvider.m_146545_(1, 6).fieldOf("radius").forGetter(Config::radius),
                IntProvider.m_146545_(1, 16).fieldOf("length").forGetter(Config::length)
        ).apply(i, Config::new));
    }
}
