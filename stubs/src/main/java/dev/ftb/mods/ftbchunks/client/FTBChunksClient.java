// Stand-in for FTB Chunks' client: keeps the minimap refresh flag; drawing does nothing.
package dev.ftb.mods.ftbchunks.client;

public class FTBChunksClient {
    public static final FTBChunksClient INSTANCE = new FTBChunksClient();

    public boolean updateMinimapScheduled;

    public void scheduleMinimapUpdate() {
        updateMinimapScheduled = true;
    }
}
