/*
 * The features a data pack places: each is looked up by its abyssal_ascent id through the
 * configured-feature codec, given the config JSON a data pack writes, and placed on a stand-in level.
 */
package com.lorrato.abyssalascentcore.worldgen;

import static com.lorrato.abyssalascentcore.worldgen.Worldgen.at;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.count;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.feature;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test decodes a configured feature from data-pack JSON, places it on an empty level with a
 * fixed seed and checks the blocks and the returned result.
 */
class FeaturesTest {

    /**
     * A block-state provider config for plain dirt, reused by several features below.
     */
    private static final String DIRT = "{'state':{'Name':'minecraft:dirt'}}";

    @BeforeAll
    static void boot() {
        Worldgen.boot();
    }

    /**
     * Seed 7 makes random choices repeat on every run; no chunk generator is passed, so these
     * features place with the level and random only.
     */
    private static boolean place(ConfiguredFeature<?, ?> feature, ServerLevel level, BlockPos origin) {
        return feature.m_224953_(level, null, RandomSource.m_216335_(7L), origin);
    }

    @Test
    void boulderHeapsOnGroundAndKeepsTheGround() {
        ConfiguredFeature<?, ?> boulder = feature(
                "{'type':'abyssal_ascent:boulder','config':{'block':" + DIRT + ",'radius':3}}");
        ServerLevel level = Worldgen.level();
        // Stone fills y 0 to 9 across the chunk, so y 10 is the first air above the ground.
        fill(level, 0, 0, 0, 15, 9, 15, Blocks.f_50069_);

        assertTrue(place(boulder, level, new BlockPos(8, 10, 8)));
        assertEquals(Blocks.f_50493_, at(level, 8, 10, 8));
        assertEquals(Blocks.f_50493_, at(level, 8, 11, 8));
        // The message gives a half-height of 2.25 above the base at y 9, so the top reaches about
        // y 11.25; y 11 is dirt and y 14 is air.
        assertEquals(Blocks.f_50016_, at(level, 8, 14, 8), "half-height 2.25 above the base at y9");
        // x 13 is 5 blocks from the origin's x 8, outside radius 3.
        assertEquals(Blocks.f_50016_, at(level, 13, 10, 8), "outside the radius");
        // 16 * 16 * 10 = 2560 stone blocks must remain, so the boulder fills only air.
        assertEquals(16 * 16 * 10, count(level, 0, 0, 0, 15, 9, 15, Blocks.f_50069_), "solid ground is kept");

        // At y 40 there is only air beneath, so placement reports false.
        assertFalse(place(boulder, level, new BlockPos(8, 40, 8)), "nothing under the origin");
        // Radius 11 is rejected when the config is decoded, not when placed.
        assertThrows(RuntimeException.class, () -> feature(
                "{'type':'abyssal_ascent:boulder','config':{'block':" + DIRT + ",'radius':11}}"));
    }

    @Test
    void hangingClusterHangsFromAThickCeilingOnly() {
        ConfiguredFeature<?, ?> cluster = feature("{'type':'abyssal_ascent:hanging_cluster',"
                + "'config':{'block':" + DIRT + ",'radius':2,'length':3}}");
        ServerLevel level = Worldgen.level();
        // A stone slab from y 20 to 30 forms the ceiling; the origin at y 20 is its lowest layer.
        fill(level, 0, 20, 0, 15, 30, 15, Blocks.f_50069_);

        assertTrue(place(cluster, level, new BlockPos(8, 20, 8)));
        // The root reaches y 22 inside the ceiling but not y 23, which stays stone.
        assertEquals(Blocks.f_50493_, at(level, 8, 22, 8), "the root sinks into the ceiling");
        assertEquals(Blocks.f_50493_, at(level, 8, 20, 8));
        assertEquals(Blocks.f_50493_, at(level, 8, 19, 8), "the blob hangs into the air below");
        assertEquals(Blocks.f_50069_, at(level, 8, 23, 8));
        // y 15, five below the origin, stays air beyond the tapered end.
        assertEquals(Blocks.f_50016_, at(level, 8, 15, 8), "below the taper");

        // Opens air at y 23, three above the origin y 20, so the ceiling over (4, 20, 4) is no
        // longer solid four deep.
        level.m_7731_(new BlockPos(4, 23, 4), Blocks.f_50016_.m_49966_(), 2);
        assertFalse(place(cluster, level, new BlockPos(4, 20, 4)), "air within four above the origin");
        assertFalse(place(cluster, level, new BlockPos(4, 10, 4)), "the origin is air");
        // At y 25 the origin has stone beneath it, so there is nothing to hang into.
        assertFalse(place(cluster, level, new BlockPos(4, 25, 4)), "no air under the origin");
    }

