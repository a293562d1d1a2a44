/*
 * Runs once over the whole chunk containing the origin, wherever the origin lies in it. In
 * sections whose palette shows lava or the trigger block, each lava liquid block becomes the
 * replacement block. Each trigger block gets a bubble column built upward through water above it.
 * The replacement is another mod's block when that is registered, and otherwise the same vanilla
 * block that triggers the columns. It returns true if any block was written.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public class GeothermalSettleFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * A block from another mod namespace, used only when it is registered.
     */
    private static final ResourceLocation PRIMAL_MAGMA = new ResourceLocation("alexscaves", "primal_magma");
    /**
     * A single fixed column state, with its boolean property set to true, is placed for every
     * column block.
     */
    private static final BlockState COLUMN = Blocks.f_50628_.m_49966_()
            .m_61124_(BubbleColumnBlock.f_50956_, true);

    public GeothermalSettleFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        ChunkAccess chunk = level.m_46865_(context.m_159777_());
        // Resolved once per run, not once per lava block.
        BlockState noLava = noLava();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minX = chunk.m_7697_().m_45604_();
        int minZ = chunk.m_7697_().m_45605_();
        boolean changed = false;
        for (int index = 0; index < chunk.m_151559_(); index++) {
            LevelChunkSection section = chunk.m_183278_(index);
            // All-air sections are skipped.
            if (section.m_188008_()) {
                continue;
            }
            // These palette-level tests let sections with no matching state skip the 4096-block
            // loop entirely.
            boolean lava = section.m_63019_().m_63109_(state -> state.m_60819_().m_205070_(FluidTags.f_13132_));
            boolean magma = section.m_63019_().m_63109_(state -> state.m_60713_(Blocks.f_50450_));
            if (!lava && !magma) {
                continue;
            }
            // Converts the section index to its lowest block y. For example, section coordinate 3
            // gives baseY 48.
            int baseY = SectionPos.m_123223_(chunk.m_151568_(index));
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.m_62982_(x, y, z);
                        pos.m_122178_(minX + x, baseY + y, minZ + z);
                        // Only lava liquid blocks are replaced, both sources and flowing lava.
                        // Other blocks holding lava fluid are left alone.
                        if (lava && state.m_60734_() instanceof LiquidBlock
                                && state.m_60819_().m_205070_(FluidTags.f_13132_)) {
                            level.m_7731_(pos, noLava, 2);
                            changed = true;
                        } else if (magma && state.m_60713_(Blocks.f_50450_)) {
                            // The immutable copy matters because pos is reused by the loop.
                            changed |= buildColumn(level, pos.m_7949_());
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Starts one above the base and climbs while each block can hold a column, stopping below the
     * maximum build height. Existing column blocks are rewritten too. It returns whether anything
     * was written.
     */
    private static boolean buildColumn(WorldGenLevel level, BlockPos magma) {
        BlockPos.MutableBlockPos up = magma.m_122032_().m_122184_(0, 1, 0);
        boolean placed = false;
        while (up.m_123342_() < level.m_151558_() && canHoldColumn(level.m_8055_(up))) {
            level.m_7731_(up, COLUMN, 2);
            placed = true;
            up.m_122184_(0, 1, 0);
        }
        return placed;
    }

    /**
     * Plain water qualifies only when its fluid is a source, so flowing water ends the column.
     */
    private static boolean canHoldColumn(BlockState state) {
        return state.m_60713_(Blocks.f_50628_)
                || (state.m_60713_(Blocks.f_49990_) && state.m_60819_().m_76170_());
    }

    /**
     * Falls back to the vanilla block when the id is missing, either null or air.
     */
    private static BlockState noLava() {
        Block primal = ForgeRegistries.BLOCKS.getValue(PRIMAL_MAGMA);
        return primal != null && primal != Blocks.f_50016_
                ? primal.m_49966_()
                : Blocks.f_50450_.m_49966_();
    }
}
