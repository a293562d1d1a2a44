/*
 * Buckets 2D points into square cells so that one cell lookup yields every point near it. build
 * copies each point index into every cell its reach overlaps and freezes those lists into int
 * arrays keyed by packed cell coordinates. near then reads back the list for the query's own cell.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

/**
 * Fixed-cell hashing over arrays of positions.
 *
 * <p>Inserting a point into every cell its reach touches means a query of the
 * query point's own cell sees all of its neighbours.
 */
public final class CellGrid {

    private static final int[] NONE = new int[0];

    private CellGrid() {
    }

    public static int cell(double v, double cell) {
        // floor, rather than a cast, keeps negative coordinates in the right cell: v = -1 with
        // cell 128 gives -1, where truncation would give 0.
        return (int) Math.floor(v / cell);
    }

    public static long key(int cx, int cz) {
        // cx fills the high 32 bits, and masking cz stops a negative value from sign-extending
        // over them.
        return ((long) cx << 32) ^ ((long) cz & 0xFFFFFFFFL);
    }

    /**
     * Builds the grid over {@code [0, n)} for points {@code (px[i], pz[i])},
     * mapping each cell to the indices of the points whose reach touches it.
     */
    public static Long2ObjectOpenHashMap<int[]> build(double[] px, double[] pz, int n, double cell, double reach) {
        Long2ObjectOpenHashMap<IntArrayList> cells = new Long2ObjectOpenHashMap<>();
        for (int i = 0; i < n; i++) {
            // Example: px = 100 with reach 144 and cell 128 spans columns floor(-44/128) = -1
            // through floor(244/128) = 1. With the same span in z, the point lands in nine cells,
            // so any query within reach of it on both axes falls into one of them.
            int minX = cell(px[i] - reach, cell);
            int maxX = cell(px[i] + reach, cell);
            int minZ = cell(pz[i] - reach, cell);
            int maxZ = cell(pz[i] + reach, cell);
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    cells.computeIfAbsent(key(x, z), k -> new IntArrayList()).add(i);
                }
            }
        }
        Long2ObjectOpenHashMap<int[]> grid = new Long2ObjectOpenHashMap<>(cells.size());
        for (Long2ObjectMap.Entry<IntArrayList> into : cells.long2ObjectEntrySet()) {
            grid.put(into.getLongKey(), into.getValue().toIntArray());
        }
        return grid;
    }

    /**
     * The indices of the points whose reach touches the cell containing
     * {@code (x, z)}, or an empty array.
     */
    public static int[] near(Long2ObjectOpenHashMap<int[]> grid, double x, double z, double cell) {
        int[] hit = grid.get(key(cell(x, cell), cell(z, cell)));
        // The arrays returned are the grid's own storage or the shared empty array, so callers
        // must not write into them.
        return hit == null ? NONE : hit;
    }
}
