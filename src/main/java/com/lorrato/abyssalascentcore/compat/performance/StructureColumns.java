/*
 * Caches noise columns in a 4096-slot lock-free table keyed by a hash of (x, z), so repeated
 * column or surface-height queries at one position reuse one NoiseColumn. column() reuses a slot's
 * Entry only when generator, random state, min height and height all match; otherwise it calls
 * original and overwrites the slot, so a hash collision simply evicts. height() uses the cache
 * only for WORLD_SURFACE_WG on generators PLAIN accepts, and scans the cached column downwards.
 * The table is cleared when the server stops, dropping every reference to old generators and
 * random states.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Caches noise columns by position, and answers {@code WORLD_SURFACE_WG} heights from a cached column for generators that
 * override none of the height methods.
 *
 * <p>The cache is a fixed-size table indexed by a hash of the column position; a slot holds the last column stored there.</p>
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class StructureColumns
{
    /** Power of two so a hash masks into the table. */
    private static final int SIZE = 4096;
    /**
     * With SIZE a power of two, masking with 4095 keeps the low 12 bits of the hash.
     */
    private static final int MASK = SIZE - 1;

    /**
     * Slot reads and writes need no lock. Two threads storing into the same slot just leave one of
     * the entries.
     */
    private static final AtomicReferenceArray<Entry> TABLE = new AtomicReferenceArray<>(SIZE);

    /** Height and column method names, plain and obfuscated; a generator overriding any of them is not plain. */
    private static final Set<String> HEIGHT_METHODS = Set.of(
        "getBaseHeight", "m_214096_", "getBaseColumn", "m_214184_", "getFirstFreeHeight", "m_223235_");

    /** {@code true} for a {@link NoiseBasedChunkGenerator} whose subclasses declare none of {@link #HEIGHT_METHODS}. */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>()
    {
        @Override
        protected Boolean computeValue(Class<?> type)
        {
            // Walks from the concrete class up to, but not including, NoiseBasedChunkGenerator.
            // Only names are checked, so any method with a listed name, whatever its parameters,
            // disqualifies the class. A class outside that hierarchy walks to the top and gets
            // false from the final check. ClassValue caches the answer per class.
            for (Class<?> c = type; c != null && c != NoiseBasedChunkGenerator.class; c = c.getSuperclass())
            {
                for (Method m : c.getDeclaredMethods())
                {
                    if (HEIGHT_METHODS.contains(m.getName())) return false;
                }
            }
            return NoiseBasedChunkGenerator.class.isAssignableFrom(type);
        }
    };

    private StructureColumns() {}

    /** Clears the table when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event)
    {
        for (int i = 0; i < SIZE; i++) TABLE.set(i, null);
    }

    /**
     * The column at {@code (x, z)}, from the table or from {@code original}.
     *
     * @return {@code null} when {@code original} returns {@code null}
     */
    public static NoiseColumn column(ChunkGenerator generator, int x, int z, LevelHeightAccessor level,
                              RandomState random, Supplier<NoiseColumn> original)
    {
        final int slot = slot(x, z);
        Entry entry = TABLE.get(slot);
        // A hit returns the same NoiseColumn object to every caller that asks for this position.
        if (entry != null && entry.matches(generator, random, level, x, z)) return entry.column();

        NoiseColumn column = original.get();
        // A null column is not stored, so original is asked again next time.
        if (column != null) TABLE.set(slot, new Entry(generator, random, level.m_141937_(), level.m_141928_(), x, z, column));
        return column;
    }

    /**
     * The height at {@code (x, z)}: for {@code WORLD_SURFACE_WG} on a plain generator, found by walking the cached column
     * down from the top; otherwise, or when the column cannot answer, from {@code original}.
     *
     * @param original the height computed the usual way
     */
    public static int height(ChunkGenerator generator, int x, int z, Heightmap.Types types, LevelHeightAccessor level,
                      RandomState random, IntSupplier original)
    {
        if (types == Heightmap.Types.WORLD_SURFACE_WG && PLAIN.get(generator.getClass()))
        {
            // The cached column is filled, on a miss, by the generator's own m_214184_().
            NoiseColumn column = column(generator, x, z, level, random, () -> generator.m_214184_(x, z, level, random));
            if (column == null) return original.getAsInt();
            // Walks y from m_151558_() - 1 down to m_141937_(). The first state passing the
            // heightmap's predicate gives y + 1, so a match at y 63 returns 64.
            for (int y = level.m_151558_() - 1; y >= level.m_141937_(); --y)
            {
                BlockState state = column.m_183556_(y);
                // A null state means the column cannot answer at that y, so the usual computation
                // is used instead.
                if (state == null) return original.getAsInt();
                if (types.m_64299_().test(state)) return y + 1;
            }
            // When no state matches, the answer is the bottom bound.
            return level.m_141937_();
        }

        return original.getAsInt();
    }

    private static int slot(int x, int z)
    {
        // x and z are each multiplied by an odd constant and XORed, with int overflow simply
        // wrapping. The high bits are then folded down so they affect the 12 bits the mask keeps.
        int hash = x * 0x9E3779B1 ^ z * 0x85EBCA77;
        return (hash ^ (hash >>> 15)) & MASK;
    }

    private record Entry(ChunkGenerator generator, RandomState random, int minY, int height, int x, int z,
                         NoiseColumn column)
    {
        boolean matches(ChunkGenerator generator, RandomState random, LevelHeightAccessor level, int x, int z)
        {
            // The generator and random state are compared by identity and the bounds by value, so
            // the same generator with different height bounds misses.
            return this.x == x && this.z == z
                && this.generator == generator && this.random == random
                && this.minY == level.m_141937_() && this.height == level.m_141928_();
        }
    }
}
