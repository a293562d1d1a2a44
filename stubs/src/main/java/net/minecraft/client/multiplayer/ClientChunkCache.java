// Stand-in for Minecraft's ClientChunkCache: the client level's chunks, kept by the level itself.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) { this.level = level; }

    /** A chunk the level holds loaded, else null; nothing is made. */
    @Override
    public LevelChunk m_7131_(int x, int z) { return (LevelChunk) level.m_6522_(x, z, ChunkStatus.f_62326_, false); }

    @Override
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean create) { return level.m_6522_(x, z, status, create); }

    /** The chunk; without create only one loaded, else null. */
    public LevelChunk m_62227_(int x, int z, boolean create) { return (LevelChunk) level.m_6522_(x, z, ChunkStatus.f_62326_, create); }

    public int m_8482_() { return level.loadedChunks().size(); }
}
