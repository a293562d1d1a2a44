/*
 * Checks the pack's common config: the sections and keys the spec holds, the fallback a getter
 * gives while the config is not loaded, the dimension switches, and the performance options that
 * depend on one another once the config is loaded.
 */
package com.lorrato.abyssalascentcore.config;

import static com.lorrato.abyssalascentcore.TestServer.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.config.stack.StackPreloadConfig;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommonConfigTest {

    /**
     * Runs after every test, including those that only read, because the set calls below change
     * values held by the one static SPEC that every test shares.
     */
    @AfterEach
    void defaults() {
        // Back to the defaults, so other tests see the config as a fresh start gives it.
        CommonConfig.SPEC.load(null);
    }

    /**
     * Joins each value's path with dots, so a value at the path [performance, parallelLevels]
     * becomes "performance.parallelLevels"; these are the names the list below and set use.
     */
    private static Set<String> keys() {
        return CommonConfig.SPEC.getValues().stream()
                .map(v -> String.join(".", v.getPath())).collect(Collectors.toSet());
    }

    @Test
    void sectionsHoldEveryPartsOptions() {
        Set<String> keys = keys();
        // Takes one or more keys from each section; a missing key fails with the key itself as the
        // message.
        for (String key : List.of("performance.parallelLevels", "bosses.enragedLeviathan.health",
                "stack.openingsOnly", "stack.trimNeighbourChunks", "stack.showPlayersOnDepthBar",
                "gameplay.reforgeXpCost", "dimensions.infinite_abyss:second_layer", "logging.quarryLogging")) {
            assertTrue(keys.contains(key), key);
        }
    }

    @Test
    void unloadedValueGivesTheFallback() {
        // Builds a second spec with its own value, so the fallback can be seen on a value that has
        // not been loaded yet.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.BooleanValue value = b.define("x", true);
        ForgeConfigSpec spec = b.build();
        // Before spec.load, get gives the fallback false and not the defined default true, and a
        // null value gives its fallback too (7 here).
        assertFalse(CommonConfig.get(value, false));
        assertEquals(7, CommonConfig.get(null, 7));
        // Once loaded, the value reads its default true over the fallback false.
        spec.load(null);
        assertTrue(CommonConfig.get(value, false));
    }

    @Test
    void unusedDimensionsAreSwitchedOff() {
        assertTrue(DimensionsConfig.isDisabled(new ResourceLocation("infinite_abyss", "second_layer")));
        assertTrue(DimensionsConfig.isDisabled(new ResourceLocation("fossil", "anu_lair")));
        assertFalse(DimensionsConfig.isDisabled(new ResourceLocation("infinite_abyss", "first_layer")));
        assertFalse(DimensionsConfig.isDisabled(new ResourceLocation("minecraft", "overworld")));
    }

    @Test
    void loadedDefaults() {
        // Loaded inside the test as well, so the defaults are read even when this test runs first.
        CommonConfig.SPEC.load(null);
        assertTrue(StackPreloadConfig.openingsOnly());
        assertEquals(1, StackPreloadConfig.openingMargin());
        assertTrue(PerformanceConfig.zoneLayersEnabled());
        assertEquals(64, PerformanceConfig.parallelRegionDistance());
    }

    @Test
    void dependentPerformanceOptions() {
        // Starts from loaded defaults; the parallelRegions switch alone is not enough, and it
        // reads true only once parallelEntities is also on.
        CommonConfig.SPEC.load(null);
        set("performance.parallelRegions", true);
        assertFalse(PerformanceConfig.parallelRegions(), "regions need parallelEntities");
        set("performance.parallelEntities", true);
        assertTrue(PerformanceConfig.parallelRegions());

        set("performance.parallelVillageRaidMobs", true);
        // Turning on parallelVillageRaidMobs raises the read distance from the default 64 to 112,
        // and an explicit 200 is then read back as 200.
        assertEquals(112, PerformanceConfig.parallelRegionDistance());
        set("performance.parallelRegionDistance", 200);
        assertEquals(200, PerformanceConfig.parallelRegionDistance());

        // Six builder threads by default, cut to two once lowMemoryMode is set.
        assertEquals(6, PerformanceConfig.remoteChunkBuilderThreads());
        set("performance.lowMemoryMode", true);
        assertEquals(2, PerformanceConfig.remoteChunkBuilderThreads());
    }
}
