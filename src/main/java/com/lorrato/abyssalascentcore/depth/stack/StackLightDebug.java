/*
 * Builds readable lines about each boundary touching the player's dimension, at the player's block
 * column. It sets the layout computed now by StackLightLayout against the boundary's cached byte,
 * prints the blocks and combined light for the rows on both sides of the plane, and decodes the
 * packed placed-light value. It only reads boundary state and never changes it.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Debug output for the stack boundaries at a player's position.
 */
final class StackLightDebug {
    private StackLightDebug() {}

    /**
     * Describes each boundary of the player's dimension at the player's column: chunk state, current and cached
     * layout, the blocks and light on both sides, and the placed light.
     */
    static List<String> describe(
            ServerPlayer player,
            Map<ResourceKey<Level>, List<StackBoundary>> byDimension,
            List<StackBoundary> boundaries) {
        List<String> lines = new ArrayList<>();
        ServerLevel level = player.m_284548_();
        MinecraftServer server = level.m_7654_();
        List<StackBoundary> here = byDimension.get(level.m_46472_());
        // Also reports the total boundary count, which tells an empty stack apart from a stack
        // that does not include this dimension.
        if (here == null || here.isEmpty()) {
            lines.add("No stack boundary in " + level.m_46472_().m_135782_()
                    + " (stack has " + boundaries.size() + " boundaries)");
            return lines;
        }
        int x = player.m_146903_();
        int z = player.m_146907_();
        // Chunk of the player's block column. The same key indexes columns, sky and dirty.
        long chunk = ChunkPos.m_45589_(x >> 4, z >> 4);
        for (StackBoundary boundary : here) {
            ServerLevel above = server.m_129880_(boundary.above);
            ServerLevel below = server.m_129880_(boundary.below);
            lines.add(boundary.above.m_135782_() + " (lowest y " + boundary.aboveY + ") over "
                    + boundary.below.m_135782_() + " (highest y " + boundary.belowY + ")");
            if (above == null || below == null) {
                lines.add("  a side is not loaded as a dimension");
                continue;
            }
            LevelChunk chunkAbove = StackLightLayout.loaded(above, chunk);
            LevelChunk chunkBelow = StackLightLayout.loaded(below, chunk);
            lines.add("  chunk loaded above " + (chunkAbove != null) + ", below " + (chunkBelow != null)
                    + "; known " + boundary.columns.containsKey(chunk) + ", sky "
                    + boundary.sky.contains(chunk) + ", dirty " + boundary.dirty.contains(chunk));
            // The layout reads both chunks, so it is only shown when both are loaded.
            if (chunkAbove != null && chunkBelow != null) {
                byte now = StackLightLayout.layout(boundary, chunkAbove, chunkBelow, x, z);
                byte[] cached = boundary.columns.get(chunk);
                lines.add("  column now " + describeLayout(now) + ", cached "
                        + (cached == null ? "none" : describeLayout(cached[((x & 15) << 4) | (z & 15)])));
                // Seven rows per side, d 0 to 6, cover the MAX_DEPTH + 1 rows that the layout band
                // spans.
                for (int d = 0; d <= 6; d++) {
                    BlockPos a = new BlockPos(x, boundary.aboveY + d, z);
                    BlockPos b = new BlockPos(x, boundary.belowY - d, z);
                    lines.add("   +" + d + " above y" + a.m_123342_() + " " + blockName(above.m_8055_(a))
                            + " light " + StackLightLevels.light(above, a) + " | below y" + b.m_123342_() + " "
                            + blockName(below.m_8055_(b)) + " light " + StackLightLevels.light(below, b));
                }
                int placed = boundary.lit.get(StackLightLayout.column(x, z));
                // Packed value: bit 0 picks the side (1 means below), bits 1 to 3 hold the depth,
                // and bits 4 and up hold the level. For example, 181 reads as below, depth 2,
                // level 11.
                lines.add("  placed " + (placed == -1 ? "unknown" : placed == 0 ? "none"
                        : ((placed & 1) != 0 ? "below" : "above") + " depth " + ((placed >> 1) & 0x7) + " level "
                        + (placed >> 4)));
            }
        }
        return lines;
    }

    private static String describeLayout(
            byte layout) {
        // CLOSED is -1 as a byte, which no open layout reaches since open values never exceed 45.
        // For example, 19 prints obsidian above 3, below 2.
        return layout == StackLightLayout.CLOSED ? "closed"
                : "open (obsidian above " + (layout & 0x7) + ", below " + ((layout >> 3) & 0x7) + ")";
    }

    private static String blockName(
            BlockState state) {
        // String.valueOf keeps a null id printable.
        return String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()));
    }
}
