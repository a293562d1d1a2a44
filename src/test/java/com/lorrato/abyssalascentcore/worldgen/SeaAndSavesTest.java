/*
 * The Abyssal Sea floor scan behind its heightmaps, and the migration of saved structure ids from
 * the old customworldgen namespace.
 */
package com.lorrato.abyssalascentcore.worldgen;

import static com.lorrato.abyssalascentcore.worldgen.Worldgen.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.worldgen.sea.SeaFloorScan;
import com.lorrato.abyssalascentcore.worldgen.structures.StructureRenames;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.junit.jupiter.api.Test;

/**
 * Covers the floor scan behind the sea heightmaps and the renaming of saved structure ids.
 */
class SeaAndSavesTest {

    @Test
    void floorScanFindsTheSeabedUnderTheCeiling() {
        ServerLevel level = Worldgen.level();
        // Stone to y 60 with water to y 200 and a stone roof from y 230 to 240 in the chunk at the
        // origin.
        fill(level, 0, 0, 0, 15, 60, 15, Blocks.f_50069_);
        fill(level, 0, 61, 0, 15, 200, 15, Blocks.f_49990_);
        fill(level, 0, 230, 0, 15, 240, 15, Blocks.f_50069_);
        ChunkAccess chunk = level.m_46865_(BlockPos.f_121853_);

        // unknown marks every column as not yet scanned; column 5 is preset to 99 to check that a
        // known value is not overwritten.
        int[] heights = SeaFloorScan.unknown();
        heights[5] = 99;
        SeaFloorScan.heights(chunk, state -> state.m_60713_(Blocks.f_50069_), heights);
        assertEquals(99, heights[5], "a known height is kept");
        heights[5] = 61;
        // 61 is one above the top matching stone at y 60; the roof higher up does not count.
        assertTrue(Arrays.stream(heights).allMatch(h -> h == 61), "stone to y60 gives 61, the roof is skipped");

        ServerLevel roofOnly = Worldgen.level();
        fill(roofOnly, 0, 230, 0, 15, 240, 15, Blocks.f_50069_);
        int[] none = SeaFloorScan.unknown();
        SeaFloorScan.heights(roofOnly.m_46865_(BlockPos.f_121853_), (BlockState state) -> state.m_60713_(Blocks.f_50069_), none);
        // With only the roof above y 218 matching, every column gets 0.
        assertTrue(Arrays.stream(none).allMatch(h -> h == 0), "matches only above 218 give the bottom");
    }

    @Test
    void savedStructureIdsMoveToTheNewNamespace() {
        // Builds the chunk tag structures, starts, then a start keyed and identified by the old
        // customworldgen id.
        CompoundTag start = new CompoundTag();
        start.m_128359_("id", "customworldgen:ruin");
        CompoundTag starts = new CompoundTag();
        starts.m_128365_("customworldgen:ruin", start);
        CompoundTag structures = new CompoundTag();
        structures.m_128365_("starts", starts);
        CompoundTag chunk = new CompoundTag();
        chunk.m_128365_("structures", structures);

        // Both the key under starts and the id inside the start move to the abyssal_ascent
        // namespace, and the old key is removed.
        StructureRenames.migrate(chunk);
        CompoundTag moved = chunk.m_128469_("structures").m_128469_("starts");
        assertEquals("abyssal_ascent:ruin", moved.m_128469_("abyssal_ascent:ruin").m_128461_("id"));
        assertTrue(!moved.m_128441_("customworldgen:ruin"));

        CompoundTag current = chunk.m_128469_("structures");
        StructureRenames.migrate(chunk);
        // With no old ids left, a second migrate keeps the very same structures compound rather
        // than a copy.
        assertSame(current, chunk.m_128469_("structures"), "nothing old: the same compound stays");
    }
}
