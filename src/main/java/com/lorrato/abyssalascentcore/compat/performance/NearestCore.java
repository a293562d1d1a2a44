/*
 * Picks the nearest allowed point from a list of candidate indices, comparing squared distances so
 * no square root is taken.
 */
package com.lorrato.abyssalascentcore.compat.performance;

/**
 * Nearest-distance selection over packed coordinates.
 */
public final class NearestCore {

    private NearestCore() {
    }

    /**
     * The candidate with the smallest squared distance, earliest on ties,
     * among those whose {@code ok} flag is set, or {@code -1} when there is
     * none.
     */
    public static int nearest(double[] px, double[] py, double[] pz, boolean[] ok,
                              int[] candidates, double x, double y, double z) {
        // On ties the earlier candidate wins: two candidates both at squared distance 4 keep the
        // one listed first.
        int best = -1;
        double bestDistance = -1.0D;
        for (int index : candidates) {
            // ok, px, py and pz are indexed by candidate value, so every candidate must be a valid
            // index into all four arrays.
            if (!ok[index]) {
                continue;
            }
            double dx = px[index] - x;
            double dy = py[index] - y;
            double dz = pz[index] - z;
            double distance = dx * dx + dy * dy + dz * dz;
            // First minimum by strict <.
            if (bestDistance == -1.0D || distance < bestDistance) {
                bestDistance = distance;
                best = index;
            }
        }
        return best;
    }
}
