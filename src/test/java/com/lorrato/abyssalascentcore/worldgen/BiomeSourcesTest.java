/*
 * The biome sources, the cell_weight density and the optional_block surface rule a dimension and
 * its noise settings name, each read through its registered codec and sampled over a stand-in
 * climate; and the Abyssal Sea's floor biomes and generator test.
 */
package com.lorrato.abyssalascentcore.worldgen;

import static com.lorrato.abyssalascentcore.worldgen.Worldgen.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;
import com.lorrato.abyssalascentcore.worldgen.sea.FloorBiomes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test decodes a biome source, density function or surface rule from data-pack JSON through
 * the codec registered under its abyssal_ascent id, then samples it at chosen points; the last
 * test also fills a chunk's biomes and lets FloorBiomes rewrite them.
 */
class BiomeSourcesTest {
    /**
     * Shared constant used for every climate input a test holds still, and as the terrain density
     * of the generator settings in the last test.
     */
    private static final DensityFunction ZERO = DensityFunction.constant(0);

    /**
     * Runs once before any test, because entry and decode read the registries that Worldgen.boot
     * fills; boot is guarded, so other test classes calling it again do no harm.
     */
    @BeforeAll
    static void boot() {
        Worldgen.boot();
    }

    /**
     * Looks the codec up in the Registries.f_256826_ registry under abyssal_ascent:id and parses
     * the config; an unregistered id fails with an AssertionError from Worldgen.entry, and a bad
     * config throws from getOrThrow.
     */
    private static BiomeSource source(String id, String config) {
        return Worldgen.decode(Worldgen.entry(Registries.f_256826_, id), config);
    }

    /**
     * Only the second and fifth sampler inputs vary, named humidity and depth here; each is a
     * constant, so a sampler gives the same climate at every position.
     */
    private static Climate.Sampler climate(double humidity, double depth) {
        return new Climate.Sampler(ZERO, DensityFunction.constant(humidity), ZERO, ZERO, DensityFunction.constant(depth), ZERO);
    }

    /**
     * The block coordinates are shifted right by two before the lookup, so for example y 10 and y
     * 11 give the same argument 2; the result is the path of the biome's key, and orElseThrow
     * fails if the holder has no key.
     */
    private static String at(BiomeSource source, int x, int y, int z, Climate.Sampler climate) {
        return source.m_203407_(x >> 2, y >> 2, z >> 2, climate).m_203543_().orElseThrow().m_135782_().m_135815_();
    }

    @Test
    void depthBandsPickTheBandOfEachHeight() {
        // Registers each biome if it is missing so the band JSON can name it; no_such_band is
        // never registered, which the last assertion relies on.
        Worldgen.biome("band_a");
        Worldgen.biome("band_b");
        Worldgen.biome("band_wet");
        // band_wet covers the same heights as band_a and differs only by its min_humidity of 0.5,
        // so humidity alone decides between them at y 10.
        BiomeSource bands = source("depth_bands", "{'bands':["
                + "{'biome':'abyssal_ascent:band_a','min_y':0,'max_y':50},"
                + "{'biome':'abyssal_ascent:band_b','min_y':51,'max_y':200},"
                + "{'biome':'abyssal_ascent:band_wet','min_y':0,'max_y':50,'min_humidity':0.5},"
                + "{'biome':'abyssal_ascent:no_such_band','min_y':0,'max_y':50}]}");
        Climate.Sampler dry = climate(0, 0);
        assertEquals("band_a", at(bands, 0, 10, 0, dry));
        assertEquals("band_b", at(bands, 0, 100, 0, dry));
        // y 300 lies above band_b's max_y of 200 and no band covers it; band_b is expected as the
        // band nearest that height.
        assertEquals("band_b", at(bands, 0, 300, 0, dry), "above every band: the nearest");
        // With humidity 0.8, above band_wet's 0.5, band_wet is chosen over band_a although both
        // cover y 10.
        assertEquals("band_wet", at(bands, 0, 10, 0, climate(0.8, 0)), "a band with climate bounds wins where they allow");
        // The reported biome set has three entries, so the band naming an unregistered biome is
        // dropped without failing the decode.
        assertEquals(Set.of(Worldgen.biome("band_a"), Worldgen.biome("band_b"), Worldgen.biome("band_wet")), bands.m_207840_(), "unknown biome left out");

        BiomeSource scaled = source("depth_bands", "{'floor_scale':100.0,'bands':["
                + "{'biome':'abyssal_ascent:band_a','min_y':0,'max_y':50},"
                + "{'biome':'abyssal_ascent:band_b','min_y':51,'max_y':200}]}");
        // At y 100 with floor_scale 100, a depth of -0.5 must bring the looked-up height into
        // band_a's 0 to 50, at least 50 blocks lower, while a depth of +0.5 keeps y 100 in band_b.
        assertEquals("band_a", at(scaled, 0, 100, 0, climate(0, -0.5)), "depth lowers the height looked up");
        assertEquals("band_b", at(scaled, 0, 100, 0, climate(0, 0.5)), "never raises it");
    }

