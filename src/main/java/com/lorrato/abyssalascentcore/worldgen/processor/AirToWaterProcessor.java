/*
 * Rewrites template blocks one at a time as they are placed. A block whose state passes the
 * m_60795_ check and whose m_123342_ coordinate is strictly below level.m_5736_() is swapped for
 * the default state of Blocks.f_49990_, and every other block passes through untouched. For
 * example, if m_5736_() returns 63, a matching block at 62 changes and one at 63 stays.
 */
package com.lorrato.abyssalascentcore.worldgen.processor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class AirToWaterProcessor extends StructureProcessor {
    /** Shared instance; this processor is stateless so one instance serves every template. */
    public static final AirToWaterProcessor INSTANCE = new AirToWaterProcessor();

    private AirToWaterProcessor() {}

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos structurePos, BlockPos structurePiecePos,
                                                        StructureTemplate.StructureBlockInfo original,
                                                        StructureTemplate.StructureBlockInfo block, StructurePlaceSettings settings) {
        // Template air placed below sea level becomes water.
        if (block != null && block.f_74676_().m_60795_() && block.f_74675_().m_123342_() < level.m_5736_()) {
            // The position is kept, but the third argument is null, so any tag the template stored
            // for that spot is not carried over.
            return new StructureTemplate.StructureBlockInfo(block.f_74675_(), Blocks.f_49990_.m_49966_(), null);
        }
        return block;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return StructureProcessorType.f_74461_;
    }
}
