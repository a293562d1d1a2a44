/*
 * Works over the whole placed list. It first marks every position the template places, then walks
 * each cell of the clipped box and asks the level what is there. Cells that are not marked and
 * whose level state passes the m_60795_ check get a Blocks.f_49990_ default state appended. The
 * box is fixed at construction, while the clip comes from the settings at call time.
 */
package com.lorrato.abyssalascentcore.worldgen.processor;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Fills every air position inside the given piece box, clipped to the placement's bounding box,
 * that the template does not place a block at, with water.
 */
public final class VoidWaterProcessor extends StructureProcessor {
    private final BoundingBox piece;

    public VoidWaterProcessor(BoundingBox piece) {
        this.piece = piece;
    }

    @Override
    public List<StructureTemplate.StructureBlockInfo> m_276976_(
            ServerLevelAccessor level,
            BlockPos structurePos,
            BlockPos pivot,
            List<StructureTemplate.StructureBlockInfo> originals,
            List<StructureTemplate.StructureBlockInfo> processed,
            StructurePlaceSettings settings) {
        // With no settings box, the piece box is used alone; otherwise the two are intersected.
        // For example, piece x 0..15 and limit x 8..23 give 8..15.
        BoundingBox limit = settings.m_74409_();
        int minX = piece.m_162395_();
        int minY = piece.m_162396_();
        int minZ = piece.m_162398_();
        int maxX = piece.m_162399_();
        int maxY = piece.m_162400_();
        int maxZ = piece.m_162401_();
        if (limit != null) {
            minX = Math.max(minX, limit.m_162395_());
            minY = Math.max(minY, limit.m_162396_());
            minZ = Math.max(minZ, limit.m_162398_());
            maxX = Math.min(maxX, limit.m_162399_());
            maxY = Math.min(maxY, limit.m_162400_());
            maxZ = Math.min(maxZ, limit.m_162401_());
        }
        // An empty range on any axis leaves nothing to fill, so the list is returned as given.
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            return processed;
        }

        // Positions the template already places a block at are left alone.
        LongOpenHashSet occupied = new LongOpenHashSet(processed.size());
        for (StructureTemplate.StructureBlockInfo block : processed) {
            // Keys come from m_121878_, one long per position. A processed info counts even if its
            // own state is air, which leaves that cell to the template.
            occupied.add(block.f_74675_().m_121878_());
        }

        List<StructureTemplate.StructureBlockInfo> out = null;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // All bounds are inclusive, so a 16 by 16 by 10 box means 2560 level lookups.
                for (int y = minY; y <= maxY; y++) {
                    pos.m_122178_(x, y, z);
                    if (occupied.contains(pos.m_121878_()) || !level.m_8055_(pos).m_60795_()) {
                        continue;
                    }
                    if (out == null) {
                        out = new ArrayList<>(processed);
                    }
                    // The mutable cursor is reused for every cell, so each added info takes
                    // pos.m_7949_() instead of the cursor itself.
                    out.add(new StructureTemplate.StructureBlockInfo(pos.m_7949_(), Blocks.f_49990_.m_49966_(), null));
                }
            }
        }
        return out == null ? processed : out;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return StructureProcessorType.f_74461_;
    }
}