    @Test
    void geothermalSettleHardensLavaAndRaisesBubbleColumns() {
        ConfiguredFeature<?, ?> settle = feature("{'type':'abyssal_ascent:geothermal_settle','config':{}}");
        ServerLevel level = Worldgen.level();
        // Water from y 11 to 14 under a stone roof at y 15, with lava at (3, 10, 3) and another
        // block at (5, 10, 5) under the water.
        fill(level, 0, 11, 0, 15, 14, 15, Blocks.f_49990_);
        fill(level, 0, 15, 0, 15, 15, 15, Blocks.f_50069_);
        level.m_7731_(new BlockPos(3, 10, 3), Blocks.f_49991_.m_49966_(), 2);
        level.m_7731_(new BlockPos(5, 10, 5), Blocks.f_50450_.m_49966_(), 2);

        assertTrue(place(settle, level, new BlockPos(0, 10, 0)));
        Block primal = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("alexscaves", "primal_magma"));
        // The hardened block is the alexscaves primal_magma when the registry returns it and it is
        // not air, otherwise the same block placed at (5, 10, 5).
        Block hardened = primal != null && primal != Blocks.f_50016_ ? primal : Blocks.f_50450_;
        assertEquals(hardened, at(level, 3, 10, 3));
        // Every water block above (5, 10, 5) up to the roof must become a bubble column with its
        // flag set.
        for (int y = 11; y <= 14; y++) {
            BlockState column = level.m_8055_(new BlockPos(5, y, 5));
            assertEquals(Blocks.f_50628_, column.m_60734_());
            assertTrue(column.m_61143_(BubbleColumnBlock.f_50956_));
        }
        assertEquals(Blocks.f_50069_, at(level, 5, 15, 5), "the column stops at the first solid block");
        // Water not above either source block stays plain water.
        assertEquals(Blocks.f_49990_, at(level, 6, 12, 6));

        // A fresh empty level has no lava to harden or column to raise, so the result is false.
        assertFalse(place(settle, Worldgen.level(), new BlockPos(0, 10, 0)), "nothing to settle");
    }

    @Test
    void oneAtATimeRunsTheFeatureItWraps() {
        ConfiguredFeature<?, ?> wrapped = feature("{'type':'abyssal_ascent:one_at_a_time','config':{'feature':"
                + "{'type':'abyssal_ascent:boulder','config':{'block':" + DIRT + ",'radius':2}}}}");
        ServerLevel level = Worldgen.level();
        fill(level, 0, 0, 0, 15, 9, 15, Blocks.f_50069_);

        // The wrapper returns the wrapped boulder's own result: true over ground, false at y 60
        // over air.
        assertTrue(place(wrapped, level, new BlockPos(8, 10, 8)));
        assertEquals(Blocks.f_50493_, at(level, 8, 10, 8));
        assertFalse(place(wrapped, level, new BlockPos(8, 60, 8)));
    }

    @Test
    void templatePlacesTheNamedTemplateOnAFoundation() {
        ServerLevel source = Worldgen.level();
        // A 3 by 1 by 3 patch of one block at the origin becomes the template named hut.
        fill(source, 0, 0, 0, 2, 0, 2, Blocks.f_152550_);
        StructureTemplate hut = Worldgen.template(source, 3, 1, 3);

        ServerLevel level = Worldgen.level();
        // The manager is built with null arguments, given the hut under abyssal_ascent:hut and
        // attached to the level so the feature can find the template by id.
        StructureTemplateManager templates = new StructureTemplateManager(null, null);
        templates.put(new ResourceLocation("abyssal_ascent", "hut"), hut);
        level.setStructureTemplates(templates);
        fill(level, 0, 0, 0, 15, 9, 15, Blocks.f_50069_);

        ConfiguredFeature<?, ?> template = feature("{'type':'abyssal_ascent:template','config':"
                + "{'template':'abyssal_ascent:hut','y_offset':3,'foundation':" + DIRT + "}}");
        assertTrue(place(template, level, new BlockPos(8, 10, 8)));
        // The template lands at y 13, the origin's y 10 raised by y_offset 3, and all 9 of its
        // blocks appear.
        assertEquals(9, count(level, 4, 13, 4, 12, 13, 12, Blocks.f_152550_), "3x3 raised by y_offset");
        // 27 is 3 * 3 * 3: under the template, y 10 to 12 are filled with dirt down to the stone
        // top at y 9.
        assertEquals(27, count(level, 4, 10, 4, 12, 12, 12, Blocks.f_50493_), "filled down to the ground");

        assertFalse(place(feature("{'type':'abyssal_ascent:template','config':{'template':'abyssal_ascent:none'}}"),
                level, new BlockPos(8, 10, 8)), "an unknown template");
        // At y 254 the y_offset of 3 would carry the template above the level's top at y 255, so
        // placement fails.
        assertFalse(place(template, level, new BlockPos(8, 254, 8)), "leaves the height range");
    }
}
