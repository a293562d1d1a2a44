// Stand-in for Minecraft's PiecesContainer: the list of a structure start's pieces.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> f_192741_) {
    public PiecesContainer(List<StructurePiece> f_192741_) { this.f_192741_ = List.copyOf(f_192741_); }

    public boolean m_192751_() { return f_192741_.isEmpty(); }

    public BoundingBox m_192757_() {
        return BoundingBox.m_162388_(f_192741_.stream().map(StructurePiece::m_73547_)::iterator)
                .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }
}
