// Stand-in for Minecraft's ClientboundLightUpdatePacket: light data for one chunk column.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

import java.util.BitSet;

public class ClientboundLightUpdatePacket implements Packet<PacketListener> {
    private final int x;
    private final int z;
    private final ClientboundLightUpdatePacketData lightData;

    public ClientboundLightUpdatePacket(ChunkPos pos, LevelLightEngine light, BitSet skyChanged, BitSet blockChanged) {
        this.x = pos.f_45578_;
        this.z = pos.f_45579_;
        this.lightData = new ClientboundLightUpdatePacketData(pos, light, skyChanged, blockChanged);
    }

    public int m_132153_() { return x; }
    public int m_132156_() { return z; }
    public ClientboundLightUpdatePacketData m_195722_() { return lightData; }
}
