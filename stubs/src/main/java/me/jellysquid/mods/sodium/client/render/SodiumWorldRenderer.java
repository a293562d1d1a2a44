// Stand-in for Sodium's SodiumWorldRenderer: the world renderer while a client world is loaded.
package me.jellysquid.mods.sodium.client.render;

import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder;

public class SodiumWorldRenderer {
    private static SodiumWorldRenderer instance;

    private RenderSectionManager renderSectionManager;

    public static SodiumWorldRenderer instanceNullable() { return instance; }

    /** Starts the renderer for a newly loaded world with a builder of the given thread count. */
    public static SodiumWorldRenderer onWorldLoaded(int builderThreads) {
        instance = new SodiumWorldRenderer();
        instance.renderSectionManager = new RenderSectionManager(new ChunkBuilder(builderThreads));
        return instance;
    }

    public static void onWorldUnloaded() {
        instance = null;
    }
}
