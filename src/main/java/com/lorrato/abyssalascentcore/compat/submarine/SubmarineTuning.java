/*
 * Two static helpers for submarine movement: speedScale reads the speed upgrade through
 * SubmarineUpgrades, and working combines the water check with SubmarinePower.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarinePower;

import net.minecraft.world.entity.Entity;

/**
 * Submarine movement tuning: the speed scale, raised by the speed upgrade, and whether the
 * submarine can be steered at all.
 */
public final class SubmarineTuning {

    /** Movement scale of a submarine without the speed upgrade. */
    public static final double SPEED_SCALE = 0.7D;

    private SubmarineTuning() {
    }

    /** The submarine's movement scale; the speed upgrade multiplies it by its bonus. */
    public static double speedScale(Entity submarine) {
        // This gives 0.7 * 1.5 = 1.05 with the speed upgrade and 0.7 without it. On the client,
        // has reads the last mask received, so the scale follows what the server sent.
        return SubmarineUpgrades.has(submarine, SubmarineUpgrades.Upgrade.SPEED)
                ? SPEED_SCALE * SubmarineUpgrades.SPEED_BONUS
                : SPEED_SCALE;
    }

    /** Steering works only while the submarine is in water and powered. */
    public static boolean working(final Entity submarine) {
        // The && means SubmarinePower.powered is asked only when the m_20069_ check passes.
        return submarine.m_20069_() && SubmarinePower.powered(submarine);
    }
}
