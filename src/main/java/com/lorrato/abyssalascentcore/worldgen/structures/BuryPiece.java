/*
 * Fills the open space in and around a set of boxes with solid rock, so that a structure ends up
 * enclosed in stone. The boxes are stored without the shell and saved as a list of six-int arrays.
 * The piece's own bounds enclose every box grown by SHELL, so generation reaches every chunk the
 * rock can touch. When a chunk generates, each box is grown again and clipped to that chunk and to
 * the level's height range, and only air or liquid positions inside it are overwritten.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Buries a structure in rock. Every air or liquid block inside each of
 * the structure's boxes, grown by a shell of SHELL blocks, is replaced
 * with the dimension's default block (plain stone if the generator is
 * not noise based).
 */
public final class BuryPiece extends StructurePiece implements TerrainPiece {

    /**
     * The constructor reference lets a saved piece be rebuilt from its tag alone.
     */
    public static final StructurePieceType TYPE =
            (StructurePieceType.ContextlessType) BuryPiece::new;

    // How far the rock reaches out around each box.
    private static final int SHELL = 2;

    /**
     * Kept without the shell. SHELL is added again when placing, so storing grown boxes would
     * double the shell after a reload.
     */
    private final List<BoundingBox> boxes;

    public BuryPiece(List<BoundingBox> boxes) {
        // With no boxes there is nothing to enclose, and orElseThrow makes construction fail, so
        // at least one box is required.
        super(TYPE, 0,
                BoundingBox.m_162388_(boxes).orElseThrow().m_191961_(SHELL));
        this.boxes = boxes;
    }

    public BuryPiece(CompoundTag tag) {
        super(TYPE, tag);
        this.boxes = new ArrayList<>();
        // 11 is the int-array tag type
        for (Tag entry : tag.m_128437_("Boxes", 11)) {
            // Six ints in the order the save method writes them, which is also the order the
            // BoundingBox constructor takes.
            int[] b = ((IntArrayTag) entry).m_128648_();
            this.boxes.add(new BoundingBox(
                    b[0], b[1], b[2], b[3], b[4], b[5]));
        }
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context,
                             CompoundTag tag) {
        ListTag list = new ListTag();
        for (BoundingBox b : boxes) {
            list.add(new IntArrayTag(new int[]{b.m_162395_(), b.m_162396_(),
                    b.m_162398_(), b.m_162399_(), b.m_162400_(), b.m_162401_()}));
        }
        tag.m_128365_("Boxes", list);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures,
                          ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos,
                          BlockPos pivot) {
        BlockState rock = generator instanceof NoiseBasedChunkGenerator noise
                ? noise.m_224341_().m_203334_()
                        .f_64440_()
                : Blocks.f_50069_.m_49966_();
        // One layer is kept clear at each end of the build height. For example, if the level
        // reports -64 and 320, y runs from -63 to 319.
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (BoundingBox piece : boxes) {
            BoundingBox raised = piece.m_191961_(SHELL);
            if (!raised.m_71049_(chunkBox)) {
                continue;
            }
            // Clamping x and z to the overlap fills a box that spans several chunks piecewise,
            // with each chunk doing its own part.
            for (int x = Math.max(raised.m_162395_(), chunkBox.m_162395_());
                    x <= Math.min(raised.m_162399_(), chunkBox.m_162399_()); x++) {
                for (int z = Math.max(raised.m_162398_(), chunkBox.m_162398_());
                        z <= Math.min(raised.m_162401_(), chunkBox.m_162401_()); z++) {
                    int ceiling = Math.min(raised.m_162400_(), maxY);
                    for (int y = Math.max(raised.m_162396_(), minY); y <= ceiling; y++) {
                        BlockState state = level.m_8055_(pos.m_122178_(x, y, z));
                        // Only air and liquids are filled; solid blocks stay.
                        if (state.m_60795_() || !state.m_60819_().m_76178_()) {
                            // Where boxes overlap, a position filled by one box is already rock on
                            // the next box's pass and is left alone.
                            level.m_7731_(pos, rock, 2);
                        }
                    }
                }
            }
        }
    }
}
