/*
 * Makes sure the underwater mine holds one or two treasure rooms, editing the piece list in place.
 * ensure first turns each authored treasure room into an empty room and counts them to set the
 * target. It then gathers filler rooms and dead ends that MineSight says cannot be seen from the
 * shaft. It draws from them at random, weighted towards deeper pieces, and swaps each pick for the
 * treasure template. Rooms keep their position and rotation, while dead ends are matched by
 * rotation through their single jigsaw.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Guarantees the underwater mine one or two treasure rooms, by swapping filler rooms or dead ends for the
 * abyssal_ascent:underwater_mines/treasure template. Pieces not seen from the shaft are preferred, and deep ones
 * more so.
 */
public final class MineTreasure {

    private static final ResourceLocation MINES = new ResourceLocation("abyssal_ascent", "underwater_mines");
    private static final String TREASURE = "abyssal_ascent:underwater_mines/treasure";
    private static final String EMPTY = "abyssal_ascent:underwater_mines/empty";
    /** Processor lists looked up in the registry; an empty list stands in when one is missing. */
    private static final ResourceLocation TREASURE_BARRELS = new ResourceLocation("abyssal_ascent", "underwater_mines/treasure_barrels");
    /**
     * The processor list used for the empty rooms that replace authored treasure rooms.
     */
    private static final ResourceLocation BARRELS = new ResourceLocation("abyssal_ascent", "underwater_mines/barrels");
    /** Filler room names, as the segment after "underwater_mines/". */
    private static final List<String> OTHER_ROOMS = List.of("empty", "collapsed");
    /**
     * The name is matched exactly as it stands.
     */
    private static final String DEAD_END = "horizonal_end";

    /** Bounds on the number of treasure rooms to place. */
    private static final int LEAST = 1, MOST = 2;
    /** Weight of the deepest candidate against 1 for the shallowest; in between it grows with the square of the depth. */
    private static final double DEEP_WEIGHT = 10.0;

    private MineTreasure() {}

    public static boolean isMine(StructureStart start, RegistryAccess registries) {
        // True only when start.m_73603_() holds and the start's structure is registered under
        // MINES.
        return start.m_73603_() && MINES.equals(registries.m_175515_(Registries.f_256944_).m_7981_(start.m_226861_()));
    }

    /** Turns the authored treasure rooms into empty ones, then places the treasure rooms, in place. */
    public static void ensure(List<StructurePiece> pieces, StructureStart start, RegistryAccess registries,
                              StructureTemplateManager templates, long seed) {
        // The world seed mixed with the start's chunk position, so the same world and chunk always
        // pick the same rooms.
        RandomSource random = RandomSource.m_216335_(seed ^ start.m_163625_().m_45588_());
        Holder<StructureProcessorList> treasureBarrels = processors(registries, TREASURE_BARRELS);
        Holder<StructureProcessorList> barrels = processors(registries, BARRELS);

        // The authored treasure rooms set how many to place; they themselves become empty rooms.
        int wanted = 0;
        for (int i = 0; i < pieces.size(); i++) {
            if (!(pieces.get(i) instanceof PoolElementStructurePiece piece) || !name(piece).equals("treasure")) continue;
            wanted++;
            // These replacements are named "empty", so they become ordinary candidates again
            // below.
            pieces.set(i, same(templates, piece, EMPTY, barrels));
        }
        // The count is clamped to between 1 and 2. For example, no authored treasure gives 1, and
        // three give 2.
        wanted = Math.max(LEAST, Math.min(MOST, wanted));

        // Pieces seen from the shaft are skipped; seen rooms serve only when nothing else is left.
        MineSight sight = new MineSight(pieces);
        List<Integer> rooms = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        List<Integer> seenRooms = new ArrayList<>();
        for (int i = 0; i < pieces.size(); i++) {
            if (!(pieces.get(i) instanceof PoolElementStructurePiece piece)) continue;
            String name = name(piece);
            boolean room = OTHER_ROOMS.contains(name);
            if (!room && !name.equals(DEAD_END)) continue;
            // Seen dead ends are dropped entirely; seen filler rooms are only kept in reserve.
            if (sight.seen(piece, templates)) {
                if (room) seenRooms.add(i);
                continue;
            }
            (room ? rooms : ends).add(i);
        }
        // Seen rooms are used only when no unseen room or dead end exists. rooms then refers to
        // them, so the rooms.contains check below still treats them as rooms.
        if (rooms.isEmpty() && ends.isEmpty()) rooms = seenRooms;
        List<Integer> places = new ArrayList<>(rooms);
        places.addAll(ends);
        // top is the highest and bottom the lowest minimum y among the candidates; deepish
        // measures depth between them.
        int top = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE;
        for (int i : places) {
            top = Math.max(top, pieces.get(i).m_73547_().m_162396_());
            bottom = Math.min(bottom, pieces.get(i).m_73547_().m_162396_());
        }
        // Each pick is removed from places, so no piece is picked twice. A dead end with no
        // fitting rotation uses up a pick without adding a treasure room, and the loop ends when
        // places runs out.
        for (int made = 0; made < wanted && !places.isEmpty();) {
            int i = places.remove(deepish(pieces, places, top, bottom, random));
            PoolElementStructurePiece piece = (PoolElementStructurePiece) pieces.get(i);
            // Rooms keep their position and rotation; dead ends need a rotation whose jigsaw matches theirs.
            PoolElementStructurePiece treasure = rooms.contains(i)
                    ? same(templates, piece, TREASURE, treasureBarrels)
                    : turned(templates, piece, TREASURE, treasureBarrels);
            // No fitting rotation: the piece stays as it is.
            if (treasure != null) {
                pieces.set(i, treasure);
                made++;
            }
        }
    }

