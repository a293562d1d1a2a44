// Stand-in for Minecraft's ClientboundLevelEventPacket: a level event (sound/particles) at a position.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class ClientboundLevelEventPacket implements Packet<PacketListener> {
    private final int type;
    private final BlockPos pos;
    private final int data;
    private final boolean globalEvent;

    public ClientboundLevelEventPacket(int type, BlockPos pos, int data, boolean globalEvent) {
        this.type = type;
        this.pos = pos.m_7949_();
        this.data = data;
        this.globalEvent = globalEvent;
    }

    public int m_132275_() { return type; }
    public BlockPos m_132278_() { return pos; }
    public int m_132277_() { return data; }
    public boolean m_132274_() { return globalEvent; }
}
