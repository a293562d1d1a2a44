/*
 * Declares the client settings for the far hullbreaker glow and silhouette, and reads them back
 * with fixed fallbacks. define registers each value on the builder that ClientConfig passes in
 * while the hullbreaker_glow section is pushed. Every getter checks loaded() first, so before the
 * client file is read it returns the same defaults that define declares. Booleans that default on
 * return true while unloaded, debugLog returns false, and the numbers return their declared
 * defaults. The distance values work as a set: full glow up to dimNear, down to dimFloor at
 * dimFar, then easing to zero by dimEnd.
 */
package com.lorrato.abyssalascentcore.client.config;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client settings for the hullbreaker's glow: how it fades with distance, and
 * whether it is drawn where the game draws nothing of it.
 */
public final class HullbreakerGlowConfig {

    /**
     * All value handles are null until define runs from ClientConfig's static setup.
     */
    private static ForgeConfigSpec.BooleanValue dim;
    private static ForgeConfigSpec.BooleanValue farGlow;
    private static ForgeConfigSpec.BooleanValue silhouette;
    private static ForgeConfigSpec.BooleanValue debugLog;
    // How many ticks a hullbreaker takes to ease from one state to the other when
    // it goes from being drawn by the game to being drawn as a far one (its pose,
    // its place and which way it points); 0 = it jumps.
    private static ForgeConfigSpec.IntValue easeTicks;
    private static ForgeConfigSpec.DoubleValue dimNear;
    private static ForgeConfigSpec.DoubleValue dimFar;
    private static ForgeConfigSpec.DoubleValue dimEnd;
    private static ForgeConfigSpec.DoubleValue dimFloor;
    private static ForgeConfigSpec.DoubleValue smoothing;
    private static ForgeConfigSpec.DoubleValue silhouetteStrength;
    private static ForgeConfigSpec.DoubleValue silhouetteBrightness;

    private HullbreakerGlowConfig() {
    }

    static void define(ForgeConfigSpec.Builder b) {
        dim = b.comment("The hullbreaker's glow fades the further off it is.")
                .define("dim", true);
        // Each range is checked on its own, so keeping dim_near below dim_far and dim_far below
        // dim_end is left to whoever edits the file. With the defaults, the glow is full to 24
        // blocks, at 0.03 of full by 180 and gone by 220.
        dimNear = b.comment("Blocks within which the glow is at full strength.")
                .defineInRange("dim_near", 24.0, 0.0, 1024.0);
        dimFar = b.comment("Blocks at and beyond which the glow is at its faintest.")
                .defineInRange("dim_far", 180.0, 1.0, 2048.0);
        dimEnd = b.comment("Blocks by which the glow (and the silhouette) has faded to nothing; beyond"
                        + " dim_far it eases from dim_floor to 0 by here. Keep it inside 256 (the"
                        + " server's report range).")
                .defineInRange("dim_end", 220.0, 1.0, 2048.0);
        dimFloor = b.comment("How strong the glow is at its faintest (0 to 1 of full strength).")
                .defineInRange("dim_floor", 0.03, 0.0, 1.0);
        // By the setting's own description, at 0.35 a gap of 10 blocks shrinks to 6.5 after one
        // tick and to 4.225 after two.
        smoothing = b.comment("How smoothly the far glow moves between the server's reports: the share"
                        + " of the way to where it should be that it goes each tick (0 = no smoothing,"
                        + " it jumps to each report).")
                .defineInRange("smoothing", 0.35, 0.0, 1.0);
        silhouette = b.comment("In the abyssal sea, also draw the far hullbreaker as a dark silhouette,"
                        + " so its outline is seen against the water (one more model pass for each;"
                        + " none past dim_far).")
                .define("silhouette", true);
        silhouetteStrength = b.comment("How solid the silhouette is up close (0 to 1); it fades with the"
                        + " glow's distances.")
                .defineInRange("silhouette_strength", 0.7, 0.0, 1.0);
        debugLog = b.comment("Once a second write a line to the log ('AbyssalHullbreaker') with how"
                        + " many far hullbreakers were reported, drawn and skipped, and the nearest"
                        + " one's distance and strengths. For finding why the far glow does not show;"
                        + " off normally.")
                .define("debug_log", false);
        silhouetteBrightness = b.comment("How much of its light the far body shows (0 to 1; 1 = as the real"
                        + " creature is lit by the light where it is). Lower it for a darker shape.")
                .defineInRange("silhouette_brightness", 1.0, 0.0, 1.0);
        easeTicks = b.comment("Ticks a hullbreaker takes to ease from one state to the other when it goes"
                        + " from being drawn by the game to being drawn as a far one and back (its pose,"
                        + " place and facing); 0 = it jumps.")
                .defineInRange("ease_ticks", 20, 0, 60);
        farGlow = b.comment("In the abyssal sea, draw a hullbreaker's glow where the game draws nothing"
                        + " of it (unloaded chunks, beyond where creatures are sent).")
                .define("far_glow", true);
    }

