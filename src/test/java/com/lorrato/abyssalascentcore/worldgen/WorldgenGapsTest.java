/*
 * Worldgen jobs no other test reaches: the template feature's loot, and a Sea Dwellers village
 * template flooded below sea level by the processor the village hook adds.
 */
package com.lorrato.abyssalascentcore.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.worldgen.processor.AirToWaterProcessor;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test builds a small template in one fresh level from Worldgen.level, then places it into a
 * second fresh level and inspects what arrived there.
 */
class WorldgenGapsTest {

    @BeforeAll
    static void boot() {
        // Runs once before either test; every level, template and feature below comes from these
        // same Worldgen helpers.
        Worldgen.boot();
    }

    @Test
    void templateFeatureLootsItsChestsAndLeavesBarrels() {
        ServerLevel source = Worldgen.level();
        source.m_7731_(BlockPos.f_121853_, Blocks.f_50087_.m_49966_(), 2);
        source.m_7731_(new BlockPos(0, 0, 1), Blocks.f_50618_.m_49966_(), 2);
        // The size 1, 1, 2 spans both blocks set above, at z 0 and z 1, so the template holds one
        // Blocks.f_50087_ and one Blocks.f_50618_.
        StructureTemplate cache = Worldgen.template(source, 1, 1, 2);
        ServerLevel level = Worldgen.level();
        // The manager holds the template under abyssal_ascent:cache and is attached to the target
        // level, so the 'template' id in the feature JSON below resolves to it.
        StructureTemplateManager templates = new StructureTemplateManager(null, null);
        templates.put(new ResourceLocation("abyssal_ascent", "cache"), cache);
        level.setStructureTemplates(templates);

        ConfiguredFeature<?, ?> feature = Worldgen.feature("{'type':'abyssal_ascent:template','config':"
                + "{'template':'abyssal_ascent:cache','loot_table':'abyssal_ascent:chests/cache'}}");
        assertTrue(feature.m_224953_(level, null, RandomSource.m_216335_(5L), new BlockPos(8, 10, 8)));
        int chests = 0, barrels = 0;
        // Scans the 25 positions at y10 within two blocks of the origin on x and z; positions
        // where m_7702_ gives null carry no saved data and are skipped.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(6, 10, 6), new BlockPos(10, 10, 10))) {
            if (level.m_7702_(pos) == null) continue;
            CompoundTag saved = level.m_7702_(pos).m_187480_();
            if (level.m_8055_(pos).m_60713_(Blocks.f_50087_)) {
                chests++;
                // The configured loot table id is written into the chest's saved data, together
                // with a seed key.
                assertEquals("abyssal_ascent:chests/cache", saved.m_128461_("LootTable"));
                assertTrue(saved.m_128441_("LootTableSeed"));
            } else if (level.m_8055_(pos).m_60713_(Blocks.f_50618_)) {
                barrels++;
                assertFalse(saved.m_128441_("LootTable"), "the barrel is not the block the feature rolls");
            }
        }
        // Exactly one of each shows that both template blocks arrived and that only the chest took
        // a loot table.
        assertEquals(1, chests);
        assertEquals(1, barrels);
    }

    @Test
    void villageTemplateAirBelowSeaLevelBecomesWater() {
        // A template two blocks high: air over a stone block.
        ServerLevel source = Worldgen.level();
        source.m_7731_(BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), 2);
        // A height of 3 takes the stone at the origin and the two positions above it in the source
        // level.
        StructureTemplate template = Worldgen.template(source, 1, 3, 1);

        // Placed from y61 in a level whose sea level is 63: the air at y62 floods, y63 stays air,
        // the stone stays stone.
        ServerLevel level = Worldgen.level();
        // Pins the level value the expectations below are computed against, so a change in
        // Worldgen.level fails here first.
        assertEquals(63, level.m_5736_());
        BlockPos at = new BlockPos(4, 61, 4);
        // The position is passed as both placement point and pivot, and
        // AirToWaterProcessor.INSTANCE is the only processor on the settings.
        template.m_230328_(level, at, at, new StructurePlaceSettings().m_74383_(AirToWaterProcessor.INSTANCE),
                RandomSource.m_216335_(1L), 2);
        assertEquals(Blocks.f_50069_, level.m_8055_(at).m_60734_());
        // This and the next assertion bracket the cutoff: y62 lies under 63 and must flood, y63
        // lies at it and must not, so moving the comparison by one block fails one of them.
        assertEquals(Blocks.f_49990_, level.m_8055_(at.m_7494_()).m_60734_());
        assertTrue(level.m_8055_(at.m_6630_(2)).m_60795_());
    }
}
