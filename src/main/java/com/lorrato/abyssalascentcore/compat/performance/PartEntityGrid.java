/*
 * Indexes part entities by chunk column so that a box query only meets parts whose padded boxes
 * touch the columns the box covers. near() skips the index for small part sets and for wide boxes.
 * Otherwise it takes the column map from snapshot() and joins the lists of every covered column.
 * snapshot() rebuilds the map under the instance lock when nextTick() has moved the generation on
 * since the last build. The map is built from whichever collection the first query after a tick
 * passes in, so later queries in that tick must pass the same collection.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

/**
 * Spatial index over part entities, bucketed by chunk column, so a box query meets only the parts near it rather than all
 * of them.
 *
 * <p>Small part sets and boxes spanning too many columns fall back to the full set. The index is rebuilt lazily on the first
 * query after {@link #nextTick()}.</p>
 */
public final class PartEntityGrid
{

    /** Padding added around each part's box so a part close to a column boundary is kept. */
    private static final double PAD = 8.0D;

    /** A box spanning more columns than this falls back to the full set. */
    private static final int MAX_COLUMNS = 64;

    /** Below this part count the grid is not used and the full set is returned. */
    private static final int SMALL = 24;

    /**
     * generation is moved on by nextTick(), and builtGeneration records which generation the
     * current columns map was built for. Starting builtGeneration at -1 while generation starts at
     * 0 forces a build on the first query.
     */
    private volatile int generation;
    private volatile int builtGeneration = -1;
    /**
     * Maps a ChunkPos key to every part whose padded box covers that column, so one part can sit
     * in several lists. The map is replaced whole and never edited after it is published.
     */
    private volatile Long2ObjectOpenHashMap<List<PartEntity<?>>> columns = new Long2ObjectOpenHashMap<>();

    /** Invalidates the grid so the next query rebuilds it. */
    public void nextTick()
    {
        // Only the counter moves here. The old map stays until a query sees the mismatch and
        // rebuilds.
        this.generation++;
    }

    /**
     * The part subset to test for the given box, or {@code all} when the grid is not used.
     *
     * @param all the full part collection
     * @param box the query box
     */
    public Collection<PartEntity<?>> near(Collection<PartEntity<?>> all, AABB box)
    {
        int size = all.size();
        // The caller's own collection is returned, not a copy.
        if (size < SMALL) return all;

        // The box's x and z edges become column coordinates. Past the cap checked below, 8 by 8 =
        // 64 columns still uses the index, while 9 by 8 = 72 returns the full set.
        int minX = SectionPos.m_175552_(box.f_82288_);
        int maxX = SectionPos.m_175552_(box.f_82291_);
        int minZ = SectionPos.m_175552_(box.f_82290_);
        int maxZ = SectionPos.m_175552_(box.f_82293_);

        // Too many columns to enumerate: use the full set.
        if ((long) (maxX - minX + 1) * (maxZ - minZ + 1) > MAX_COLUMNS) return all;

        // This may rebuild the index from all when the generation has changed.
        Long2ObjectOpenHashMap<List<PartEntity<?>>> map = this.snapshot(all, size);

        // A single column's list is returned as-is; a combining set is built only once a second list appears.
        Set<PartEntity<?>> seen = null;
        // single aliases a list inside the index, so callers must not modify what near() returns.
        List<PartEntity<?>> single = null;
        for (int cx = minX; cx <= maxX; cx++)
        {
            for (int cz = minZ; cz <= maxZ; cz++)
            {
                List<PartEntity<?>> cell = map.get(ChunkPos.m_45589_(cx, cz));
                if (cell == null) continue;
                if (single == null && seen == null)
                {
                    single = cell;
                    continue;
                }
                if (seen == null)
                {
                    // A part near a column edge appears in several cells, and an identity set
                    // keeps it once, whatever its equals() says.
                    seen = Collections.newSetFromMap(new IdentityHashMap<>());
                    seen.addAll(single);
                }
                seen.addAll(cell);
            }
        }
        // The result is a set for two or more non-empty columns, the cell's own list for one, and
        // an empty immutable list for none.
        if (seen != null) return seen;
        return single == null ? Collections.emptyList() : single;
    }

    /**
     * The column index, rebuilt only when the generation has moved on. Lock-free when it is already built.
     */
    private Long2ObjectOpenHashMap<List<PartEntity<?>>> snapshot(Collection<PartEntity<?>> all, int size)
    {
        // Fast path without the lock: both fields are volatile, so a matching generation means a
        // finished map can be read.
        if (this.builtGeneration == this.generation) return this.columns;
        synchronized (this)
        {
            // The generation is checked again under the lock because another thread may have
            // rebuilt while this one waited. The value captured here is the one recorded, so a
            // nextTick() during the build leaves builtGeneration behind and forces another
            // rebuild.
            int generation = this.generation;
            if (this.builtGeneration == generation) return this.columns;

            // The new map is filled before it is published, so lock-free readers never see it half
            // built.
            Long2ObjectOpenHashMap<List<PartEntity<?>>> map = new Long2ObjectOpenHashMap<>();
            for (PartEntity<?> part : all)
            {
                // Parts for which m_213877_() is true are left out of the index.
                if (part.m_213877_()) continue;
                AABB box = part.m_20191_();
                // The part's box is widened by PAD on all four sides, and the part is added to
                // every column the widened box touches.
                int minX = SectionPos.m_175552_(box.f_82288_ - PAD);
                int maxX = SectionPos.m_175552_(box.f_82291_ + PAD);
                int minZ = SectionPos.m_175552_(box.f_82290_ - PAD);
                int maxZ = SectionPos.m_175552_(box.f_82293_ + PAD);
                for (int cx = minX; cx <= maxX; cx++)
                {
                    for (int cz = minZ; cz <= maxZ; cz++)
                    {
                        map.computeIfAbsent(ChunkPos.m_45589_(cx, cz), k -> new ArrayList<>()).add(part);
                    }
                }
            }
            // columns is written before builtGeneration, so a reader that sees the new generation
            // on the fast path also sees the new map.
            this.columns = map;
            this.builtGeneration = generation;
            return map;
        }
    }
}
