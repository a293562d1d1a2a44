// Stand-in for Minecraft's PoolElementStructurePiece: a jigsaw piece placing one pool element.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    /**
     * Loading a piece back from a tag always throws here, whereas Minecraft rebuilds pool element
     * pieces from the saved tag.
     */
    public static final StructurePieceType TYPE = (StructurePieceType.ContextlessType) tag -> {
        throw new UnsupportedOperationException("Pool element pieces are not reloaded by the stand-in");
    };

    protected final StructurePoolElement f_72598_;
    protected BlockPos f_72599_;
    private final int f_72600_;
    protected final Rotation f_72601_;
    private final List<JigsawJunction> f_72602_ = new ArrayList<>();
    private final StructureTemplateManager f_210034_;

    public PoolElementStructurePiece(StructureTemplateManager templates, StructurePoolElement element, BlockPos position,
                                     int groundLevelDelta, Rotation rotation, BoundingBox box) {
        super(TYPE, 0, box);
        this.f_210034_ = templates;
        this.f_72598_ = element;
        this.f_72599_ = position;
        this.f_72600_ = groundLevelDelta;
        this.f_72601_ = rotation;
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("PosX", f_72599_.m_123341_());
        tag.m_128405_("PosY", f_72599_.m_123342_());
        tag.m_128405_("PosZ", f_72599_.m_123343_());
        tag.m_128405_("ground_level_delta", f_72600_);
        tag.m_128359_("rotation", f_72601_.name());
        // The element is written as its toString text, where Minecraft encodes it with the pool
        // element codec, and the junctions are not saved, though Minecraft writes them to the tag.
        tag.m_128359_("pool_element", f_72598_.toString());
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        f_72598_.m_213695_(f_210034_, level, structures, generator, f_72599_, pivot, f_72601_, chunkBox, random, false);
    }

    @Override
    public void m_6324_(int dx, int dy, int dz) {
        super.m_6324_(dx, dy, dz);
        f_72599_ = f_72599_.m_7918_(dx, dy, dz);
    }

    @Override
    public Rotation m_6830_() { return f_72601_; }

    public StructurePoolElement m_209918_() { return f_72598_; }

    public BlockPos m_72646_() { return f_72599_; }

    public int m_72647_() { return f_72600_; }

    public void m_209916_(JigsawJunction junction) { f_72602_.add(junction); }

    public List<JigsawJunction> m_72648_() { return f_72602_; }

    @Override
    public String toString() { return "PoolElement[" + f_72599_ + "," + f_72601_ + "," + f_72598_ + "]"; }
}