    /**
     * A weighted random index into places. For example, with top 40 and bottom 0, a piece at y 20
     * has depth 0.5 and weight 1 + 9 * 0.25 = 3.25, one at y 0 weighs 10, and one at y 40 weighs
     * 1. The draw lies in [0, total), and the first weight that makes the running remainder
     * negative is chosen. The last index covers any rounding left over.
     */
    private static int deepish(List<StructurePiece> pieces, List<Integer> places, int top, int bottom, RandomSource random) {
        double[] weights = new double[places.size()];
        double total = 0;
        for (int k = 0; k < places.size(); k++) {
            int y = pieces.get(places.get(k)).m_73547_().m_162396_();
            // With a single candidate height, top equals bottom, every depth is 0 and all weights
            // are 1.
            double depth = top > bottom ? (double) (top - y) / (top - bottom) : 0;
            weights[k] = 1 + (DEEP_WEIGHT - 1) * depth * depth;
            total += weights[k];
        }
        double pick = random.m_188500_() * total;
        for (int k = 0; k < weights.length; k++) {
            pick -= weights[k];
            if (pick < 0) return k;
        }
        return weights.length - 1;
    }

    /**
     * Returns the registered list when the id exists; otherwise a direct holder of an empty list,
     * so placement adds no processing.
     */
    private static Holder<StructureProcessorList> processors(RegistryAccess registries, ResourceLocation id) {
        return registries.m_175515_(Registries.f_257011_).m_203636_(ResourceKey.m_135785_(Registries.f_257011_, id))
                .<Holder<StructureProcessorList>>map(h -> h).orElseGet(() -> Holder.m_205709_(new StructureProcessorList(List.of())));
    }

    /** "treasure" out of "…underwater_mines/treasure"; anything that isn't a mine piece yields "". */
    static String name(PoolElementStructurePiece piece) {
        String loc = piece.m_209918_().toString();
        int i = loc.indexOf("underwater_mines/");
        if (i < 0) return "";
        int j = i + "underwater_mines/".length();
        int end = j;
        while (end < loc.length() && (Character.isLetterOrDigit(loc.charAt(end)) || loc.charAt(end) == '_')) end++;
        return loc.substring(i + "underwater_mines/".length(), end);
    }

    private static StructurePoolElement element(String template, Holder<StructureProcessorList> processors) {
        // A rigid element built from the template id and the given processors.
        return StructurePoolElement.m_210531_(template, processors).apply(StructureTemplatePool.Projection.RIGID);
    }

    /** The piece swapped for the template at the same position and rotation, keeping its junctions. */
    private static PoolElementStructurePiece same(StructureTemplateManager templates, PoolElementStructurePiece piece,
                                                  String template, Holder<StructureProcessorList> processors) {
        // The new piece takes the old one's position, ground level delta and rotation, and its box
        // is computed from the new template. Copying the junctions keeps the old piece's
        // connection records.
        StructurePoolElement element = element(template, processors);
        PoolElementStructurePiece swapped = new PoolElementStructurePiece(templates, element, piece.m_72646_(),
                piece.m_72647_(), piece.m_6830_(), element.m_214015_(templates, piece.m_72646_(), piece.m_6830_()));
        piece.m_72648_().forEach(swapped::m_209916_);
        return swapped;
    }

    /**
     * The piece swapped for the template in the rotation whose only jigsaw sits where the piece's did and faces the same
     * way, with the bounding box's minimum corner kept; null if no rotation fits.
     */
    @Nullable
    private static PoolElementStructurePiece turned(StructureTemplateManager templates, PoolElementStructurePiece piece,
                                                    String template, Holder<StructureProcessorList> processors) {
        // Only pieces with a single jigsaw can be matched.
        List<StructureTemplate.StructureBlockInfo> was = piece.m_209918_().m_213638_(templates, piece.m_72646_(), piece.m_6830_(), RandomSource.m_216335_(0));
        // Pieces with zero or several jigsaws are never turned.
        if (was.size() != 1) return null;
        StructureTemplate.StructureBlockInfo door = was.get(0);
        BoundingBox box = piece.m_73547_();
        StructurePoolElement element = element(template, processors);
        // Rotations are tried in enum order, and the first whose jigsaw matches is used.
        for (Rotation rotation : Rotation.values()) {
            // The template's box at the origin in this rotation is used to shift the position so
            // both boxes share a minimum corner. For example, a piece box minimum of (100,20,50)
            // and a template minimum of (-4,0,0) give position (104,20,50).
            BoundingBox at = element.m_214015_(templates, BlockPos.f_121853_, rotation);
            BlockPos position = new BlockPos(box.m_162395_() - at.m_162395_(), box.m_162396_() - at.m_162396_(),
                    box.m_162398_() - at.m_162398_());
            List<StructureTemplate.StructureBlockInfo> jigsaws = element.m_213638_(templates, position, rotation, RandomSource.m_216335_(0));
            if (jigsaws.size() != 1) continue;
            StructureTemplate.StructureBlockInfo in = jigsaws.get(0);
            // Both the jigsaw's block position and its facing must equal the old piece's jigsaw.
            if (in.f_74675_().equals(door.f_74675_()) && JigsawBlock.m_54250_(in.f_74676_()) == JigsawBlock.m_54250_(door.f_74676_())) {
                PoolElementStructurePiece swapped = new PoolElementStructurePiece(templates, element, position,
                        piece.m_72647_(), rotation, element.m_214015_(templates, position, rotation));
                piece.m_72648_().forEach(swapped::m_209916_);
                return swapped;
            }
        }
        return null;
    }
}
