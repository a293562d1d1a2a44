/*
 * Holds the one switch that turns the other map mod's map, minimap and waypoints off in favour of
 * the world map named in its comment.
 */
package com.lorrato.abyssalascentcore.client.config;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Map mods' maps and waypoints. */
public final class MapConfig {

    private static ForgeConfigSpec.BooleanValue ftbChunksMapOff;

    private MapConfig() {
    }

    static void define(ForgeConfigSpec.Builder b) {
        ftbChunksMapOff = b
                .comment("FTB Chunks' map, minimap and waypoints off (its claim screen kept);"
                        + " its map button and key open Xaero's World Map.")
                .define("ftb_chunks_map_off", true);
    }

    /** Whether FTB Chunks' map, minimap and waypoints are turned off. */
    public static boolean ftbChunksMapOff() {
        // Returns false while the client config is unloaded, even though the declared default is
        // true, so that map stays on until the file has been read.
        return ClientConfig.SPEC.isLoaded() && CommonConfig.get(ftbChunksMapOff, true);
    }
}
