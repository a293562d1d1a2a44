/*
 * Keeps a boundary column's carved light block in step with one packed placement value.
 * StackLightUpdate computes the wanted value with placement and hands it to apply. apply compares
 * it with the value remembered in the boundary's lit map, removes the old block from the level and
 * height packed in that value, places the new one and records it. levelOf and cellOf decode the
 * same bits that placement encodes, so the three must agree on the layout.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places, replaces and clears a boundary's carved light blocks.
 *
 * <p>A carved block's side, depth and strength are packed into one int — see
 * {@link #placement}.
 */
final class StackLightPlacement {

    /** No carved light recorded for the column. */
    static final int UNKNOWN = -1;

    private StackLightPlacement() {}

    /**
     * Pack where a carved block sits into one int: bit 0 set when the light comes from above and
     * the block sits on the lower side, bits 1–3 for its depth past the boundary, bits 4–7 for its
     * strength. No light packs to 0.
     */
    static int placement(boolean fromAbove, int reach, int level) {
        // Strength is capped at 15 and reach is shifted in as given. Example: fromAbove true,
        // reach 2, level 9 gives 144 | 4 | 1 = 149, which levelOf reads as the lower level and
        // cellOf as belowY - 2.
        return level <= 0 ? 0 : (Math.min(15, level) << 4) | (reach << 1) | (fromAbove ? 1 : 0);
    }

    /** Set a column's carved light to exactly {@code wanted}, clearing whatever it had before. */
    static void apply(StackBoundary boundary, long col, ServerLevel above, ServerLevel below,
            int x, int z, int wanted) {
        int had = boundary.lit.get(col);
        // placement never returns UNKNOWN, so an unrecorded column always goes through the
        // clearing below, even when the wanted value is 0.
        if (had == wanted) return;
        if (had == UNKNOWN) {
            // Where the old light sits is not known: clear both sides at every depth the carve
            // could have used.
            for (int depth = 0; depth <= 5; depth++) {
                // Depths 0 to 5 on each side are swept, and clear only removes light blocks, so
                // other blocks in these cells are left alone.
                clear(above, new BlockPos(x, boundary.aboveY + depth, z));
                clear(below, new BlockPos(x, boundary.belowY - depth, z));
            }
        } else if (had != 0) {
            // We placed it, so we know exactly where it is.
            clear(levelOf(had, above, below), cellOf(boundary, had, x, z));
        }
        if (wanted != 0) {
            ServerLevel level = levelOf(wanted, above, below);
            BlockPos pos = cellOf(boundary, wanted, x, z);
            BlockState current = level.m_8055_(pos);
            // The new block goes in only where StackLightLayout.open accepts the current block,
            // and it keeps that block's water state.
            if (StackLightLayout.open(current)) {
                // Strength comes from bits 4–7. Flag 2 sends the change to clients without
                // neighbour updates.
                level.m_7731_(pos,
                        Blocks.f_152480_.m_49966_()
                                .m_61124_(LightBlock.f_153657_, wanted >> 4)
                                .m_61124_(LightBlock.f_153658_, StackLightLayout.watery(current)),
                        2);
            }
        }
        // wanted is recorded even when the cell was not open and nothing was placed; a later clear
        // of that cell finds no light block and changes nothing.
        boundary.lit.put(col, wanted);
    }

    private static ServerLevel levelOf(int placed, ServerLevel above, ServerLevel below) {
        // Bit 0 set means the light came from above, so the block lives in the lower level.
        return (placed & 1) != 0 ? below : above;
    }

    private static BlockPos cellOf(StackBoundary boundary, int placed, int x, int z) {
        // The reach is three bits, 0 to 7, counted down from belowY on the lower side and up from
        // aboveY on the upper side.
        int reach = (placed >> 1) & 0x7;
        return (placed & 1) != 0
                ? new BlockPos(x, boundary.belowY - reach, z)
                : new BlockPos(x, boundary.aboveY + reach, z);
    }

    /** Remove a light block, leaving water where it was waterlogged; any other block stays. */
    private static void clear(Level level, BlockPos pos) {
        BlockState current = level.m_8055_(pos);
        if (current.m_60713_(Blocks.f_152480_)) {
            level.m_7731_(pos, StackLightLayout.watery(current)
                    ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(),
                    2);
        }
    }
}
