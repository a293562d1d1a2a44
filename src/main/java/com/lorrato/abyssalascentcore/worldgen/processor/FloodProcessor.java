/*
 * Runs once over the whole placed list rather than block by block. It needs this because it pairs
 * each original with its processed result by index and reads the level beneath it. Only infos
 * whose original y is 0 are considered. Each one kept may add a column of copies below it, judged
 * by the level's current blocks and not by other template entries. The input list is never
 * changed: a copy is made on the first addition and returned, and otherwise the same list comes
 * back.
 */
package com.lorrato.abyssalascentcore.worldgen.processor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Extends the template's bottom layer downwards: for every non-air, fluid-free block on the
 * template's lowest layer, up to {@link #FOUNDATION} extra blocks of the same state are placed
 * straight below it, as long as the level has water there.
 */
public final class FloodProcessor extends StructureProcessor {
    public static final FloodProcessor INSTANCE = new FloodProcessor();

    /** Maximum foundation depth below the floor, in blocks. */
    private static final int FOUNDATION = 24;

    private FloodProcessor() {}

    @Override
    public List<StructureTemplate.StructureBlockInfo> m_276976_(
            ServerLevelAccessor level,
            BlockPos structurePos,
            BlockPos pivot,
            List<StructureTemplate.StructureBlockInfo> originals,
            List<StructureTemplate.StructureBlockInfo> blocks,
            StructurePlaceSettings settings) {
        // Pairing by index only means something when both lists line up, so a size mismatch skips
        // the whole pass.
        if (originals.size() != blocks.size()) {
            return blocks;
        }

        List<StructureTemplate.StructureBlockInfo> out = null;
        for (int i = 0; i < originals.size(); i++) {
            if (originals.get(i).f_74675_().m_123342_() != 0) {
                continue;
            }
            StructureTemplate.StructureBlockInfo processed = blocks.get(i);
            BlockState fill = processed.f_74676_();
            if (fill.m_60795_() || !fill.m_60819_().m_76178_()) {
                continue;
            }
            // When the settings carry a bounding box, floor blocks whose processed position falls
            // outside it are skipped; with no box, every floor block is eligible.
            if (settings.m_74409_() != null && !settings.m_74409_().m_71051_(processed.f_74675_())) {
                continue;
            }
            // Example: with three Blocks.f_49990_ blocks under a floor block and then something
            // else, depths 1 to 3 are added and depth 4 breaks. At most FOUNDATION (24) copies are
            // added per column, each with a null tag.
            for (int depth = 1; depth <= FOUNDATION; depth++) {
                BlockPos below = processed.f_74675_().m_6625_(depth);
                if (!level.m_8055_(below).m_60713_(Blocks.f_49990_)) {
                    // The column stops at the first block that is not water.
                    break;
                }
                if (out == null) {
                    out = new ArrayList<>(blocks);
                }
                out.add(new StructureTemplate.StructureBlockInfo(below, fill, null));
            }
        }
        return out == null ? blocks : out;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return StructureProcessorType.f_74461_;
    }
}
