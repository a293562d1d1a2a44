// Stand-in for Immersive Portals' IEChunkMap: a server dimension's chunk map as seen by the portal chunk sync.
package qouteall.imm_ptl.core.ducks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

public interface IEChunkMap {
    void ip_updateEntityTrackersAfterSendingChunkPacket(LevelChunk chunk, ServerPlayer player);
}
