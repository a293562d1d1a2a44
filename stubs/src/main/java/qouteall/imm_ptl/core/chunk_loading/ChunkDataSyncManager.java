// Stand-in for Immersive Portals' ChunkDataSyncManager: sends chunk data to the players watching it (nothing to send on the stand-in).
package qouteall.imm_ptl.core.chunk_loading;

public class ChunkDataSyncManager {
    public ChunkDataSyncManager() {}
}
