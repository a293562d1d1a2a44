/*
 * Keeps a cache of base-terrain noise columns for one generator and random state. It uses them to
 * count how many sampled cells around a piece's box are open, so a caller can reject pieces that
 * break out of the ground. Static helpers build a join graph from the jigsaw blocks of pool pieces
 * and walk it breadth-first from piece 0, skipping flagged pieces. reached takes the lists from
 * joins and a flag array of the same length, which out can fill piece by piece.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Checks mine pieces against the base terrain the generator produces, and works
 * out which pieces of a layout connect through their jigsaw blocks.
 */
final class MineGround {
    /** Horizontal spacing of the sampled columns around a piece. */
    private static final int SPACING = 4;
    /** Open cells allowed before a piece counts as out of the ground. */
    private static final int OPEN_ALLOWED = 2;

    private final ChunkGenerator generator;
    private final RandomState random;
    private final LevelHeightAccessor height;
    /**
     * Upper y limit for sampling; shell cells above it are never checked.
     */
    private final int ceiling;
    /**
     * Keyed by x and z only and shared by every out call on this instance, so overlapping or
     * neighbouring boxes reuse columns already generated.
     */
    private final Map<Long, NoiseColumn> columns = new HashMap<>();

    MineGround(ChunkGenerator generator, RandomState random, LevelHeightAccessor height, int ceiling) {
        this.generator = generator;
        this.random = random;
        this.height = height;
        this.ceiling = ceiling;
    }

    /**
     * Whether the box, lowered by {@code drop}, has more than
     * {@link #OPEN_ALLOWED} open cells around it.
     */
    boolean out(BoundingBox box, int drop) {
        // Three or more open cells mark the box as out; exactly two still passes.
        return open(box, drop) > OPEN_ALLOWED;
    }

    /**
     * How many sampled cells of the shell one block around the box (lowered by
     * {@code drop}, capped at the ceiling) are air or fluid in the base terrain.
     * Inner columns only sample the bottom and top planes.
     */
    private int open(BoundingBox box, int drop) {
        int minX = box.m_162395_() - 1;
        int maxX = box.m_162399_() + 1;
        int minZ = box.m_162398_() - 1;
        int maxZ = box.m_162401_() + 1;
        int bottom = box.m_162396_() - 1 - drop;
        int top = Math.min(box.m_162400_() + 1 - drop, ceiling);
        int open = 0;
        // Steps by SPACING but clamps to the far edge, so the last column is always sampled: from
        // minX 10 to maxX 19 it visits 10, 14, 18 and 19. The loop ends only through the maxX
        // check below.
        for (int x = minX; ; x = Math.min(x + SPACING, maxX)) {
            for (int z = minZ; ; z = Math.min(z + SPACING, maxZ)) {
                NoiseColumn column = column(x, z);
                // Columns on the outer ring of the shell are sampled at every height, while inner
                // columns are sampled only at the floor and roof planes.
                boolean side = x == minX || x == maxX || z == minZ || z == maxZ;
                for (int y = bottom; y <= top; y++) {
                    // The roof plane uses the uncapped height, so when ceiling cuts top below it,
                    // inner columns test only the floor.
                    if (side || y == bottom || y == box.m_162400_() + 1 - drop) {
                        BlockState state = column.m_183556_(y);
                        // Air or any non-empty fluid counts as open.
                        if (state.m_60795_() || !state.m_60819_().m_76178_()) {
                            open++;
                        }
                    }
                }
                if (z == maxZ) {
                    break;
                }
            }
            if (x == maxX) {
                return open;
            }
        }
    }

    private NoiseColumn column(int x, int z) {
        // The key is the packed position at y 0, so each x, z pair generates its column only once.
        return columns.computeIfAbsent(BlockPos.m_121882_(x, 0, z),
                key -> generator.m_214184_(x, z, height, random));
    }

    /**
     * For each piece, the indices of the other pieces its jigsaw blocks face into:
     * a jigsaw joins a piece whose jigsaw sits in front of it facing back.
     */
    static List<List<Integer>> joins(List<StructurePiece> parts, StructureTemplateManager manager) {
        Map<Long, Integer> receivers = new HashMap<>();
        List<List<StructureTemplate.StructureBlockInfo>> jigsaws = new ArrayList<>();
        for (int p = 0; p < parts.size(); p++) {
            // Non-pool pieces get no jigsaws; the fixed-seed random keeps each piece's jigsaw list
            // the same on every call.
            List<StructureTemplate.StructureBlockInfo> blocks = parts.get(p) instanceof PoolElementStructurePiece pool
                    ? pool.m_209918_().m_213638_(manager, pool.m_72646_(), pool.m_6830_(),
                            RandomSource.m_216335_(0L)) : List.of();
            jigsaws.add(blocks);
            for (StructureTemplate.StructureBlockInfo jigsaw : blocks) {
                if (jigsaw.f_74676_().m_61138_(JigsawBlock.f_54222_)) {
                    // Registers each jigsaw under its position and facing. A later piece with a
                    // jigsaw at the same position and facing overwrites the earlier entry.
                    receivers.put(key(jigsaw.f_74675_(), JigsawBlock.m_54250_(jigsaw.f_74676_())), p);
                }
            }
        }
        List<List<Integer>> joins = new ArrayList<>();
        for (int p = 0; p < parts.size(); p++) {
            List<Integer> to = new ArrayList<>();
            for (StructureTemplate.StructureBlockInfo jigsaw : jigsaws.get(p)) {
                if (!jigsaw.f_74676_().m_61138_(JigsawBlock.f_54222_)) {
                    continue;
                }
                Direction facing = JigsawBlock.m_54250_(jigsaw.f_74676_());
                // A match is a jigsaw one block in front of this one, facing back toward it: a
                // jigsaw at (0, 64, 0) facing east looks for one at (1, 64, 0) facing west.
                Integer neighbor = receivers.get(key(jigsaw.f_74675_().m_121945_(facing), facing.m_122424_()));
                // Skips links back to the same piece and repeated links, so each list holds
                // distinct other indices.
                if (neighbor != null && neighbor != p && !to.contains(neighbor)) {
                    to.add(neighbor);
                }
            }
            joins.add(to);
        }
        return joins;
    }

    /**
     * The pieces reachable from the first piece through {@code joins} without
     * passing through pieces marked {@code out}.
     */
    static boolean[] reached(List<List<Integer>> joins, boolean[] out) {
        boolean[] reached = new boolean[joins.size()];
        ArrayDeque<Integer> next = new ArrayDeque<>();
        // Piece 0 is reached even when out marks it, and joins must hold at least one piece.
        reached[0] = true;
        next.add(0);
        while (!next.isEmpty()) {
            for (int j : joins.get(next.poll())) {
                // Flagged pieces are never entered. With links 0 to 1 to 2 and piece 1 flagged,
                // only piece 0 is reached.
                if (!reached[j] && !out[j]) {
                    reached[j] = true;
                    next.add(j);
                }
            }
        }
        return reached;
    }

    private static long key(BlockPos pos, Direction facing) {
        // The facing index runs from 0 to 5, so the six facings at one position give six different
        // keys.
        return pos.m_121878_() * 6L + facing.m_122411_();
    }
}
