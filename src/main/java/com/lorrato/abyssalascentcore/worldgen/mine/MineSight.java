/*
 * Decides whether a room can see into the vertical shaft. Lines are cast from a grid around each
 * of the room's horizontal jigsaws and followed block by block while they stay inside some piece
 * of the mine. The constructor runs once over the pieces and records every box as open space, and
 * records as shaft those shaft pieces that line up with the entrance. seen then reuses those lists
 * for any number of rooms.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Tells whether a room looks straight into the mine's vertical shaft, along lines that stay inside the mine's pieces.
 */
final class MineSight {

    private static final String ENTRANCE = "entrance";
    private static final String SHAFT = "vertical_tunnel";
    /** Most blocks followed along a line of sight. */
    private static final int SIGHT = 128;
    /** Sideways offset of the sight lines from a door. */
    private static final int ACROSS = 3;
    /** Vertical offset of the sight lines from a door. */
    private static final int UP = 2;

    /**
     * Shaft pieces whose minimum x and z equal the entrance's, so only the column under the
     * entrance counts.
     */
    private final List<BoundingBox> shaft = new ArrayList<>();
    /**
     * Every piece's box, shaft boxes included; a sight line ends as soon as it leaves all of them.
     */
    private final List<BoundingBox> open = new ArrayList<>();

    MineSight(List<StructurePiece> pieces) {
        BoundingBox entrance = null;
        for (StructurePiece p : pieces) {
            // When several pieces are named entrance, the last one wins; with none at all, shaft
            // stays empty and seen always answers false.
            if (p instanceof PoolElementStructurePiece e && MineTreasure.name(e).equals(ENTRANCE)) entrance = e.m_73547_();
        }
        for (StructurePiece p : pieces) {
            BoundingBox box = p.m_73547_();
            open.add(box);
            if (entrance != null && p instanceof PoolElementStructurePiece e && MineTreasure.name(e).equals(SHAFT)
                    && box.m_162395_() == entrance.m_162395_() && box.m_162398_() == entrance.m_162398_()) {
                shaft.add(box);
            }
        }
    }

    /** Whether a line of sight out of one of the room's horizontal jigsaws reaches the shaft. */
    boolean seen(PoolElementStructurePiece room, StructureTemplateManager templates) {
        if (shaft.isEmpty()) return false;
        // A fixed seed of 0 makes the order of jigsaws the same on every call.
        for (StructureTemplate.StructureBlockInfo door : room.m_209918_().m_213638_(templates, room.m_72646_(), room.m_6830_(), RandomSource.m_216335_(0L))) {
            Direction out = JigsawBlock.m_54250_(door.f_74676_());
            // Jigsaws facing up or down are ignored.
            if (out.m_122434_().m_122478_()) continue;
            Direction side = out.m_122427_();
            // The steps of ACROSS and UP give offsets -3, 0, 3 sideways and -2, 0, 2 vertically,
            // so nine parallel lines are cast per door.
            for (int across = -ACROSS; across <= ACROSS; across += ACROSS) {
                for (int up = -UP; up <= UP; up += UP) {
                    BlockPos eye = door.f_74675_().m_5484_(side, across).m_6630_(up);
                    if (reachesShaft(eye, out)) return true;
                }
            }
        }
        return false;
    }

    /**
     * The start block is never tested. Each step first checks the shaft, so a line entering a
     * shaft box counts, since shaft boxes are also in open. The line gives up after SIGHT = 128
     * blocks or on the first block outside every piece.
     */
    private boolean reachesShaft(BlockPos from, Direction way) {
        BlockPos.MutableBlockPos at = from.m_122032_();
        for (int step = 1; step <= SIGHT; step++) {
            at.m_122173_(way);
            if (inAny(shaft, at)) return true;
            if (!inAny(open, at)) return false;
        }
        return false;
    }

    private static boolean inAny(List<BoundingBox> boxes, BlockPos at) {
        for (BoundingBox box : boxes) if (box.m_71051_(at)) return true;
        return false;
    }
}
