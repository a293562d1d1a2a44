/*
 * Fills in the mine's jigsaw openings that no other piece joins, working only inside the chunk box
 * it is given. It first gathers every jigsaw of every pool piece, with its position, facing and
 * piece bounds, and records each position and facing pair in a set. It then checks each opening
 * against that set. Where no jigsaw faces it back from the next block, it paints a 7 by 7 wall
 * across the opening, replacing only air and water.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Seals the underwater mine's jigsaw openings that no other piece joins. Air and water around such an opening, inside
 * its own piece, is filled with abyssmarine, or stone when that block is missing.
 */
public final class MineSeals {

    /**
     * Compared with the structure registry key of the start, so seal does nothing for any other
     * structure.
     */
    private static final ResourceLocation MINES = new ResourceLocation("abyssal_ascent", "underwater_mines");
    /**
     * Looked up in the Forge block registry on every call; when it is absent, stone is used
     * instead.
     */
    private static final ResourceLocation WALL = new ResourceLocation("alexscaves", "abyssmarine");
    /** Half-width of the wall capping an opening. */
    private static final int OPENING = 3;

    private MineSeals() {}

    public static void seal(StructureStart start, WorldGenLevel level, BoundingBox chunk) {
        // The key is found again on every call; it may be null when the structure is not
        // registered, and then the equals check below fails.
        ResourceLocation key = level.m_9598_().m_175515_(Registries.f_256944_).m_7981_(start.m_226861_());
        if (!MINES.equals(key)) return;
        StructureTemplateManager templates = level.m_6018_().m_215082_();

        List<Opening> openings = new ArrayList<>();
        // Holds key(pos, facing) for every jigsaw of the start, so a joined pair can be found by
        // looking up its partner's expected pair.
        Set<Long> faced = new HashSet<>();
        for (StructurePiece piece : start.m_73602_()) {
            if (!(piece instanceof PoolElementStructurePiece pool)) continue;
            // A fixed seed of 0 gives the same jigsaw list on every call, whatever the chunk.
            for (StructureTemplate.StructureBlockInfo info : pool.m_209918_().m_213638_(
                    templates, pool.m_72646_(), pool.m_6830_(), RandomSource.m_216335_(0L))) {
                // Template block infos without the jigsaw orientation property are skipped before
                // JigsawBlock.m_54250_ reads it.
                if (!info.f_74676_().m_61138_(JigsawBlock.f_54222_)) continue;
                Direction facing = JigsawBlock.m_54250_(info.f_74676_());
                openings.add(new Opening(info.f_74675_(), facing, piece.m_73547_()));
                faced.add(key(info.f_74675_(), facing));
            }
        }

        Block wallBlock = ForgeRegistries.BLOCKS.getValue(WALL);
        // A null lookup or Blocks.f_50016_, which Forge returns for an unknown id, falls back to
        // Blocks.f_50069_.
        BlockState wall = (wallBlock == null || wallBlock == Blocks.f_50016_ ? Blocks.f_50069_ : wallBlock).m_49966_();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        for (Opening opening : openings) {
            // Another piece's jigsaw faces this one back: the opening is joined. Left alone.
            if (faced.contains(key(opening.pos().m_121945_(opening.facing()), opening.facing().m_122424_()))) continue;
            // The wall lies in the plane perpendicular to this axis, centred on the jigsaw.
            Direction.Axis axis = opening.facing().m_122434_();
            // With OPENING = 3 each offset runs from -3 to 3, which gives 49 blocks per opening.
            for (int first = -OPENING; first <= OPENING; first++) {
                for (int second = -OPENING; second <= OPENING; second++) {
                    int dx = 0, dy = 0, dz = 0;
                    // X-facing openings get a wall in y and z, vertical ones a floor in x and z,
                    // and Z-facing ones a wall in x and y.
                    switch (axis) {
                        case X: dy = first; dz = second; break;
                        case Y: dx = first; dz = second; break;
                        default: dx = first; dy = second; break;
                    }
                    at.m_122178_(opening.pos().m_123341_() + dx, opening.pos().m_123342_() + dy, opening.pos().m_123343_() + dz);
                    // Blocks outside the chunk being generated, or outside the opening's own
                    // piece, are never written. A wall cut by a chunk edge is finished when seal
                    // runs for the neighbouring chunk.
                    if (!chunk.m_71051_(at) || !opening.piece().m_71051_(at)) continue;
                    BlockState state = level.m_8055_(at);
                    // Solid blocks of the piece are kept. Only air, the plain water block, and
                    // states whose fluid is tagged water with m_280555_ false are replaced.
                    if (state.m_60795_() || state.m_60713_(Blocks.f_49990_)
                            || (state.m_60819_().m_205070_(FluidTags.f_13131_) && !state.m_280555_())) {
                        // Flag 2 sends the change to clients without notifying neighbouring
                        // blocks.
                        level.m_7731_(at, wall, 2);
                    }
                }
            }
        }
    }

    /** One jigsaw of the mine: where it is, which way it looks, and the bounds of its piece, which the wall stays inside. */
    private record Opening(BlockPos pos, Direction facing, BoundingBox piece) {}

    /**
     * Packs a position and a direction index from 0 to 5 into one long, so the same block with two
     * facings gives two distinct keys.
     */
    private static long key(BlockPos pos, Direction facing) {
        return pos.m_121878_() * 6 + facing.m_122411_();
    }
}
