/*
 * Adds a single on/off option to a builder the caller owns and reads it back through
 * CommonConfig.get with a fallback of true. define must run before the caller builds its spec;
 * otherwise the field stays unset.
 */
package com.lorrato.abyssalascentcore.config.spells;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Portal-aware spell raycasts. */
public final class PortalSpellConfig {

    private static ForgeConfigSpec.BooleanValue enabled;

    private PortalSpellConfig() {}

    public static void define(ForgeConfigSpec.Builder b) {
        enabled = b.comment("Spells aimed in front of the player look through Immersive Portals (no casting out of bounds).")
                .define("portalAwareSpellRaycasts", true);
    }

    public static boolean enabled() { return CommonConfig.get(enabled, true); }
}