    // Defaults below, not the spec's, when the client config has not loaded yet.
    private static boolean loaded() {
        // Reads ClientConfig.SPEC, so calling any getter here also forces ClientConfig's static
        // setup, and with it define, to run if it has not yet.
        return ClientConfig.SPEC.isLoaded();
    }

    /** Whether the glow fades with distance. */
    public static boolean dim() {
        // Short-circuits to true while unloaded, so dimming is on before the file is read; only a
        // loaded false turns it off.
        return !loaded() || CommonConfig.get(dim, true);
    }

    /** Below this distance the glow is at full strength. */
    public static double dimNear() {
        return loaded() ? CommonConfig.get(dimNear, 24.0) : 24.0;
    }

    /** At this distance (and beyond) the glow is at its faintest (until {@link #dimEnd()}). */
    public static double dimFar() {
        return loaded() ? CommonConfig.get(dimFar, 180.0) : 180.0;
    }

    /**
     * The distance at which the glow has faded to nothing. From {@link #dimFar()} it
     * eases from the faintest to none by here.
     */
    public static double dimEnd() {
        return loaded() ? CommonConfig.get(dimEnd, 220.0) : 220.0;
    }

    /** Whether to log the far-hullbreaker state once a second (see {@code debug_log}). */
    public static boolean debugLog() {
        // The opposite pattern: false whenever the config is unloaded, so logging needs a loaded
        // true.
        return loaded() && CommonConfig.get(debugLog, false);
    }

    /** The glow's faintest strength, past {@link #dimFar()} (0..1 of full strength). */
    public static double dimFloor() {
        // With the default 0.03, the glow between dim_far and the start of the final fade is 3% of
        // its full strength.
        return loaded() ? CommonConfig.get(dimFloor, 0.03) : 0.03;
    }

    /** How much of the gap to its target the far glow closes each tick (0..1). */
    public static double smoothing() {
        return loaded() ? CommonConfig.get(smoothing, 0.35) : 0.35;
    }

    /** Whether the far hullbreaker is also drawn as a dark silhouette. */
    public static boolean silhouette() {
        // Same true-when-unloaded pattern as dim(), so the silhouette is drawn before the file is
        // read.
        return !loaded() || CommonConfig.get(silhouette, true);
    }

    /** How solid the silhouette is up close (0..1); it fades with the glow's distances. */
    public static double silhouetteStrength() {
        return loaded() ? CommonConfig.get(silhouetteStrength, 0.7) : 0.7;
    }

    /**
     * How much of its light the silhouette's body gets (0..1; 1 = as the real
     * creature is lit by the light where it is).
     */
    public static double silhouetteBrightness() {
        return loaded() ? CommonConfig.get(silhouetteBrightness, 1.0) : 1.0;
    }

    /** Ticks for a hullbreaker to ease between drawn-by-the-game and a far reading; 0 = jump. */
    public static int easeTicks() {
        // The default of 20 ticks is one second at the game's 20 ticks per second.
        return loaded() ? CommonConfig.get(easeTicks, 20) : 20;
    }

    /** Whether a hullbreaker's glow is drawn where the game draws nothing of it. */
    public static boolean farGlow() {
        return !loaded() || CommonConfig.get(farGlow, true);
    }
}
