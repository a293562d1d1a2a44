// Stand-in for Minecraft's ClientboundSectionBlocksUpdatePacket: several blocks changed in one section.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

import java.util.function.BiConsumer;

public class ClientboundSectionBlocksUpdatePacket implements Packet<PacketListener> {
    private final SectionPos sectionPos;
    private final short[] positions;
    private final BlockState[] states;

    public ClientboundSectionBlocksUpdatePacket(SectionPos sectionPos, short[] positions, BlockState[] states) {
        this.sectionPos = sectionPos;
        this.positions = positions;
        this.states = states;
    }

    /** runUpdates: each changed position with its new state */
    public void m_132992_(BiConsumer<BlockPos, BlockState> consumer) {
        BlockPos base = sectionPos.m_123249_();
        for (int i = 0; i < positions.length; i++) {
            short p = positions[i];
            // A new BlockPos for each entry here; Minecraft passes one reused mutable position,
            // which consumers must copy to keep.
            consumer.accept(base.m_7918_(p >>> 8 & 15, p & 15, p >>> 4 & 15), states[i]);
        }
    }
}
