/*
 * Classifies each block column at a boundary as closed, or as open with a count of obsidian on
 * each side; that byte is what the light update caches per column. It also provides the column and
 * chunk key helpers the other stack light classes share. layout() reads block states straight from
 * the two chunks it is given, so callers must pass the chunks that contain the column.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Column geometry for one boundary of the dimension stack: the obsidian depth each column has above and below its
 * plane, and the closed encoding.
 */
final class StackLightLayout {
    /** Layout of a closed column. Open columns hold the depth above in bits 0-2 and the depth below in bits 3-5. */
    static final byte CLOSED = (byte) 0xFF;

    private StackLightLayout() {}

    /**
     * One column's layout: the number of obsidian blocks from the boundary inward on each side (at most
     * {@link StackLightBridge#MAX_DEPTH}), followed by an open block. Anything else closes the column.
     */
    static byte layout(StackBoundary boundary, LevelChunk aboveChunk, LevelChunk belowChunk, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int above = 0;
        // Counts obsidian upward from aboveY. The loop stops after MAX_DEPTH + 1 rows and leaves
        // pos on the first non-obsidian row, or on the extra obsidian row.
        while (above <= StackLightBridge.MAX_DEPTH && aboveChunk
                .m_8055_(pos.m_122178_(x, boundary.aboveY + above, z))
                .m_60713_(Blocks.f_50080_)) above++;
        // Six obsidian in a row, or a block after the run that is not open, closes the column. For
        // example, obsidian at aboveY and aboveY + 1 with air above gives 2.
        if (above > StackLightBridge.MAX_DEPTH || !open(aboveChunk.m_8055_(pos))) return CLOSED;

        int below = 0;
        while (below <= StackLightBridge.MAX_DEPTH && belowChunk
                .m_8055_(pos.m_122178_(x, boundary.belowY - below, z))
                .m_60713_(Blocks.f_50080_)) below++;
        if (below > StackLightBridge.MAX_DEPTH || !open(belowChunk.m_8055_(pos))) return CLOSED;

        // The result is at most 5 | 5 << 3 = 45, so bits 6 and 7 stay clear and no open value
        // equals CLOSED.
        return (byte) (above | (below << 3));
    }

    /** Air, a light block, or a water source. */
    static boolean open(BlockState state) {
        return state.m_60795_()
                || state.m_60713_(Blocks.f_152480_)
                || (state.m_60713_(Blocks.f_49990_) && state.m_60819_().m_76170_());
    }

    /** Water, or a waterlogged light block. */
    static boolean watery(BlockState state) {
        return state.m_60713_(Blocks.f_49990_)
                || (state.m_60713_(Blocks.f_152480_) && state.m_61143_(LightBlock.f_153658_));
    }

    /** The chunk if it is currently loaded, else null. */
    static LevelChunk loaded(
            ServerLevel level,
            long key) {
        return level.m_7726_().m_7131_(ChunkPos.m_45592_(key), ChunkPos.m_45602_(key));
    }

    static long column(
            int x,
            int z) {
        // The mask stops a negative z from sign-extending over x. For example, x -1 and z -2 pack
        // to 0xFFFFFFFFFFFFFFFE, and columnX and columnZ recover -1 and -2.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    static int columnX(long column) {
        return (int) (column >> 32);
    }

    static int columnZ(long column) {
        return (int) column;
    }
}
