/*
 * Adds the options for loading ahead in the dimension stack to a builder the caller supplies: how
 * fast a player must move up or down to count as falling (or rising) through the stack, and the
 * narrowing of portal chunk loading to the columns under an opening. Each getter reads its value
 * through CommonConfig.get with the same fallback as its definition, so the two stay in step.
 */
package com.lorrato.abyssalascentcore.config.stack;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Loading ahead of a fast fall, and loading the neighbouring layers only under openings.
 */
public final class StackPreloadConfig {

    private static ForgeConfigSpec.DoubleValue fastVerticalSpeed;
    private static ForgeConfigSpec.BooleanValue openingsOnly;
    private static ForgeConfigSpec.DoubleValue portalNearBlocks;
    private static ForgeConfigSpec.IntValue openingMargin;

    private StackPreloadConfig() {}

    public static void define(ForgeConfigSpec.Builder b) {
        // Blocks per tick; a free fall reaches 1 block a tick after about a second.
        fastVerticalSpeed = b.comment("Blocks per tick a player must move up or down to count as falling through the stack;",
                        "while that fast, the dimension ahead is sent whole instead of trimmed.")
                .defineInRange("fastVerticalSpeed", 1.0, 0.1, 10.0);
        openingsOnly = b.comment("Load the dimensions above and below only under openings (caves, water) until the",
                        "player comes near the boundary. Off = Immersive Portals loads them whole.")
                .define("openingsOnly", true);
        portalNearBlocks = b.comment("Within this many blocks of the boundary the dimension beyond is loaded whole.")
                .defineInRange("portalNearBlocks", 24.0, 0.0, 256.0);
        openingMargin = b.comment("Chunks loaded around each opening found (never more than the portal's own radius).")
                .defineInRange("openingMargin", 1, 0, 8);
    }

    public static double fastVerticalSpeed() { return CommonConfig.get(fastVerticalSpeed, 1.0); }

    public static boolean openingsOnly() { return CommonConfig.get(openingsOnly, true); }

    public static double portalNearBlocks() { return CommonConfig.get(portalNearBlocks, 24.0); }

    public static int openingMargin() { return CommonConfig.get(openingMargin, 1); }
}
