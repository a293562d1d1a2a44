/*
 * Rewrites the ground of every column in the placing chunk, from the lowest to the highest build
 * height. Blocks in the replace set become a state from the block provider, and blocks in the
 * remove set become air. Either change also calls ShoreLakeFeature.clearPlantsOn on the cell,
 * before the swap for replaced blocks and after it for removed ones. A block changes only when
 * nearBiome finds a configured biome at its own position or at one of eight points margin blocks
 * away. Config holds the biome set, the margin, both block sets and the provider, and its CODEC
 * decodes them.
 */
package com.lorrato.abyssalascentcore.worldgen.feature.ground;

import com.lorrato.abyssalascentcore.worldgen.feature.ShoreLakeFeature;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Swaps the biome's ground for another palette throughout the chunk: every
 * {@code replace} block in or near the configured biomes becomes {@code block},
 * every {@code remove} block becomes air, and plants standing on changed blocks
 * are cleared. {@code margin} extends the biome check sideways.
 */
public final class CaveGroundFeature extends Feature<CaveGroundFeature.Config> {
    public CaveGroundFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        Config config = context.m_159778_();
        // The origin only picks the chunk. The loops below cover all 16 by 16 columns of it,
        // wherever in the chunk the origin lies.
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean placed = false;
        // Tag checks are only redone when the state changes from the previous block.
        BlockState last = null;
        // These start false and last starts null, so the first block always fails the state !=
        // last test and fills both flags.
        boolean lastGround = false;
        boolean lastPlant = false;

        for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++) {
            for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
                    BlockState state = level.m_8055_(pos.m_122178_(x, y, z));
                    if (state != last) {
                        last = state;
                        lastGround = state.m_204341_(config.replace());
                        // A state that is in both sets counts as ground only, so it is replaced
                        // rather than emptied.
                        lastPlant = !lastGround && state.m_204341_(config.remove());
                    }
                    // The biome test runs only for blocks in one of the sets, since && stops at a
                    // false left side; blocks in neither set never trigger a biome lookup.
                    if ((lastGround || lastPlant) && nearBiome(level, config, pos)) {
                        if (lastPlant) {
                            // Flag 2 sends the change to clients without notifying neighbouring
                            // blocks.
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                            // The emptied block leaves its plants standing unsupported.
                            ShoreLakeFeature.clearPlantsOn(level, pos);
                            placed = true;
                        } else {
                            // This runs while the original block is still in place, unlike the
                            // remove branch, which calls it after setting air.
                            ShoreLakeFeature.clearPlantsOn(level, pos);
                            // The provider is sampled with the feature's random and this position,
                            // so a weighted or noise-based provider can yield a different state
                            // for each cell.
                            level.m_7731_(pos, config.block().m_213972_(context.m_225041_(), pos), 2);
                            placed = true;
                        }
                    }
                }
            }
        }
        // True if at least one block changed anywhere in the chunk.
        return placed;
    }

    private static boolean nearBiome(WorldGenLevel level, Config config, BlockPos pos) {
        // The block's own biome is checked first, and a hit returns without looking at margin.
        if (config.biomes().m_203333_(level.m_204166_(pos))) {
            return true;
        }
        int m = config.margin();
        // With margin 0 only the exact position counts.
        if (m == 0) {
            return false;
        }
        BlockPos.MutableBlockPos near = new BlockPos.MutableBlockPos();
        // Probes the eight points of a square with half-side m at the same height, not every block
        // inside it. With margin 6 at (100, y, 40) it tests x/z (94, 34), (94, 40), (94, 46),
        // (100, 34), (100, 46), (106, 34), (106, 40) and (106, 46).
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if ((dx != 0 || dz != 0) && config.biomes().m_203333_(level.m_204166_(near.m_122154_(pos, dx * m, 0, dz * m)))) {
                    return true;
                }
            }
        }
        return false;
    }

    public record Config(HolderSet<Biome> biomes, int margin, HolderSet<Block> replace, BlockStateProvider block,
                         HolderSet<Block> remove) implements FeatureConfiguration {
        /**
         * Margin is limited to 0 to 15 and defaults to 6. Remove defaults to an empty set, so a
         * config without it only replaces blocks.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                RegistryCodecs.m_206277_(Registries.f_256952_).fieldOf("biomes").forGetter(Config::biomes),
                Codec.intRange(0, 15).optionalFieldOf("margin", 6).forGetter(Config::margin),
                RegistryCodecs.m_206277_(Registries.f_256747_).fieldOf("replace").forGetter(Config::replace),
                BlockStateProvider.f_68747_.fieldOf("block").forGetter(Config::block),
                RegistryCodecs.m_206277_(Registries.f_256747_).optionalFieldOf("remove", HolderSet.m_205809_()).forGetter(Config::remove)
        ).apply(instance, Config::new));
    }
}
