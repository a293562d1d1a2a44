/*
 * Caches, per packed chunk position, an unmodifiable copy of all the structure starts a chunk
 * holds, so walking a structure's reference chunks again skips fetching chunks already seen.
 * create() builds a Guava cache bounded by entry count and idle time. fill() asks startOf() about
 * each reference and passes on the starts for which m_73603_() is true. On a miss, startOf()
 * fetches the chunk at status f_62315_, caches a copy of its whole start map, and answers from the
 * live chunk.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Remembers which structure starts a chunk holds, so looking up a start again does not have to fetch that chunk.
 */
public final class StructureStartCache
{
    /** Most chunks whose starts are kept. */
    private static final int MAX_CHUNKS = 1024;

    /** Minutes an unused entry is kept. */
    private static final int KEEP_MINUTES = 5;

    private StructureStartCache() {}

    public static Cache<Long, Map<Structure, StructureStart>> create()
    {
        // Guava evicts entries beyond 1024 chunks and expires any entry not read for five minutes.
        // The cache itself can be shared between threads.
        return CacheBuilder.newBuilder()
                           .maximumSize(MAX_CHUNKS)
                           .expireAfterAccess(KEEP_MINUTES, TimeUnit.MINUTES)
                           .build();
    }

    /**
     * Hand every valid start of {@code structure} found at the referenced chunks to {@code out}.
     *
     * @param references the chunks the structure is referenced at, as packed chunk positions
     */
    public static void fill(LevelAccessor level,
                            Cache<Long, Map<Structure, StructureStart>> cache,
                            Structure structure,
                            LongSet references,
                            Consumer<StructureStart> out)
    {
        for (LongIterator iterator = references.iterator(); iterator.hasNext(); )
        {
            StructureStart start = startOf(level, cache, structure, iterator.nextLong());
            // Null starts and starts that fail m_73603_() are dropped.
            if (start != null && start.m_73603_()) out.accept(start);
        }
    }

    private static StructureStart startOf(LevelAccessor level,
                                          Cache<Long, Map<Structure, StructureStart>> cache,
                                          Structure structure,
                                          long reference)
    {
        // A chunk that is cached but holds no start for this structure falls through, so that
        // chunk is fetched again on every such lookup.
        Map<Structure, StructureStart> known = cache.getIfPresent(reference);
        if (known != null)
        {
            StructureStart hit = known.get(structure);
            if (hit != null) return hit;
        }

        // Not cached: fetch the chunk and remember all of its starts.
        ChunkPos pos = new ChunkPos(reference);
        ChunkAccess chunk = level.m_46819_(pos.f_45578_, pos.f_45579_, ChunkStatus.f_62315_);
        remember(cache, reference, chunk);
        // The answer comes from the live chunk, not the copy, so it stands even when the copy
        // failed.
        return chunk.m_213652_(structure);
    }

    /**
     * Caches a copy of the chunk's starts, if it has any.
     *
     * <p>The chunk's start map may be changed by another thread while it is copied; a failed copy is simply not cached.</p>
     */
    private static void remember(Cache<Long, Map<Structure, StructureStart>> cache, long reference, ChunkAccess chunk)
    {
        try
        {
            // The copy is abandoned if the chunk's map changes during it. Chunks with no starts
            // are never cached and are fetched on every lookup.
            Map<Structure, StructureStart> starts = new HashMap<>(chunk.m_6633_());
            if (!starts.isEmpty()) cache.put(reference, Collections.unmodifiableMap(starts));
        }
        catch (ConcurrentModificationException ignored) {}
    }
}
