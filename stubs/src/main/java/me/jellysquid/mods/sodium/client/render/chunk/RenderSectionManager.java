// Stand-in for Sodium's RenderSectionManager: owns the chunk builder of the client world.
package me.jellysquid.mods.sodium.client.render.chunk;

import me.jellysquid.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder;

public class RenderSectionManager {
    private final ChunkBuilder builder;

    public RenderSectionManager(ChunkBuilder builder) {
        this.builder = builder;
    }

    public ChunkBuilder getBuilder() { return builder; }
}
