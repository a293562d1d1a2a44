// Stand-in for Minecraft's StructurePiece: one part of a structure, with its box, saved to and loaded from a tag.
package net.minecraft.world.level.levelgen.structure;

import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected BoundingBox f_73383_;
    @Nullable
    private Direction f_73379_;
    private Mirror f_73380_ = Mirror.NONE;
    private Rotation f_73381_ = Rotation.NONE;
    protected int f_73384_;
    private final StructurePieceType f_73382_;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.f_73382_ = type;
        this.f_73384_ = genDepth;
        this.f_73383_ = box;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), boxFrom(tag.m_128465_("BB")));
        int o = tag.m_128451_("O");
        m_73519_(o == -1 ? null : Direction.m_122407_(o));
    }

    private static BoundingBox boxFrom(int[] b) {
        // A BB array whose length is not six gives a box at the origin here, unlike Minecraft,
        // which throws IllegalArgumentException for an invalid box.
        return b.length == 6 ? new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]) : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    public static BoundingBox m_192654_(Stream<StructurePiece> pieces) {
        return BoundingBox.m_162388_(pieces.map(StructurePiece::m_73547_)::iterator)
                .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }

    /** The piece's tag: its type's id, box, orientation and depth, then what the subclass adds. */
    public final CompoundTag m_192646_(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", BuiltInRegistries.registry(Registries.f_256786_).m_7981_(f_73382_).toString());
        tag.m_128365_("BB", new IntArrayTag(new int[]{f_73383_.m_162395_(), f_73383_.m_162396_(), f_73383_.m_162398_(),
                f_73383_.m_162399_(), f_73383_.m_162400_(), f_73383_.m_162401_()}));
        Direction facing = m_73549_();
        tag.m_128405_("O", facing == null ? -1 : facing.m_122416_());
        tag.m_128405_("GD", f_73384_);
        m_183620_(context, tag);
        return tag;
    }

    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                   RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox m_73547_() { return f_73383_; }

    public int m_73548_() { return f_73384_; }

    public void m_73519_(@Nullable Direction facing) {
        this.f_73379_ = facing;
        if (facing == null) {
            this.f_73381_ = Rotation.NONE;
            this.f_73380_ = Mirror.NONE;
        } else {
            switch (facing) {
                case SOUTH -> { f_73380_ = Mirror.LEFT_RIGHT; f_73381_ = Rotation.NONE; }
                case WEST -> { f_73380_ = Mirror.LEFT_RIGHT; f_73381_ = Rotation.CLOCKWISE_90; }
                case EAST -> { f_73380_ = Mirror.NONE; f_73381_ = Rotation.CLOCKWISE_90; }
                default -> { f_73380_ = Mirror.NONE; f_73381_ = Rotation.NONE; }
            }
        }
    }

    @Nullable
    public Direction m_73549_() { return f_73379_; }

    public Rotation m_6830_() { return f_73381_; }

    public void m_6324_(int dx, int dy, int dz) { f_73383_.m_162367_(dx, dy, dz); }

}
