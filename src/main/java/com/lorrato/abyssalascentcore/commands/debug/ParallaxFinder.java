/*
 * Finds the parallax layers standing around a position. A scan of the cube around the position
 * stops at the first structure block whose name parses as a piece, and that piece's column and row
 * lead back to the corner of its layer. From that corner the finder probes fixed Z offsets on both
 * sides for the structure block of each other layer's first piece. The result maps layer number to
 * corner, in ascending layer order.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.StructureBlockEntity;

/** Locates the parallax template piece whose structure block stands near a position, derives
 *  the corner of its layer, then the corners of the other layers placed beside it along Z. */
final class ParallaxFinder {

    /** How far around the position to look for a piece's structure block. */
    static final int NEAR = 5;

    /** How many layers to look for on each side of the anchoring one. */
    private static final int MOST_LAYERS = 16;

    /** The piece and layer named by a structure block's {@code quest_parallax_dev/layer_<n>_<col>_<row>}. */
    private static final Pattern NAME = Pattern.compile("quest_parallax_dev/layer_(\\d+)_(\\d+)_(\\d+)$");

    private ParallaxFinder() {}

    /** The corner of every placed parallax layer near {@code at}, keyed and ordered by layer, or
     *  empty when no piece is there. Found means the anchoring piece, and the rest off their offsets. */
    static Map<Integer, BlockPos> near(ServerLevel level, BlockPos at) {
        Map<Integer, BlockPos> layers = new TreeMap<>();
        BlockPos anchorCorner = null;
        // Scans the 11-block cube centred on at, both ends included; when several pieces are in
        // range, the iteration order decides which one anchors.
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-NEAR, -NEAR, -NEAR), at.m_7918_(NEAR, NEAR, NEAR))) {
            if (!(level.m_7702_(pos) instanceof StructureBlockEntity caret)) continue;
            Piece here = piece(caret);
            // Structure blocks whose name is not a piece of this build are passed over.
            if (here == null) continue;
            // Pieces sit 48 blocks apart per column and row.
            anchorCorner = pos.m_121955_(caret.m_59902_()).m_7918_(-here.column() * 48, -here.row() * 48, 0);
            // The corner is the structure block's position plus its structure offset, moved back
            // by the grid. For example, a piece at column 2, row 1 moves it 96 blocks down X and
            // 48 down Y, with Z unchanged.
            layers.put(here.layer(), anchorCorner);
            // Only the first matching block is used, so a single piece anchors the whole search.
            break;
        }
        // With no piece in range the map stays empty, which callers read as nothing found.
        if (anchorCorner == null) return layers;
        // Layers are 5 blocks apart along Z, each with its first piece's structure block 2 blocks in front.
        for (int delta = -MOST_LAYERS; delta <= MOST_LAYERS; delta++) {
            // The anchoring layer is already in the map.
            if (delta == 0) continue;
            // With 16 steps on each side, the probe reaches 80 blocks either way along Z; for
            // example, delta -3 looks 15 blocks behind the anchor corner.
            BlockPos other = anchorCorner.m_7918_(0, 0, delta * 5);
            BlockPos caretPos = other.m_7918_(0, 0, -2);
            // Unloaded positions are skipped before their block entity is read.
            if (!level.m_46749_(caretPos) || !(level.m_7702_(caretPos) instanceof StructureBlockEntity caret)) continue;
            Piece here = piece(caret);
            // Only a column 0, row 0 piece marks a layer corner, and putIfAbsent keeps the first
            // corner seen for a layer number, including the anchor's.
            if (here != null && here.column() == 0 && here.row() == 0) layers.putIfAbsent(here.layer(), other);
        }
        return layers;
    }

    /** The piece a structure block of the build names, or {@code null} for an unrelated block. */
    private static Piece piece(StructureBlockEntity caret) {
        // find, with the pattern anchored only at the end, accepts any prefix such as a namespace
        // before the piece path, but nothing after the row.
        Matcher match = NAME.matcher(caret.m_59895_());
        return match.find()
                ? new Piece(Integer.parseInt(match.group(1)), Integer.parseInt(match.group(2)), Integer.parseInt(match.group(3)))
                : null;
    }

    /** One placed piece of the build: its layer and its grid column and row. */
    private record Piece(int layer, int column, int row) {}
}
