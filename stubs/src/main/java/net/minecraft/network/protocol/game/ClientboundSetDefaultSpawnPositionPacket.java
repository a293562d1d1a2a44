// Stand-in for Minecraft's ClientboundSetDefaultSpawnPositionPacket: the world spawn a compass points to.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetDefaultSpawnPositionPacket implements Packet<PacketListener> {
    private final BlockPos pos;
    private final float angle;

    public ClientboundSetDefaultSpawnPositionPacket(BlockPos pos, float angle) {
        this.pos = pos;
        this.angle = angle;
    }

    public BlockPos m_133059_() { return pos; }
    public float m_133060_() { return angle; }
}
