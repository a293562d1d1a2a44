// Stand-in for Minecraft's ClientboundBlockUpdatePacket: one block changed.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<PacketListener> {
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.blockState = state;
    }

    public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos) { this(pos, level.m_8055_(pos)); }

    public BlockPos m_131749_() { return pos; }
    public BlockState m_131746_() { return blockState; }
}
