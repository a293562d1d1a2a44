// Stand-in for Citadel's pathfinding ChunkCache: a level reader over the chunks a path search covers, held in chunkArray.
package com.github.alexthe666.citadel.server.entity.pathfinding.raycoms;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public class ChunkCache implements LevelReader {
    private final Level world;
    private final int chunkX;
    private final int chunkZ;
    private LevelChunk[][] chunkArray;

    /** Takes the level's chunks from the chunk of {@code from} to the chunk of {@code to}. */
    public ChunkCache(Level world, BlockPos from, BlockPos to) {
        this.world = world;
        this.chunkX = from.m_123341_() >> 4;
        this.chunkZ = from.m_123343_() >> 4;
        int width = (to.m_123341_() >> 4) - chunkX + 1;
        int depth = (to.m_123343_() >> 4) - chunkZ + 1;
        this.chunkArray = new LevelChunk[width][depth];
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < depth; z++) {
                chunkArray[x][z] = world.m_6325_(chunkX + x, chunkZ + z);
            }
        }
    }

    private LevelChunk held(int x, int z) {
        int i = x - chunkX;
        int j = z - chunkZ;
        return i >= 0 && i < chunkArray.length && j >= 0 && j < chunkArray[i].length ? chunkArray[i][j] : null;
    }

    @Override public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) { return held(x, z); }

    @Override public boolean m_7232_(int x, int z) { return held(x, z) != null; }

    @Override public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = held(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Override public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = held(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_7702_(pos);
    }

    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return world.m_6924_(type, x, z); }

    @Override public int m_5736_() { return world.m_5736_(); }

    @Override public DimensionType m_6042_() { return world.m_6042_(); }

    @Override public boolean m_5776_() { return world.m_5776_(); }

    @Override public RegistryAccess m_9598_() { return world.m_9598_(); }

    @Override public Holder<Biome> m_204166_(BlockPos pos) { return world.m_204166_(pos); }

    @Override public Holder<Biome> m_203495_(int x, int y, int z) { return world.m_203495_(x, y, z); }

    @Override public int m_141928_() { return world.m_141928_(); }

    @Override public int m_141937_() { return world.m_141937_(); }
}
