/*
 * Classifies a block by how air passes through it, returning one of the byte constants below. The
 * ServerLevel overload looks up the block's chunk and reports UNLOADED when none is returned. The
 * second overload holds the actual rules and is also applied to the before and after states of a
 * change.
 */
package com.lorrato.abyssalascentcore.items.respirator.air;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

// What it costs air to pass through a block.
public final class AirPassage {

    public static final byte BLOCKED = 0;
    public static final byte OPEN = 1;
    public static final byte OPEN_DOOR = 4;
    public static final byte CLOSED_DOOR = 8;
    public static final byte UNLOADED = -2;

    private AirPassage() {
    }

    // Outside the build height is blocked; a position in an unloaded chunk is UNLOADED.
    public static byte cost(ServerLevel level, BlockPos pos) {
        if (level.m_151570_(pos)) {
            return BLOCKED;
        }
        // Shifting right by 4 turns block coordinates into chunk coordinates, flooring for
        // negatives: x = 17 gives 1, and x = -1 gives -1.
        LevelChunk chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? UNLOADED : cost(level, pos, chunk.m_8055_(pos));
    }

    // The same rules, on a state that has already been read.
    public static byte cost(BlockGetter level, BlockPos pos, BlockState state) {
        // This check comes first, so a state failing it is BLOCKED even if it is a door or
        // trapdoor.
        if (!state.m_60819_().m_76178_()) {
            return BLOCKED;
        }
        Block block = state.m_60734_();
        // Doors and trapdoors let air through, more cheaply when open.
        if (block instanceof DoorBlock) {
            return state.m_61143_(DoorBlock.f_52727_) ? OPEN_DOOR : CLOSED_DOOR;
        }
        if (block instanceof TrapDoorBlock) {
            return state.m_61143_(TrapDoorBlock.f_57514_) ? OPEN_DOOR : CLOSED_DOOR;
        }
        if (state.m_60795_() || state.m_204336_(BlockTags.f_13035_)) {
            return OPEN;
        }
        // A state not handled above is BLOCKED only when both shape tests hold, and OPEN
        // otherwise.
        return !state.m_60812_(level, pos).m_83281_() && Block.m_49916_(state.m_60808_(level, pos))
                ? BLOCKED
                : OPEN;
    }
}
