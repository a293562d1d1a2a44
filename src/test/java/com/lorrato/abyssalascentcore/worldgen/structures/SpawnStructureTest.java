/*
 * The spawn cell the intro cutscene and the respawn hook build at a level's spawn point.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import static com.lorrato.abyssalascentcore.worldgen.Worldgen.count;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class SpawnStructureTest {

    /**
     * The spawn cell is a 5x5x5 box centred on the spawn: a 3x3x3 hollow inside a one-block shell.
     * The test checks the box's bounds, its shell count, what the level records and that a second
     * build repairs it.
     */
    @Test
    void prepareSpawnBuildsAClosedCellAroundTheSpawnPoint() {
        ServerLevel level = Worldgen.level();
        BlockPos spawn = new BlockPos(10, 64, -3);
        // Sets the level's spawn to (10, 64, -3), so spawnPoint below reads back this position.
        level.m_8733_(spawn, 0.0F);
        // Surrounds the whole cell box (8..12, 62..66, -5..-1) with solid blocks, so the hollow
        // and shell must be carved and placed, not found.
        fill(level, 5, 55, -8, 15, 70, 2, Blocks.f_50069_);
        assertTrue(SpawnStructure.builtBlocks(level).isEmpty());

        assertEquals(spawn, SpawnStructure.spawnPoint(level));
        assertTrue(SpawnStructure.isSpawnPoint(level, new BlockPos(10, 64, -3)));
        // The match is exact: one block east of the spawn is not the spawn point.
        assertFalse(SpawnStructure.isSpawnPoint(level, spawn.m_7918_(1, 0, 0)));

        SpawnStructure.prepareSpawn(level, spawn);
        assertEquals(27, count(level, 9, 63, -4, 11, 65, -2, Blocks.f_50016_), "the 3x3x3 inside is cleared");
        // 125 blocks in the box minus the 27 inside leaves 98 shell blocks.
        int shell = 5 * 5 * 5 - 27;
        assertEquals(shell, count(level, 8, 62, -5, 12, 66, -1, Blocks.f_152550_));
        assertEquals(Blocks.f_152550_, level.m_8055_(SpawnStructure.floorCentre(spawn)).m_60734_());
        // The floor centre is two below the spawn (64 - 2 = 62), the bottom layer of the shell.
        assertEquals(new BlockPos(10, 62, -3), SpawnStructure.floorCentre(spawn));

        // The recorded map holds only shell blocks, with their states as placed (the ceiling
        // centre at spawn + 2). Interior cells such as the spawn itself are left out.
        Map<BlockPos, BlockState> built = SpawnStructure.builtBlocks(level);
        assertEquals(shell, built.size());
        assertEquals(level.m_8055_(spawn.m_6630_(2)), built.get(spawn.m_6630_(2)));
        assertFalse(built.containsKey(spawn));

        // Breaks the wall block at (12, 64, -3). The second prepareSpawn must put it back, not
        // skip a cell it has built before.
        level.m_7731_(spawn.m_7918_(2, 0, 0), Blocks.f_50016_.m_49966_(), 3);
        SpawnStructure.prepareSpawn(level, spawn);
        assertEquals(Blocks.f_152550_, level.m_8055_(spawn.m_7918_(2, 0, 0)).m_60734_(), "built again whole");
        // A fresh level starts with an empty record, so builds are tracked per level.
        assertTrue(SpawnStructure.builtBlocks(Worldgen.level()).isEmpty(), "kept per level");
    }
}
