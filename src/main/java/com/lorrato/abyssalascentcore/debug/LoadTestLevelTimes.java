/*
 * Turns the per-world counters returned by LevelParallel.takeWindow into one log line. Each
 * entry's array is read as element 0 in nanoseconds divided by element 1 as a count, which gives
 * milliseconds per tick for that world. The line reports the sum of those figures next to the
 * largest single one, then lists the heavier worlds with player and entity counts. Because
 * takeWindow is called on each take, the caller must call take once per window.
 */
package com.lorrato.abyssalascentcore.debug;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Reads {@link LevelParallel}'s measurements each logging window and formats
 * them for the log.
 *
 * <p>The window resets on {@link #take}, so every reading covers the same span
 * as the tick-time report under it.
 */
public final class LoadTestLevelTimes {

    private LoadTestLevelTimes() {}

    /** In milliseconds per tick: longest alone vs. the sum it stands against. */
    static String take(MinecraftServer server) {
        List<String> rows = new ArrayList<>();
        double sum = 0.0;
        double biggest = 0.0;
        // Largest first, so the costly worlds are obvious without reading all lines.
        List<Map.Entry<ResourceKey<Level>, long[]>> entries =
                new ArrayList<>(LevelParallel.takeWindow().entrySet());
        // Sorts by integer nanoseconds per tick, largest first. Math.max(1L, …) turns a zero count
        // into a divisor of one instead of an exception.
        entries.sort((a, b) -> Long.compare(b.getValue()[0] / Math.max(1L, b.getValue()[1]),
                a.getValue()[0] / Math.max(1L, a.getValue()[1])));
        for (Map.Entry<ResourceKey<Level>, long[]> entry : entries) {
            // Example: 12,000,000 ns over 4 ticks gives 3.0 ms. A count of 0 is treated as 1, as
            // in the sort.
            double ms = entry.getValue()[0] / 1.0e6 / Math.max(1L, entry.getValue()[1]);
            // The sum includes worlds under the 0.5 ms cutoff, so it can exceed the total of the
            // listed rows.
            sum += ms;
            biggest = Math.max(biggest, ms);
            // The lookup can yield null. The row then still prints, with 0 players and 0 entities.
            ServerLevel level = server.m_129880_(entry.getKey());
            // Only the worlds that matter, or the line stops being readable.
            if (ms >= 0.5) {
                rows.add(String.format(Locale.ROOT, "%s %.1f ms (%d players, %d entities)",
                        entry.getKey().m_135782_(), ms,
                        level == null ? 0 : level.m_6907_().size(),
                        level == null ? 0 : entityCount(level)));
            }
        }
        // When no world reaches 0.5 ms, the text after '|' is empty.
        return String.format(Locale.ROOT, "levels: sum %.1f ms, biggest alone %.1f ms | %s", sum, biggest,
                String.join("; ", rows));
    }

    /** Entities alive in a dimension. */
    private static int entityCount(ServerLevel level) {
        int count = 0;
        // The iterable is walked only to count its elements, since no size accessor is used here.
        for (Object ignored : level.m_8583_()) {
            count++;
        }
        return count;
    }
}
