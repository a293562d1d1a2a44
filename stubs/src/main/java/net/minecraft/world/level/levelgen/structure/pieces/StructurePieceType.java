// Stand-in for Minecraft's StructurePieceType: rebuilds a saved structure piece from its tag.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public interface StructurePieceType {
    StructurePiece m_210014_(StructurePieceSerializationContext context, CompoundTag tag);

    interface ContextlessType extends StructurePieceType {
        StructurePiece m_210019_(CompoundTag tag);

        @Override
        default StructurePiece m_210014_(StructurePieceSerializationContext context, CompoundTag tag) { return m_210019_(tag); }
    }

    interface StructureTemplateType extends StructurePieceType {
        StructurePiece m_210028_(StructureTemplateManager manager, CompoundTag tag);

        @Override
        default StructurePiece m_210014_(StructurePieceSerializationContext context, CompoundTag tag) {
            return m_210028_(context.f_192762_(), tag);
        }
    }
}
