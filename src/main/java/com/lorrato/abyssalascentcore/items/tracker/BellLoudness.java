/*
 * Turns a distance into a bell volume by interpolating linearly over a three-point curve, scaling
 * by a base and capping the result.
 */
package com.lorrato.abyssalascentcore.items.tracker;

/**
 * How loud the Ancient Bell is at a given distance.
 */
public final class BellLoudness {

    // Multiples of the base volume at 10, 200 and 300 blocks, interpolated linearly between.
    private static final double[][] CURVE = {{10, 2.0}, {200, 1.2}, {300, 1.0}};

    /** The base volume the multiples apply to. */
    private static final double BASE = 0.5;

    /** The loudest the result may be. */
    private static final double MAX = 1.0;

    private BellLoudness() {}

    /** How loud the bell sounds at the given distance. */
    public static float volumeAt(double distance) {
        // At 105 blocks the multiple is 1.6, giving 0.8; at 10 blocks or closer the multiple 2.0
        // gives exactly the cap, 1.0.
        return (float) Math.min(MAX, BASE * multiple(distance));
    }

    /** The multiple of the base volume at the given distance. */
    private static double multiple(double distance) {
        if (distance <= CURVE[0][0]) {
            return CURVE[0][1];
        }
        for (int i = 1; i < CURVE.length; i++) {
            // Finds the first point at or beyond the distance and blends from the point before it.
            if (distance > CURVE[i][0]) {
                continue;
            }
            double t = (distance - CURVE[i - 1][0]) / (CURVE[i][0] - CURVE[i - 1][0]);
            return CURVE[i - 1][1] + (CURVE[i][1] - CURVE[i - 1][1]) * t;
        }
        // Beyond 300 blocks the last multiple holds, so the volume never falls below 0.5.
        return CURVE[CURVE.length - 1][1];
    }
}
