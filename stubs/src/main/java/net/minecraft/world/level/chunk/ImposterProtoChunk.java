// Stand-in for Minecraft's ImposterProtoChunk: a finished chunk presented as a proto chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ImposterProtoChunk extends ProtoChunk {
    private final LevelChunk f_62685_;
    private final boolean allowWrites;

    public ImposterProtoChunk(LevelChunk wrapped, boolean allowWrites) {
        super(wrapped.m_7697_(), wrapped.heightAccessor());
        this.f_62685_ = wrapped;
        this.allowWrites = allowWrites;
    }

    public LevelChunk m_62768_() { return f_62685_; }

    @Override public BlockState m_8055_(BlockPos pos) { return f_62685_.m_8055_(pos); }

    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        return allowWrites ? f_62685_.m_6978_(pos, state, moved) : null;
    }

    @Override public LevelChunkSection[] m_7103_() { return f_62685_.m_7103_(); }

    @Override public LevelChunkSection m_183278_(int index) { return f_62685_.m_183278_(index); }
}
