// Stand-in for Immersive Portals' ChunkLoader: a square of chunks of a given radius around a centre chunk.
package qouteall.imm_ptl.core.chunk_loading;

import java.util.function.Consumer;

public class ChunkLoader {
    public DimensionalChunkPos center;
    public int radius;

    public ChunkLoader(DimensionalChunkPos center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public void foreachChunkPos(Consumer<DimensionalChunkPos> action) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                action.accept(new DimensionalChunkPos(center.dimension, center.x + dx, center.z + dz));
    }

    public int getChunkNum() { return (2 * radius + 1) * (2 * radius + 1); }

    @Override
    public String toString() { return "ChunkLoader{" + center + " r=" + radius + "}"; }
}
