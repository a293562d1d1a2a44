// Stand-in for Minecraft's LevelChunk: a full chunk belonging to a level.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    final Level f_62776_;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.f_62776_ = level;
    }

    public Level m_62953_() { return f_62776_; }

    @Nullable
    public BlockEntity m_5685_(BlockPos pos, EntityCreationType type) {
        // Unlike Minecraft, pending saved block-entity data is never consulted, so only a stored
        // entity, or for IMMEDIATE a newly made one, comes back.
        BlockEntity entity = m_7702_(pos);
        if (entity == null && type == EntityCreationType.IMMEDIATE) {
            BlockState state = m_8055_(pos);
            if (state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock block) {
                entity = block.m_142194_(pos, state);
                if (entity != null) m_142169_(entity);
            }
        }
        return entity;
    }

    public java.util.Map<BlockPos, BlockEntity> m_62954_() { return f_187610_; }

    public enum EntityCreationType { IMMEDIATE, QUEUED, CHECK }
}
