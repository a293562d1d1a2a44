/*
 * When BossConfig.scaling() is on, caps a heal amount at MAX_HEAL (50); otherwise the amount
 * passes through unchanged.
 */
package com.lorrato.abyssalascentcore.compat.eeeabsmobs;

import com.lorrato.abyssalascentcore.config.BossConfig;

public final class GuardianLifesteal {

    public static final float MAX_HEAL = 50.0F;

    private GuardianLifesteal() {}

    public static float capped(float amount) {
        return BossConfig.scaling() ? Math.min(amount, MAX_HEAL) : amount;
    }
}
