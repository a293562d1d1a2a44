/*
 * Builds the pack's spawn structure: a closed deepslate cell around a spawn position, whose 3x3
 * inside runs from one block below the spawn to one above it, with a floor two blocks below the
 * spawn, a roof two blocks above it and walls two blocks out on each side. The spawn point is the
 * level's shared spawn position. prepareSpawn clears the inside, places the cell and remembers,
 * per level, every block it placed; builtBlocks hands that record to the intro cutscene, which
 * shows and later breaks the cell, and removes only the blocks that still match it.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The spawn cell at a level's spawn point and the blocks it last built in each level.
 */
public final class SpawnStructure {

    /** How far the walls stand from the spawn along x and z; the inside reaches one less. */
    private static final int REACH = 2;

    /** How far the floor lies below the spawn and the roof above it. */
    private static final int HEIGHT = 2;

    /** The blocks built in each level, by position. Weak, so a closed level's record goes with it. */
    private static final Map<ServerLevel, Map<BlockPos, BlockState>> BUILT =
            Collections.synchronizedMap(new WeakHashMap<>());

    private SpawnStructure() {
    }

    /** The level's shared spawn position, where new players and bedless respawns arrive. */
    public static BlockPos spawnPoint(final ServerLevel level) {
        return level.m_220360_();
    }

    /** Whether the position is the level's spawn point, so the cell stands around it. */
    public static boolean isSpawnPoint(final ServerLevel level, final BlockPos pos) {
        return pos != null && spawnPoint(level).equals(pos);
    }

    /** The centre block of the cell's floor, two below the spawn. */
    public static BlockPos floorCentre(final BlockPos spawn) {
        return spawn.m_6625_(HEIGHT);
    }

    /**
     * Clears the inside of the cell around the spawn and places its floor, walls and roof. Each
     * call builds again, so a cell broken by an earlier intro stands whole before the next.
     */
    public static void prepareSpawn(final ServerLevel level, final BlockPos spawn) {
        final BlockState wall = Blocks.f_152550_.m_49966_();
        final BlockState air = Blocks.f_50016_.m_49966_();
        final Map<BlockPos, BlockState> built = new HashMap<>();
        for (int dy = -HEIGHT; dy <= HEIGHT; dy++) {
            for (int dx = -REACH; dx <= REACH; dx++) {
                for (int dz = -REACH; dz <= REACH; dz++) {
                    final BlockPos pos = spawn.m_7918_(dx, dy, dz);
                    // Floor and roof are whole layers; between them only the outer ring is wall.
                    final boolean shell = Math.abs(dy) == HEIGHT
                            || Math.abs(dx) == REACH || Math.abs(dz) == REACH;
                    if (shell) {
                        level.m_7731_(pos, wall, 3);
                        built.put(pos, wall);
                    } else {
                        level.m_7731_(pos, air, 3);
                    }
                }
            }
        }
        BUILT.put(level, built);
    }

    /** The blocks the last prepareSpawn placed in this level, by position; empty before any. */
    public static Map<BlockPos, BlockState> builtBlocks(final ServerLevel level) {
        final Map<BlockPos, BlockState> built = BUILT.get(level);
        return built == null ? Map.of() : Collections.unmodifiableMap(built);
    }
}
