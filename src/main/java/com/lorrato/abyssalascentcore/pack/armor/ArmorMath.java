/*
 * Computes how much damage gets through armor and toughness: linear up to 20 effective points,
 * then a power decay that keeps falling.
 */
package com.lorrato.abyssalascentcore.pack.armor;

/** The armor formula as it works once the raw 0-60 points fill the {@code generic.armor} slot. */
public final class ArmorMath {
    public static final float VANILLA_CAP = 20.0F;

    /** Share of damage that gets through at the vanilla cap; also the least share of armor that counts. */
    private static final float THROUGH_AT_CAP = 0.2F;

    /** Exponent of the decay past 20 points in the mitigation curve. */
    private static final double FALLOFF = 0.7;

    private ArmorMath() {}

    public static float damageAfterAbsorb(float damage, float armor, float toughness) {
        // Example: 10 damage on 20 armor with 0 toughness gives 20 - 10/2 = 15 effective points,
        // so 10 x (1 - 15/25) = 4 gets through.
        float effective = armor - damage / (2.0F + toughness / 4.0F);
        // A heavy hit never pushes effective armor below a fifth of the raw points.
        effective = Math.max(effective, armor * THROUGH_AT_CAP);

        if (effective <= VANILLA_CAP) {
            return damage * (1.0F - effective / 25.0F);
        }

        /* Same continuous curve, raised to a power below one. It reaches THROUGH_AT_CAP at 20 points like
           the line above it, but keeps decreasing instead of flattening. */
        return damage * (float) (THROUGH_AT_CAP * Math.pow(VANILLA_CAP / effective, FALLOFF));
    }

}
