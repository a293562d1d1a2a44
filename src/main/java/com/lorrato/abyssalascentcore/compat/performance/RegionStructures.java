/*
 * Chooses the StructureManager a generation step reads through. When the level is a WorldGenRegion
 * and m_7232_ holds for the chunk's coordinates, it is a manager made from the region with
 * m_220468_; otherwise it is the manager passed in.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;

/**
 * Picks the {@link StructureManager} for the level a generation step is writing into.
 *
 * <p>When the level is a {@link WorldGenRegion} that holds the chunk, a manager bound to that region is used; otherwise the
 * given manager is returned unchanged.</p>
 */
public final class RegionStructures
{
    private RegionStructures() {}

    /**
     * @param level the level about to be generated into
     * @param server the level's own {@code StructureManager}
     * @param chunk the chunk being generated
     */
    public static StructureManager forChunk(WorldGenLevel level, StructureManager server, ChunkPos chunk)
    {
        // Both conditions must hold. A region for which the check fails keeps the server manager,
        // and a new region-bound manager is made on every matching call.
        if (level instanceof WorldGenRegion region && region.m_7232_(chunk.f_45578_, chunk.f_45579_))
        {
            return server.m_220468_(region);
        }
        return server;
    }
}
