/*
 * Memoises cave noise samples in a fixed 4096-slot table owned by each thread. store writes a
 * sample into the slot its key hashes to, and find returns it only if every key field in that slot
 * still matches. Slots are overwritten with no chaining, so a later store with a colliding key
 * evicts the earlier entry, and the next find for that entry misses. Threads never share a table,
 * so no locking is needed.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.lorrato.abyssalascentcore.util.PerThread;

/**
 * Per-thread cache for cave noise samples, keyed on the block position and the rate the sample
 * was taken with.
 *
 * A miss returns Float.NaN; a stored NaN is simply never reported as a hit and gets recomputed.
 */
public final class CaveNoiseCache {

    private static final int SIZE = 4096;
    private static final int MASK = SIZE - 1;

    /** Sentinel y value that no real position uses. */
    public static final int NO_Y = Integer.MIN_VALUE;

    private static final PerThread<Table> TABLES = new PerThread<>(Table::new);

    private CaveNoiseCache() {
    }

    public static float find(int x, int y, int z, float scaleHash) {
        Table table = TABLES.get();
        // The scale is compared by its bit pattern, so 0.0f and -0.0f are different keys.
        int hash = Float.floatToIntBits(scaleHash);
        int slot = slot(x, y, z, hash);
        // The used flag is checked first because new arrays are all zero. Without it, an empty
        // slot would match position (0, 0, 0) with scale 0.0f and return 0.
        if (table.used[slot] && table.x[slot] == x && table.z[slot] == z && table.y[slot] == y
                && table.hash[slot] == hash) {
            return table.value[slot];
        } else {
            return Float.NaN;
        }
    }

    public static void store(int x, int y, int z, float scaleHash, float value) {
        Table table = TABLES.get();
        int hash = Float.floatToIntBits(scaleHash);
        int slot = slot(x, y, z, hash);
        table.used[slot] = true;
        table.x[slot] = x;
        table.y[slot] = y;
        table.z[slot] = z;
        table.hash[slot] = hash;
        table.value[slot] = value;
    }

    private static int slot(int x, int y, int z, int hash) {
        // Multiplicative hash constants spread the coordinates across the slots.
        int h = x * 0x9E3779B1 ^ z * 0x85EBCA77 ^ y * 0xC2B2AE3D ^ hash * 0x27D4EB2F;
        // Folds the high bits into the low twelve that the mask keeps. Masking works because SIZE
        // is a power of two, and it also turns a negative h into a slot from 0 to 4095.
        h ^= h >>> 15;
        return h & MASK;
    }

    private static final class Table {
        final int[] x = new int[SIZE];
        final int[] y = new int[SIZE];
        final int[] z = new int[SIZE];
        final int[] hash = new int[SIZE];
        final boolean[] used = new boolean[SIZE];
        final float[] value = new float[SIZE];
    }
}
