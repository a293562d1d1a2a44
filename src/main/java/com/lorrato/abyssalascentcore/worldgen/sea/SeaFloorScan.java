/*
 * Finds, for each column of a chunk, the height one above the highest block matching a caller's
 * predicate at or below Y 218. heights counts the unfilled entries, walks sections from the top
 * down and hands each one to scanSection. scanSection fills only the columns still unknown and
 * reports how many it filled; any columns still unknown at the end get the chunk's bottom.
 * unknown() supplies an all-unknown array to start from.
 */
package com.lorrato.abyssalascentcore.worldgen.sea;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class SeaFloorScan {
    private static final int UNKNOWN = Integer.MIN_VALUE;

    private SeaFloorScan() {
    }

    /**
     * Fills {@code heights} (16x16, index z*16+x, UNKNOWN marks the holes)
     * with, per column, one above the highest opaque block at or below
     * Y 218, or the chunk's bottom if there is none. Only the holes are
     * filled; known heights are kept.
     */
    public static void heights(ChunkAccess chunk, Predicate<BlockState> opaque, int[] heights) {
        // missing lets the section walk stop as soon as every column has a height.
        int missing = 0;
        for (int value : heights) {
            if (value == UNKNOWN) missing++;
        }

        int topSection = chunk.m_151564_(Math.min(AbyssalSea.FLOOR_TOP, chunk.m_151558_() - 1));
        for (int s = topSection; s >= 0 && missing > 0; s--) {
            LevelChunkSection section = chunk.m_183278_(s);
            // Sections where m_188008_ is true, or whose m_63019_ holds no state matching opaque,
            // are skipped without a block scan.
            if (section.m_188008_() || !section.m_63019_().m_63109_(opaque)) continue;

            int sectionBase = SectionPos.m_123223_(chunk.m_151568_(s));
            // Scan no higher than Y 218.
            int topY  = Math.min(15, AbyssalSea.FLOOR_TOP - sectionBase);
            missing -= scanSection(section, opaque, sectionBase, topY, heights);
        }
        int bottom = chunk.m_141937_();
        for (int i = 0; i < heights.length; i++) {
            if (heights[i] == UNKNOWN) heights[i] = bottom;
        }
    }

    private static int scanSection(LevelChunkSection section, Predicate<BlockState> opaque,
                                    int sectionBase, int topY, int[] heights) {
        int found = 0;
        for (int index = 0; index < 256; index++) {
            // Columns already filled by a higher section are skipped, so each column keeps its
            // highest match.
            if (heights[index] != UNKNOWN) continue;
            int x = index & 15;
            int z = index >> 4;
            for (int y = topY; y >= 0; y--) {
                if (!opaque.test(section.m_62982_(x, y, z))) continue;
                // One above the block: an opaque block at y 5 of a section based at 64 gives 70.
                heights[index] = sectionBase + y + 1;
                found++;
                break;
            }
        }
        return found;
    }

    /**
     * Start from this array to have every column scanned.
     */
    public static int[] unknown() {
        int[] heights = new int[256];
        Arrays.fill(heights, UNKNOWN);
        return heights;
    }
}
