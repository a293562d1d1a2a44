/*
 * Holds the one switch for the garbage-collector tip printed on joining a world.
 */
package com.lorrato.abyssalascentcore.client.config;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Chat hints the mod prints when a player joins a world. */
public final class ClientHintsConfig {

    private static ForgeConfigSpec.BooleanValue showGcHint;

    private ClientHintsConfig() {
    }

    /**
     * Called only while ClientConfig's static block has the hints section pushed; showGcHint stays
     * null until then.
     */
    static void define(ForgeConfigSpec.Builder b) {
        showGcHint = b
                .comment("With Distant Horizons, tip on joining a world when the game is not using"
                        + " the ZGC garbage collector.")
                .define("showGarbageCollectorHint", true);
    }

    /** Whether the ZGC-with-Distant-Horizons tip is shown. */
    public static boolean showGcHint() {
        // Unlike the other sections, this getter has no SPEC.isLoaded() check; true is the
        // fallback handed to CommonConfig.get.
        return CommonConfig.get(showGcHint, true);
    }
}
