/*
 * Adds the option for other players' dots on the depth bar to a builder the caller supplies. The
 * getter reads it through CommonConfig.get with the same fallback as its definition.
 */
package com.lorrato.abyssalascentcore.config.stack;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Other players shown on the depth bar.
 */
public final class LocatorConfig {

    private static ForgeConfigSpec.BooleanValue showPlayers;

    private LocatorConfig() {}

    public static void define(ForgeConfigSpec.Builder b) {
        showPlayers = b.comment("Show other players as dots on the depth bar, at their depth in the stack.")
                .define("showPlayersOnDepthBar", true);
    }

    public static boolean showPlayers() { return CommonConfig.get(showPlayers, true); }
}
