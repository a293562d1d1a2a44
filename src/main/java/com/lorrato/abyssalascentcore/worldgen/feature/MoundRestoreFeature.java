/*
 * Repairs mound structure pieces while a chunk is being decorated. It builds a box covering the
 * chunk's columns from the minimum build height to the top of the world. It then follows every
 * structure reference stored in the chunk back to its start chunk and loads that chunk's structure
 * start. Each mound piece whose box intersects the column box is asked to repair itself within
 * that box. The result is true only if at least one piece was repaired.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.lorrato.abyssalascentcore.worldgen.structures.MoundPiece;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Per-chunk repair pass for {@link MoundPiece}s: every mound piece referenced by
 * this chunk whose bounds meet the chunk's full-height columns is asked to
 * repair itself within those columns.
 */
public final class MoundRestoreFeature extends Feature<NoneFeatureConfiguration> {
    public MoundRestoreFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        ChunkPos center = new ChunkPos(context.m_159777_());
        // The top is one below the build limit because the box's maximum coordinates are
        // inclusive.
        BoundingBox bounds = new BoundingBox(center.m_45604_(),
            level.m_141937_(),
            center.m_45605_(),
            center.m_45608_(),
            level.m_151558_() - 1,
            center.m_45609_());
        boolean restored = false;
        ChunkAccess chunk = level.m_6325_(center.f_45578_, center.f_45579_);
        // The references map each structure to packed positions of start chunks that reach into
        // this chunk. A start is stored in the chunk at that position, which is not necessarily
        // this one.
        for (Map.Entry<Structure, LongSet> byStructure : chunk.m_62769_().entrySet()) {
            for (LongIterator it = byStructure.getValue().iterator(); it.hasNext(); ) {
                long packed = it.nextLong();
                ChunkPos origin = new ChunkPos(packed);
                /* Skip start chunks the generation region can't reach. */
                if (level instanceof WorldGenRegion region && !region.m_7232_(origin.f_45578_, origin.f_45579_)) {
                    continue;
                }
                ChunkAccess originChunk = level.m_46819_(origin.f_45578_, origin.f_45579_, ChunkStatus.f_62315_);
                StructureStart start = originChunk.m_213652_(byStructure.getKey());
                // The start chunk may hold no start for this structure, or a start that fails the
                // validity test; both cases are skipped.
                if (start == null || !start.m_73603_()) {
                    continue;
                }
                for (StructurePiece piece : start.m_73602_()) {
                    // Several pieces of one start, or pieces from different structures, can all be
                    // repaired in one pass. The bounds passed in keep each repair to this chunk's
                    // columns.
                    if (piece instanceof MoundPiece mound && mound.m_73547_().m_71049_(bounds)) {
                        mound.repair(level, bounds);
                        restored = true;
                    }
                }
            }
        }
        return restored;
    }
}
