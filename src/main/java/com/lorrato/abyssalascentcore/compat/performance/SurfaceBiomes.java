/*
 * Wraps a noise biome source so each noise cell is read only once. A block's biome is answered
 * straight from the starting cell, without the zoomed calculation, when all eight cells of the
 * 2x2x2 cube at that cell agree. Cells memoizes the source, and sameAround memoizes per starting
 * cell whether its cube holds one biome. Neither map is synchronized, so an instance should be
 * used by one thread at a time.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;

/**
 * A biome manager that remembers every noise cell it reads, and answers a block's biome directly when the eight cells
 * around it all hold the same biome.
 *
 * <p>Only when those cells disagree does the lookup go through the usual zoomed calculation.</p>
 */
public final class SurfaceBiomes extends BiomeManager
{
    /** Sentinel: the cells around this one hold more than one biome. */
    private static final Object MIXED = new Object();

    /** Expected number of cells, used to size the maps. */
    private static final int EXPECTED_CELLS = 1024;

    private final Cells cells;
    /** Per cell: the biome shared by it and its seven neighbours, or {@link #MIXED}. */
    private final Long2ObjectOpenHashMap<Object> sameAround = new Long2ObjectOpenHashMap<>(EXPECTED_CELLS);

    private SurfaceBiomes(Cells cells, long zoomSeed)
    {
        super(cells, zoomSeed);
        this.cells = cells;
    }

    /** Wraps {@code stored} so each of its cells is read only once. */
    public static BiomeManager remembering(BiomeManager.NoiseBiomeSource stored, long zoomSeed)
    {
        return new SurfaceBiomes(new Cells(stored), zoomSeed);
    }

    @Override
    public Holder<Biome> m_204214_(BlockPos pos)
    {
        // The same cell the zoomed lookup starts from.
        final int x = pos.m_123341_() - 2 >> 2;
        final int y = pos.m_123342_() - 2 >> 2;
        final int z = pos.m_123343_() - 2 >> 2;

        final long key = Cells.key(x, y, z);
        Object same = this.sameAround.get(key);
        // null means not worked out yet, since only a Holder or MIXED is ever stored.
        if (same == null)
        {
            same = this.oneBiomeAround(x, y, z);
            this.sameAround.put(key, same);
        }

        // If all eight cells agree, the zoomed lookup can only return that biome.
        return same != MIXED ? (Holder<Biome>) same : super.m_204214_(pos);
    }

    /** The biome shared by the cell and its neighbours at +1 in x, y and z, or {@link #MIXED} once one differs. */
    private Object oneBiomeAround(int x, int y, int z)
    {
        final Holder<Biome> top = this.cells.m_203495_(x, y, z);
        for (int i = 1; i < 8; ++i)
        {
            // The bits of i select the +1 offsets: x from bit 2, y from bit 1, z from bit 0. For
            // example, i = 5 (binary 101) checks (x+1, y, z+1). Holders are compared by reference.
            if (this.cells.m_203495_(x + (i >> 2 & 1), y + (i >> 1 & 1), z + (i & 1)) != top) return MIXED;
        }
        return top;
    }

    /** The stored source, remembering every cell it is asked for. */
    private static final class Cells implements BiomeManager.NoiseBiomeSource
    {
        private final BiomeManager.NoiseBiomeSource stored;
        private final Long2ObjectOpenHashMap<Holder<Biome>> biomes = new Long2ObjectOpenHashMap<>(EXPECTED_CELLS);

        Cells(BiomeManager.NoiseBiomeSource stored)
        {
            this.stored = stored;
        }

        /** Packs the low 21 bits of each coordinate into one key. */
        static long key(int x, int y, int z)
        {
            // Three 21-bit fields fill 63 bits, and negative values keep their low 21 bits, so -1
            // becomes 0x1FFFFF. Coordinates within ±2^20 give distinct keys; wider ones can
            // collide.
            return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (long) (z & 0x1FFFFF);
        }

        @Override
        public Holder<Biome> m_203495_(int x, int y, int z)
        {
            final long key = key(x, y, z);
            Holder<Biome> biome = this.biomes.get(key);
            if (biome == null)
            {
                // A null answer from the source is stored, but get() then reads it as absent, so
                // that cell is asked for again.
                biome = this.stored.m_203495_(x, y, z);
                this.biomes.put(key, biome);
            }
            return biome;
        }
    }
}