    @Test
    void cellsGiveOneBiomePerCellAndBorderersBesideTheirNeighbour() {
        Worldgen.biome("cell_a");
        Worldgen.biome("cell_b");
        Worldgen.biome("cell_rim");
        Climate.Sampler still = climate(0, 0);
        // With one biome every point is that biome, even far from the origin and at negative
        // coordinates.
        BiomeSource single = source("cells", "{'biomes':['abyssal_ascent:cell_a'],'cell_size':64}");
        assertEquals("cell_a", at(single, 1000, 40, -700, still));

        BiomeSource two = source("cells", "{'biomes':['abyssal_ascent:cell_a','abyssal_ascent:cell_b'],'cell_size':64,'warp':0}");
        Set<String> seen = new HashSet<>();
        int changes = 0;
        // The step of 4 matches the shift by two in at, so each sample is a separate lookup; 128
        // by 128 samples cover 512 by 512 blocks.
        for (int x = 0; x < 512; x += 4) {
            for (int z = 0; z < 512; z += 4) {
                String here = at(two, x, 0, z, still);
                seen.add(here);
                // A cell's biome must not depend on height, so y 0 and y 180 are compared at every
                // sample.
                assertEquals(here, at(two, x, 180, z, still), "the same whatever the height");
                // Counts biome changes between each sample and its neighbour 4 blocks further
                // along x.
                if (!here.equals(at(two, x + 4, 0, z, still))) {
                    changes++;
                }
            }
        }
        assertEquals(Set.of("cell_a", "cell_b"), seen);
        // 128 * 128 / 8 is 2048, an eighth of the 16384 comparisons; with 64-block cells and no
        // warp, changes should appear only at cell edges, so both biomes must show yet changes
        // stay below that bound.
        assertTrue(changes > 0 && changes < 128 * 128 / 8, "cells are whole areas: " + changes);

        // The rim settings repeat cell_size 64, warp 0, next_to 0 and chance 1.0 that the
        // cell_weight function below is given, so the two lay out the same cells.
        String rimmed = "'cell_size':64,'warp':0,'borderers':{'biomes':['abyssal_ascent:cell_rim'],'next_to':0,'chance':1.0}";
        BiomeSource rims = source("cells", "{'biomes':['abyssal_ascent:cell_a','abyssal_ascent:cell_b']," + rimmed + "}");
        DensityFunction weight = Worldgen.decode(Worldgen.entry(Registries.f_256746_, "cell_weight"),
                "{'temperature':0,'humidity':0,'kinds':2,'next_to':0,'borderers':1,'chance':1.0,'cell_size':64,'warp':0}");
        // Without borderer settings the weight must be 0.0 at every sampled point.
        DensityFunction none = Worldgen.decode(Worldgen.entry(Registries.f_256746_, "cell_weight"),
                "{'temperature':0,'humidity':0,'kinds':2,'cell_size':64}");
        int deep = 0;
        // Steps of 8 over 1024 blocks give 128 by 128 weight samples.
        for (int x = 0; x < 1024; x += 8) {
            for (int z = 0; z < 1024; z += 8) {
                double w = weight.m_207386_(new DensityFunction.SinglePointContext(x, 0, z));
                assertTrue(w >= 0 && w <= 1);
                assertEquals(0.0, none.m_207386_(new DensityFunction.SinglePointContext(x, 0, z)), "no borderers");
                // Wherever the weight reaches exactly 1.0, the rimmed source must give the rim
                // biome at that point.
                if (w == 1.0) {
                    deep++;
                    assertEquals("cell_rim", at(rims, x, 0, z, still), "full weight lies inside a borderer cell");
                }
            }
        }
        // At least one sample must reach full weight, or the check on cell_rim above would never
        // run.
        assertTrue(deep > 0, "some borderer cells lie 24 blocks deep");
    }

