/*
 * Gives a render distance from PerformanceConfig, with 0 meaning no cap when uncapped is set;
 * distance(player) raises a positive cap to at least 6 when the player has MobEffects.f_19592_.
 */
package com.lorrato.abyssalascentcore.debug;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public final class DeepSeaRenderLimits {

    private static final int CONDUIT_DISTANCE = 6;

    private static volatile boolean uncapped;

    private DeepSeaRenderLimits() {
    }

    public static boolean uncapped() {
        return uncapped;
    }

    public static void set(boolean value) {
        uncapped = value;
    }

    public static int distance() {
        return uncapped ? 0 : PerformanceConfig.deepSeaRenderDistance();
    }

    public static int distance(Player player) {
        int capped = distance();
        // Example: a cap of 4 becomes 6 with the effect, 8 stays 8, and 0 stays 0 because no cap
        // applies.
        return capped > 0 && player.m_21023_(MobEffects.f_19592_) ? Math.max(capped, CONDUIT_DISTANCE)
                : capped;
    }
}
