// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: a whole chunk with its light, as sent to a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

import java.util.BitSet;

public class ClientboundLevelChunkWithLightPacket implements Packet<PacketListener> {
    private final int x;
    private final int z;
    private final LevelChunk chunk;
    private final ClientboundLightUpdatePacketData lightData;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, BitSet skyChanged, BitSet blockChanged) {
        ChunkPos pos = chunk.m_7697_();
        this.x = pos.f_45578_;
        this.z = pos.f_45579_;
        this.chunk = chunk;
        this.lightData = new ClientboundLightUpdatePacketData(pos, light, skyChanged, blockChanged);
    }

    public int m_195717_() { return x; }
    public int m_195718_() { return z; }
    /** The chunk sent (the stand-in keeps it rather than its encoded sections). */
    public LevelChunk chunk() { return chunk; }
    public ClientboundLightUpdatePacketData m_195720_() { return lightData; }
}
