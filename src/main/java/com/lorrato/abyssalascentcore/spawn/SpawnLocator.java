/*
 * Finds where the pack's spawn sits in a level: the level's shared spawn position, the point new
 * players and bedless respawns are placed around. The recall spell's fallback offsets it to stand
 * beside the spawn structure.
 */
package com.lorrato.abyssalascentcore.spawn;

import com.lorrato.abyssalascentcore.worldgen.structures.SpawnStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The spawn coordinates of a level.
 */
public final class SpawnLocator {

    private SpawnLocator() {}

    /** The level's shared spawn position, where the spawn structure stands. */
    public static BlockPos getSpawnCoordinates(ServerLevel level) {
        return SpawnStructure.spawnPoint(level);
    }
}
