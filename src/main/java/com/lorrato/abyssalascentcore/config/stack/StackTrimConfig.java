/*
 * Adds the options for trimming neighbouring dimensions to a builder the caller supplies. Each
 * getter reads its value through CommonConfig.get with the same fallback as its definition. define
 * must run before the caller builds its spec, because until then every field is unset. Each
 * fallback literal must match the default in define, so the two stay in step when one changes.
 */
package com.lorrato.abyssalascentcore.config.stack;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Trimming of the neighbouring dimensions (above and below) sent to each player.
 */
public final class StackTrimConfig {

    private static ForgeConfigSpec.BooleanValue enabled;
    private static ForgeConfigSpec.IntValue minSections;
    private static ForgeConfigSpec.IntValue maxDepth;
    private static ForgeConfigSpec.IntValue resendPerTick;
    private static ForgeConfigSpec.IntValue keepFullSeconds;

    private StackTrimConfig() {}

    /**
     * Registration order sets the order of these keys in the caller's spec. Each range is enforced
     * by Forge, so a getter only ever returns a value within its bounds.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        enabled = b.comment(
                        "Send the dimensions above and below a player only near the boundary (the rest is never seen):",
                        "much less memory in their game. Off = whole chunks, as Immersive Portals sends them.")
                .define("trimNeighbourChunks", true);
        minSections = b.comment("The fewest 16-block layers of a neighbouring dimension sent next to the boundary.")
                .defineInRange("trimMinSections", 2, 1, 8);
        // Given in blocks from 16 to 256. The default of 96 blocks equals six 16-block layers.
        maxDepth = b.comment("How far (blocks) past the boundary an opening (a cave, water) is followed;",
                        "one going further (open sky, deep water) is seen from far off, so chunks near it are sent whole.")
                .defineInRange("trimMaxDepth", 96, 16, 256);
        // A per-player, per-tick count from 1 to 200. At the default of 24, a crossing that needs
        // 240 chunks sent again takes ten ticks.
        resendPerTick = b.comment("Chunks sent again per tick per player after a crossing (whole for the new dimension, cut for the old one).")
                .defineInRange("trimResendPerTick", 24, 1, 200);
        // Zero is allowed by the range and means a dimension the player left does not stay whole
        // at all.
        keepFullSeconds = b.comment("Seconds a dimension the player left stays whole in their game, so stepping back costs nothing.")
                .defineInRange("trimKeepFullSeconds", 120, 0, 1200);
    }

    /**
     * The fallback true matches the defined default, so trimming is on when the value cannot be
     * read.
     */
    public static boolean enabled() { return CommonConfig.get(enabled, true); }

    public static int minSections() { return CommonConfig.get(minSections, 2); }

    public static int maxDepth() { return CommonConfig.get(maxDepth, 96); }

    public static int resendPerTick() { return CommonConfig.get(resendPerTick, 24); }

    public static int keepFullSeconds() { return CommonConfig.get(keepFullSeconds, 120); }
}
