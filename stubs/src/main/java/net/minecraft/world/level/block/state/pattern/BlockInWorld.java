// Stand-in for Minecraft's BlockInWorld: a block position in a level, with its state read on first use.
package net.minecraft.world.level.block.state.pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockInWorld {
    private final LevelReader level;
    private final BlockPos pos;
    private BlockState state;

    public BlockInWorld(LevelReader level, BlockPos pos, boolean loadChunks) {
        this.level = level;
        this.pos = pos;
    }

    public BlockState m_61168_() {
        if (state == null) state = level.m_8055_(pos);
        return state;
    }
    public BlockEntity m_61174_() { return level.m_7702_(pos); }
    public LevelReader m_61175_() { return level; }
    public BlockPos m_61176_() { return pos; }
}
