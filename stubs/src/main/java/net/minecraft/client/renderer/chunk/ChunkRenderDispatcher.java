// Stand-in for Minecraft's ChunkRenderDispatcher: builds section meshes; here it keeps the sections whose built meshes wait to be uploaded.
package net.minecraft.client.renderer.chunk;

import java.util.ArrayList;
import java.util.List;

public class ChunkRenderDispatcher {
    /** Packed section positions whose meshes are built and wait for upload. */
    public final List<Long> pendingUploads = new ArrayList<>();
    /** Packed section positions uploaded, in upload order. */
    public final List<Long> uploaded = new ArrayList<>();

    public void uploadAllPendingUploads() {
        uploaded.addAll(pendingUploads);
        pendingUploads.clear();
    }
}