    @Test
    void optionalBlockRuleToleratesMissingBlocksAndValues() {
        // The context is built with null arguments and moved to the origin with cell_a as its
        // biome.
        SurfaceRules.Context context = new SurfaceRules.Context(null, null);
        context.moveTo(0, 0, 0, () -> Worldgen.biome("cell_a"));
        // waterlogged is given a value that is not a boolean and colour names no property of the
        // block; decoding must still succeed.
        BlockState lit = rule("{'block':'minecraft:light','properties':{'level':'7','waterlogged':'maybe','colour':'red'}}")
                .apply(context).m_183550_(0, 0, 0);
        assertEquals(Blocks.f_152480_, lit.m_60734_());
        assertEquals(7, lit.m_61143_(LightBlock.f_153657_));
        // The bad waterlogged value leaves that property at the block's default state, while the
        // valid level of 7 is applied.
        assertEquals(Blocks.f_152480_.m_49966_().m_61143_(LightBlock.f_153658_), lit.m_61143_(LightBlock.f_153658_),
                "a bad value keeps the default");
        // A block id no registry holds still decodes, and the rule then yields null at the sampled
        // position.
        assertNull(rule("{'block':'othermod:missing'}").apply(context).m_183550_(0, 0, 0), "never applies");
    }

    /**
     * Decodes a surface rule through the optional_block codec in the Registries.f_256815_
     * registry.
     */
    private static SurfaceRules.RuleSource rule(String json) {
        return Worldgen.decode(Worldgen.entry(Registries.f_256815_, "optional_block"), json);
    }

    @Test
    void floorBiomesRiseFromTheSeabedAndTheGeneratorIsKnownByItsSettings() {
        ServerLevel level = Worldgen.level();
        // Stone from y 0 to 40 with water above to y 200 gives the chunk at the origin a seabed;
        // the chunk at x 16 gets no blocks at all.
        fill(level, 0, 0, 0, 15, 40, 15, Blocks.f_50069_);
        fill(level, 0, 41, 0, 15, 200, 15, Blocks.f_49990_);
        ChunkAccess chunk = level.m_46865_(BlockPos.f_121853_);
        ChunkAccess dry = level.m_46865_(new BlockPos(16, 0, 0));
        Holder<Biome> floor = Worldgen.biome("sea_floor");
        Holder<Biome> water = Worldgen.biome("sea_water");
        // Stone as default block and sea level 0; the same settings feed the random state used to
        // fill and rewrite biomes.
        NoiseGeneratorSettings settings = Worldgen.settings(ZERO, 0, Blocks.f_50069_.m_49966_());
        for (ChunkAccess each : new ChunkAccess[]{chunk, dry}) {
            // First fills each chunk's biomes with floor at y 10 and below and water above, so any
            // floor found higher up comes from matchFloors.
            each.m_183442_((x, y, z, sampler) -> y <= 10 ? floor : water, Worldgen.random(settings).m_224579_());
            FloorBiomes.matchFloors(each, Worldgen.random(settings));
        }
        // After matchFloors the floor biome reaches the sample at 30, above the original cut at
        // 10, while the sample at 60 stays water.
        assertEquals(floor, chunk.m_203495_(1, 30, 1), "above the floor up to y218");
        assertEquals(water, chunk.m_203495_(1, 60, 1), "above y218");
        // The empty chunk has no seabed, so its biome above 10 stays water.
        assertEquals(water, dry.m_203495_(5, 30, 1), "no seabed: unchanged");

        // The two settings differ only in their default block, so that block alone decides whether
        // a generator counts as the Abyssal Sea.
        assertFalse(AbyssalSea.isGenerator(Worldgen.generator(null, settings)), "stone: not the Abyssal Sea");
        BlockState abyssmarine = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("alexscaves", "abyssmarine")).m_49966_();
        assertTrue(AbyssalSea.isGenerator(Worldgen.generator(null, Worldgen.settings(ZERO, 0, abyssmarine))));
    }
}
