// Stand-in for Minecraft's ChunkSource: where a level gets its chunks from.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource implements AutoCloseable {
    public abstract LevelChunk m_7131_(int x, int z);

    public abstract ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean create);

    public boolean m_5563_(int x, int z) {
        return m_7131_(x, z) != null;
    }

    @Override
    public void close() {
    }
}
