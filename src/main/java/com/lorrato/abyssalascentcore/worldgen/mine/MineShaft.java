/*
 * Makes the mine's vertical shaft longer by inserting copies of the shaft piece that sits directly
 * under the entrance, and lowers every other piece by the same amount. deepen finds the entrance
 * and that top shaft piece, then bounds the number of extra pieces. The bounds come from the world
 * floor and from a least gap down to the highest branch. For each candidate depth it asks
 * MineGround which pieces stay joined to the entrance and picks the depth that keeps the most. It
 * then removes the cut-off pieces, drops the rest and adds the copies, editing the list in place.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Lengthens the mine's vertical shaft by repeating its top piece below the entrance, dropping the rest of the mine by
 * the same amount, at the depth that keeps the most pieces reachable.
 */
public final class MineShaft {

    private static final String ENTRANCE = "entrance";
    private static final String SHAFT = "vertical_tunnel";

    /** Each extra piece is this many blocks of shaft. */
    private static final int STEP = 9;
    /** Least gap in blocks between the entrance and the top of the highest branch. */
    private static final int LEAST = 50;
    /** Most blocks of shaft added beyond the least. */
    private static final int MOST_EXTRA = 180;
    /** Blocks kept between the lowest piece and the bottom of the world. */
    private static final int FLOOR_MARGIN = 6;
    /** How far below the entrance's bottom the ground check is referenced. */
    private static final int SEABED = 4;

    private MineShaft() {}

    /**
     * The pieces list is changed in place: pieces can be removed, moved down or added, or the
     * whole list can be cleared.
     */
    public static void deepen(List<StructurePiece> pieces, StructureTemplateManager templates, ChunkGenerator generator,
            RandomState random, LevelHeightAccessor height) {
        PoolElementStructurePiece entrance = null;
        for (StructurePiece p : pieces) {
            // If several pieces are named entrance, the last one in the list is used.
            if (p instanceof PoolElementStructurePiece e && MineTreasure.name(e).equals(ENTRANCE)) entrance = e;
        }
        if (entrance == null) return;

        int entranceBottom = entrance.m_73547_().m_162396_();
        BoundingBox entranceBox = entrance.m_73547_();
        PoolElementStructurePiece top = null;
        int branchTop = Integer.MIN_VALUE;
        int lowest = Integer.MAX_VALUE;
        List<StructurePiece> below = new ArrayList<>();
        // lowest covers every non-entrance piece, shafts included; branchTop covers only non-shaft
        // pieces.
        for (StructurePiece p : pieces) {
            if (p == entrance) continue;
            below.add(p);
            BoundingBox box = p.m_73547_();
            lowest = Math.min(lowest, box.m_162396_());
            if (!(p instanceof PoolElementStructurePiece e) || !MineTreasure.name(e).equals(SHAFT)) {
                branchTop = Math.max(branchTop, box.m_162400_());
                continue;
            }
            // The top shaft piece ends one block below the entrance and shares its minimum x and
            // z. Shaft pieces anywhere else are just part of below.
            if (box.m_162400_() == entranceBottom - 1 && box.m_162395_() == entranceBox.m_162395_()
                    && box.m_162398_() == entranceBox.m_162398_()) {
                top = e;
            }
        }
        if (top == null || below.isEmpty()) return;

        // Most pieces that still fit above the bottom of the world.
        int deepest = Math.max(0, (lowest - height.m_141937_() - FLOOR_MARGIN) / STEP);
        // Enough pieces to put LEAST blocks between the entrance and the highest branch.
        int least = branchTop == Integer.MIN_VALUE ? 0 : Math.max(0, ceilDiv(LEAST - (entranceBottom - 1 - branchTop), STEP));
        least = Math.min(least, deepest);
        // MOST_EXTRA / STEP allows up to 20 pieces beyond least. Since least is clamped to
        // deepest, most is never below least, so the loop below runs at least once and bestReached
        // is always set.
        int most = Math.min(deepest, least + MOST_EXTRA / STEP);

        // The entrance is index 0, which matches index 0 of the joins lists and of the reached
        // arrays.
        List<StructurePiece> mine = new ArrayList<>();
        mine.add(entrance);
        mine.addAll(below);
        List<List<Integer>> joins = MineGround.joins(mine, templates);
        // The ground reference sits SEABED blocks below the bottom of the top shaft piece.
        MineGround ground = new MineGround(generator, random, height, entranceBottom - 1 - SEABED);
        int best = least;
        int bestKept = -1;
        boolean[] bestReached = null;
        for (int steps = least; steps <= most; steps++) {
            boolean[] reached = reached(mine, joins, ground, top, steps);
            int kept = 0;
            for (int i = 1; i < reached.length; i++) {
                if (reached[i]) kept++;
            }
            // A strict comparison keeps the shallowest depth among ties, and the loop stops as
            // soon as every piece is kept.
            if (kept > bestKept) {
                bestKept = kept;
                best = steps;
                bestReached = reached;
            }
            if (kept == below.size()) break;
        }

        // Pieces cut off at the chosen depth are dropped.
        boolean tunnels = false;
        // Index 0 is the entrance, which is always kept.
        for (int i = 1; i < mine.size(); i++) {
            StructurePiece p = mine.get(i);
            if (!bestReached[i]) {
                pieces.remove(p);
                below.remove(p);
            } else if (!(p instanceof PoolElementStructurePiece e) || !MineTreasure.name(e).equals(SHAFT)) {
                tunnels = true;
            }
        }
        // Nothing left but the shaft: the mine is not placed at all.
        if (!tunnels) {
            // If only shaft pieces survive, the list is emptied, so the structure has no pieces
            // left.
            pieces.clear();
            return;
        }

        if (best == 0) return;
        int drop = best * STEP;
        BlockPos topAt = top.m_72646_();
        // Every kept piece, the top shaft piece included, is moved before the copies are added, so
        // the copies stay where they are put.
        for (StructurePiece p : below) p.m_6324_(0, -drop, 0);
        // Copies fill the vacated span. With best = 2, they sit at topAt and topAt - 9, and the
        // original top piece ends at topAt - 18.
        for (int i = 0; i < best; i++) {
            BlockPos at = topAt.m_6625_(i * STEP);
            pieces.add(new PoolElementStructurePiece(templates, top.m_209918_(), at, top.m_72647_(), top.m_6830_(),
                    top.m_209918_().m_214015_(templates, at, top.m_6830_())));
        }
    }

    /** Which pieces are still part of the mine once the shaft is lengthened by that many pieces. */
    private static boolean[] reached(List<StructurePiece> mine, List<List<Integer>> joins, MineGround ground, StructurePiece top, int steps) {
        BoundingBox topBox = top.m_73547_();
        for (int i = 0; i < steps; i++) {
            if (ground.out(topBox, i * STEP)) {
                boolean[] entranceOnly = new boolean[mine.size()];
                entranceOnly[0] = true;
                return entranceOnly;
            }
        }
        boolean[] out = new boolean[mine.size()];
        for (int i = 1; i < mine.size(); i++) out[i] = ground.out(mine.get(i).m_73547_(), steps * STEP);
        return MineGround.reached(joins, out);
    }

    /**
     * Rounds up for positive values and gives 0 otherwise. For example, ceilDiv(21, 9) = (21 + 8)
     * / 9 = 3.
     */
    private static int ceilDiv(int value, int divisor) {
        return value <= 0 ? 0 : (value + divisor - 1) / divisor;
    }
}
