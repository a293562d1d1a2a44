// Stand-in for Minecraft's StructureStart: a structure's pieces in one start chunk, placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    @Nullable
    private final Structure f_226846_;
    private final PiecesContainer f_192654_;
    private final ChunkPos f_73564_;
    private int f_73565_;
    @Nullable
    private volatile BoundingBox f_73566_;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.f_226846_ = structure;
        this.f_73564_ = chunkPos;
        this.f_73565_ = references;
        this.f_192654_ = pieces;
    }

    public BoundingBox m_73601_() {
        BoundingBox box = f_73566_;
        if (box == null) {
            // An empty or structure-less start gives a one-block box at the chunk's minimum corner
            // here, where Minecraft would fail, and no widening for terrain adaptation is applied.
            box = f_226846_ == null || f_192654_.m_192751_() ? new BoundingBox(f_73564_.m_45604_(), 0, f_73564_.m_45605_(), f_73564_.m_45604_(), 0, f_73564_.m_45605_())
                    : f_192654_.m_192757_();
            f_73566_ = box;
        }
        return box;
    }

    /** Places the part of each piece that falls in the chunk box. */
    public void m_226850_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos) {
        List<StructurePiece> pieces = f_192654_.f_192741_();
        if (pieces.isEmpty()) return;
        BoundingBox first = pieces.get(0).m_73547_();
        BlockPos centre = first.m_162394_();
        BlockPos pivot = new BlockPos(centre.m_123341_(), first.m_162396_(), centre.m_123343_());
        // Minecraft then runs the structure's after-place hook once the pieces are placed; this
        // stub does not.
        for (StructurePiece piece : pieces) {
            if (piece.m_73547_().m_71049_(chunkBox)) {
                piece.m_213694_(level, structures, generator, random, chunkBox, chunkPos, pivot);
            }
        }
    }

    public boolean m_73603_() { return !f_192654_.m_192751_(); }

    public ChunkPos m_163625_() { return f_73564_; }

    public int m_73608_() { return f_73565_; }

    public List<StructurePiece> m_73602_() { return f_192654_.f_192741_(); }

    public Structure m_226861_() { return f_226846_; }
}
