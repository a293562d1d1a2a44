/*
 * Keeps the chunk holders whose m_140085_() is non-null and rebuilds that list from the full
 * iterable only every few game ticks, as set in the config. Each call drops the cached holders
 * that the map no longer holds at their position. The returned list is reused and cleared on the
 * next call, so a caller must not keep it across calls.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.mixins.invokers.ChunkMapHolderInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;

public final class TickingChunkCache {

    private final List<ChunkHolder> candidates = new ArrayList<>();
    private final List<ChunkHolder> current = new ArrayList<>();
    private long walkedAt;
    private boolean walked;

    public Iterable<ChunkHolder> holders(ChunkMap map, long gameTime,
            Supplier<Iterable<ChunkHolder>> all) {
        int refresh = PerformanceConfig.chunkListRefresh();
        // A refresh of 1 or less turns the cache off and passes the full iterable through.
        if (refresh <= 1) {
            return all.get();
        }
        // With refresh 5 and a walk at tick 100, ticks 101 to 104 reuse the list and 105 walks
        // again; time running backwards also forces a walk.
        if (!walked || gameTime - walkedAt >= refresh || gameTime < walkedAt) {
            walked = true;
            candidates.clear();
            for (ChunkHolder holder : all.get()) {
                if (holder.m_140085_() != null) {
                    candidates.add(holder);
                }
            }
            walkedAt = gameTime;
        }
        current.clear();
        // Drop cached holders that the map has since replaced or unloaded
        ChunkMapHolderInvoker holders = (ChunkMapHolderInvoker) map;
        for (ChunkHolder holder : candidates) {
            // Identity check: the holder stays only if it is still the exact object the map
            // returns for its key.
            if (holders.aacore$holder(holder.m_140092_().m_45588_()) == holder) {
                current.add(holder);
            }
        }
        return current;
    }
}
