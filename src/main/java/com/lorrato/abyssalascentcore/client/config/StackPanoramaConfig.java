/*
 * Holds the switch for the title-screen panorama built from a visited dimension; enabled() reads
 * it and set() changes it and saves.
 */
package com.lorrato.abyssalascentcore.client.config;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** The title screen's panorama made from dimensions the player has been in. */
public final class StackPanoramaConfig {

    private static ForgeConfigSpec.BooleanValue enabled;

    private StackPanoramaConfig() {
    }

    static void define(ForgeConfigSpec.Builder b) {
        enabled = b
                .comment("Title panorama from a dimension you have been in (also in"
                        + " FancyMenu > Global Customizations).")
                .define("stack_adaptive_panorama", true);
    }

    /** Whether the title-screen panorama is built from a visited dimension. */
    public static boolean enabled() {
        // False until the client config is loaded, whatever the declared default.
        return ClientConfig.SPEC.isLoaded() && CommonConfig.get(enabled, true);
    }

    /** Toggles the stack panorama and saves the config. */
    public static void set(boolean on) {
        // ClientConfig must already be initialized, because enabled is only assigned by its static
        // setup and this line runs before SPEC is touched.
        enabled.set(on);
        ClientConfig.SPEC.save();
    }
}
