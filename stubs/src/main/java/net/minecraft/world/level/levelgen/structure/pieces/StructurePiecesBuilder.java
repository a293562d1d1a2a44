// Stand-in for Minecraft's StructurePiecesBuilder: collects pieces while a structure is laid out.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePieceAccessor;

public class StructurePiecesBuilder implements StructurePieceAccessor {
    private final List<StructurePiece> pieces = new ArrayList<>();

    @Override
    public void m_142679_(StructurePiece piece) { pieces.add(piece); }

    @Nullable
    @Override
    public StructurePiece m_141921_(BoundingBox box) {
        for (StructurePiece piece : pieces) if (piece.m_73547_().m_71049_(box)) return piece;
        return null;
    }

    public void m_192781_(int dy) {
        for (StructurePiece piece : pieces) piece.m_6324_(0, dy, 0);
    }

    public BoundingBox m_192798_() { return StructurePiece.m_192654_(pieces.stream()); }

    public boolean m_192797_() { return pieces.isEmpty(); }

    public PiecesContainer m_192780_() { return new PiecesContainer(pieces); }
}
