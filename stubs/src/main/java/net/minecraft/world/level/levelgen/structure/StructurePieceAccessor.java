// Stand-in for Minecraft's StructurePieceAccessor: where pieces are added while laying out.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

public interface StructurePieceAccessor {
    void m_142679_(StructurePiece piece);

    @Nullable
    StructurePiece m_141921_(BoundingBox box);
}
