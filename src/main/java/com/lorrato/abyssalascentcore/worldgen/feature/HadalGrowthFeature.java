/*
 * Makes ATTEMPTS tries at random columns in the origin's chunk. Each try finds the lowest water
 * block above a floor and requires the hadal forest biome beneath it. It turns the block beneath
 * into ooze, then one weighted roll picks a registered coral tree, bamboo coral, anemone feature
 * or a sponge block. Nothing happens if the ooze block is not registered. It returns true if any
 * growth was placed.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public class HadalGrowthFeature extends Feature<NoneFeatureConfiguration> {

    private static final ResourceKey<Biome> HADAL_FOREST =
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("abyssal_ascent", "hadal_forest"));
    private static final ResourceLocation OOZE = new ResourceLocation("aquatica", "ooze");
    private static final ResourceLocation CORAL_TREE = new ResourceLocation("aquatica", "hadal_coral_tree");
    private static final ResourceLocation BAMBOO_CORAL = new ResourceLocation("aquatica", "bamboo_coral");
    private static final ResourceLocation SHADOW_ANEMONE = new ResourceLocation("aquatica", "shadow_anemone");
    private static final ResourceLocation FUZZ_SPONGE = new ResourceLocation("aquatica", "fuzz_sponge");

    private static final int ATTEMPTS = 40;
    /**
     * The weights sum to TOTAL = 40. That gives the tree 12.5%, bamboo 50%, anemone 22.5% and
     * sponge 15%.
     */
    private static final int TREE = 5;
    private static final int BAMBOO = 20;
    private static final int ANEMONE = 9;
    private static final int SPONGE = 6;
    private static final int TOTAL = TREE + BAMBOO + ANEMONE + SPONGE;

    public HadalGrowthFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        Block ooze = ForgeRegistries.BLOCKS.getValue(OOZE);
        if (ooze == null || ooze == Blocks.f_50016_) {
            return false;
        }

        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        // Arithmetic shifts round down to the chunk's corner: x=37 gives 32, and x=-7 gives -16.
        int baseX = (context.m_159777_().m_123341_() >> 4) << 4;
        int baseZ = (context.m_159777_().m_123343_() >> 4) << 4;

        boolean placed = false;
        for (int i = 0; i < ATTEMPTS; i++) {
            BlockPos at = floor(level, baseX + random.m_188503_(16), baseZ + random.m_188503_(16));
            // Attempts with no water floor, or whose biome below is not hadal forest, are skipped
            // without rolling.
            if (at == null || !level.m_204166_(at.m_7495_()).m_203565_(HADAL_FOREST)) {
                continue;
            }
            // The floor becomes ooze even when the growth rolled next fails to place.
            if (!level.m_8055_(at.m_7495_()).m_60713_(ooze)) {
                level.m_7731_(at.m_7495_(), ooze.m_49966_(), 2);
            }
            // one weighted roll decides the growth
            int roll = random.m_188503_(TOTAL);
            // Rolls 0-4 pick the tree, 5-24 bamboo, 25-33 anemone and 34-39 the sponge.
            if (roll < TREE) {
                placed |= feature(level, context, CORAL_TREE, at);
            } else if (roll < TREE + BAMBOO) {
                placed |= feature(level, context, BAMBOO_CORAL, at);
            } else if (roll < TREE + BAMBOO + ANEMONE) {
                placed |= feature(level, context, SHADOW_ANEMONE, at);
            } else {
                placed |= sponge(level, at);
            }
        }
        return placed;
    }

    /**
     * Scans down from y=218 to just above the minimum build height, tracking whether the block
     * above was water. The first block directly under water that passes the state check gives the
     * position one above it. Any other non-water block resets the tracking. It returns null when
     * no column qualifies.
     */
    private static BlockPos floor(WorldGenLevel level, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, AbyssalSea.FLOOR_TOP, z);
        boolean water = false;
        for (int y = AbyssalSea.FLOOR_TOP; y > level.m_141937_(); y--) {
            pos.m_142448_(y);
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(Blocks.f_49990_)) {
                water = true;
            } else if (water && state.m_280555_()) {
                return pos.m_7494_().m_7949_();
            } else {
                water = false;
            }
        }
        return null;
    }

    /**
     * Looks the feature up by id and places it with the empty configuration, sharing the context's
     * random source. The cast is unchecked, so a feature expecting another configuration type
     * surfaces as a ClassCastException during placement, which is reported as failure.
     */
    @SuppressWarnings("unchecked")
    private static boolean feature(WorldGenLevel level, FeaturePlaceContext<NoneFeatureConfiguration> context, ResourceLocation id, BlockPos at) {
        Feature<NoneFeatureConfiguration> feature = (Feature<NoneFeatureConfiguration>) ForgeRegistries.FEATURES.getValue(id);
        if (feature == null) {
            return false;
        }
        try {
            return feature.m_225028_(NoneFeatureConfiguration.f_67816_, level, context.m_159775_(), context.m_225041_(), at);
        } catch (ClassCastException ignored) {
            return false;
        }
    }

    /**
     * Replaces the floor water block itself. The result is false when the sponge is not registered
     * or the write is refused.
     */
    private static boolean sponge(WorldGenLevel level, BlockPos at) {
        Block sponge = ForgeRegistries.BLOCKS.getValue(FUZZ_SPONGE);
        return sponge != null && sponge != Blocks.f_50016_ && level.m_7731_(at, sponge.m_49966_(), 2);
    }
}
