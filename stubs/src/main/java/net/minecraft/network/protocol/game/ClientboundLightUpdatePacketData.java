// Stand-in for Minecraft's ClientboundLightUpdatePacketData: which sections of a chunk column have sky/block light sent, and which are empty.
package net.minecraft.network.protocol.game;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.lighting.LevelLightEngine;

import java.util.BitSet;

public class ClientboundLightUpdatePacketData {
    private final BitSet skyYMask = new BitSet();
    private final BitSet blockYMask = new BitSet();
    private final BitSet emptySkyYMask = new BitSet();
    private final BitSet emptyBlockYMask = new BitSet();

    /** The sections (all when a mask is null) are sent with light when the engine has data for them, else as empty. */
    public ClientboundLightUpdatePacketData(ChunkPos pos, LevelLightEngine light, BitSet skyChanged, BitSet blockChanged) {
        for (int i = 0; i < light.m_164446_(); i++) {
            SectionPos section = SectionPos.m_123196_(pos, light.m_164447_() + i);
            if (skyChanged == null || skyChanged.get(i)) {
                if (light.m_75814_(LightLayer.SKY).m_8079_(section) != null) skyYMask.set(i);
                else if (skyChanged != null) emptySkyYMask.set(i);
            }
            if (blockChanged == null || blockChanged.get(i)) {
                if (light.m_75814_(LightLayer.BLOCK).m_8079_(section) != null) blockYMask.set(i);
                else if (blockChanged != null) emptyBlockYMask.set(i);
            }
        }
    }

    public BitSet m_195740_() { return skyYMask; }
    public BitSet m_195751_() { return emptySkyYMask; }
    public BitSet m_195757_() { return blockYMask; }
    public BitSet m_195758_() { return emptyBlockYMask; }
}
