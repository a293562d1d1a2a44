/*
 * Decides the kind of each cell of the stack grid, one row and column at a time, for
 * `QuestStackBlocks.grid`. `kindAt` walks down the stack: the roof's seal, then for each meeting
 * in turn the upper layer's own cells, its seal, the void and the lower layer's seal, then the
 * last layer's own cells. A layer's kinds are `layer * KIND_COUNT` plus 0 for ground, 1 for the
 * seal below a meeting above it, 2 for the seal above a meeting below it and 3 for surface; sky
 * kinds follow all layer kinds. `depth` hashes its inputs, so the same column always gets the same
 * seal and sky depths.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

/**
 * The rules deciding which kind each cell of the stack grid holds.
 */
public final class QuestStackGrid {

  /** A cell holding nothing: the background shows. */
  static final int HOLLOW = -1;

  /** A cell holding the void, drawn flat black. */
  static final int VOID = -2;

  /** Each layer takes this many consecutive kind ids: its own ground, the seal below a
   *  meeting above it, the seal above a meeting below it, and its surface. */
  static final int KIND_COUNT = 4;

  private QuestStackGrid() {
  }

  /**
   * A cell's kind: the roof's seal, a layer's own ground, sky or surface, a meeting's seal
   * blocks on either side, or the void between them.
   */
  static int kindAt(int[] meetingRows, int[] voidRows, int[] meetingDepths, int roofEdge, int[] skyEdges,
      QuestStackBackground.Plan plan, int layerCount, int column, int row) {
    // Rows above the roof's edge take kind 1, layer 0's upper-seal kind.
    if (row < roofEdge) {
      return 1;
    }
    for (int meeting = 0; meeting < meetingRows.length; meeting++) {
      // The void spans the meeting row plus and minus its void rows. Meeting row 40 with 2 void
      // rows gives void rows 38..41; a seal 3 deep above fills 35..37 with kind 2, and ground ends
      // at 34. A seal 1 deep below fills row 42 with kind 5. Rows further down fall through to the
      // next meeting, where they count as the next layer's own.
      int top = meetingRows[meeting] - voidRows[meeting];
      int bottom = meetingRows[meeting] + voidRows[meeting];
      if (row < top - meetingDepths[meeting * 2]) {
        return own(meeting, row, skyEdges[meeting], plan, layerCount, column);
      }
      if (row < top) {
        // The seal above the meeting, of the layer over it.
        return meeting * KIND_COUNT + 2;
      }
      if (row < bottom) {
        return VOID;
      }
      if (row < bottom + meetingDepths[meeting * 2 + 1]) {
        // The seal below the meeting, of the layer under it.
        return (meeting + 1) * KIND_COUNT + 1;
      }
    }
    // Rows past every meeting and its lower seal belong to the last layer.
    return own(layerCount - 1, row, skyEdges[layerCount - 1], plan, layerCount, column);
  }

  /** A cell of `layer`'s own: hollow, its sky above its sky edge, its surface on the edge,
      its ground below. */
  private static int own(int layer, int row, int skyEdge, QuestStackBackground.Plan plan, int layerCount, int column) {
    // Hollowness is checked first, so a hollow cell wins over sky, surface and ground.
    if (plan.hollowAt(layer, column, row)) {
      return HOLLOW;
    }
    if (row < skyEdge) {
      // Sky kinds follow all layer kinds: with 8 layers, layer 2's sky is kind 34.
      return layerCount * KIND_COUNT + layer;
    }
    // Only the single row on the sky edge is surface; every row below it is ground.
    return row == skyEdge ? layer * KIND_COUNT + 3 : layer * KIND_COUNT;
  }

  /** Each sky's lower edge in one column: its sky row plus a per-column depth, and for an
      existing sky over a meeting, kept at least the deepest seal plus `LEAST_GROUND` rows
      above that meeting's void. */
  static int[] skyEdges(QuestStackBackground.Plan plan, int column, int depthSpread) {
    int[] edges = new int[plan.skies().size()];
    int[] meetingRows = plan.meetingRows();
    int[] voidRows = plan.voidRows();
    for (int layer = 0; layer < edges.length; layer++) {
      // `-3 - layer` keeps these depths apart from the meetings' and the roof's.
      edges[layer] = plan.skyRow(layer) + depth(-3 - layer, column, 0, depthSpread);
      // Only a sky that exists and has a meeting below it is clamped; the last layer has none
      // below.
      if (plan.skies().get(layer).exists() && layer < meetingRows.length) {
        // Meeting row 40 with 2 void rows and most depth 3 keeps the edge at or above 40 - 2 - 3 -
        // 5 = 30.
        edges[layer] = Math.min(edges[layer], meetingRows[layer] - voidRows[layer] - plan.mostDepth() - LEAST_GROUND);
      }
    }
    return edges;
  }

  /** A hashed depth in `0..depthSpread - 1` for one side of a meeting at a column. */
  static int depth(int meeting, int column, int side, int depthSpread) {
    // Multiplying by fixed constants and shifting mixes the three inputs so that close columns and
    // meetings give unrelated values.
    long h = meeting * 0x9E3779B97F4A7C15L ^ column * 0xC2B2AE3D27D4EB4FL ^ (side + 1) * 0x165667B19E3779F9L;
    h ^= h >>> 29;
    h *= 0xBF58476D1CE4E5B9L;
    h ^= h >>> 32;
    // `floorMod` keeps a negative hash in range, and a spread of 0 or less is treated as 1, which
    // always gives 0.
    return Math.floorMod(h, Math.max(1, depthSpread));
  }

  /** Rows of ground kept between a sky's edge and the seal above the meeting below it. */
  private static final int LEAST_GROUND = 5;


}
