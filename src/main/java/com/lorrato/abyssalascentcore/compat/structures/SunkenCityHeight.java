/*
 * Clamps a start height derived from the floor: 65 below it, kept between 44 and 135.
 */
package com.lorrato.abyssalascentcore.compat.structures;

/**
 * The start height of Cataclysm's Sunken City, set from the floor below it
 * and kept within fixed bounds.
 */
public final class SunkenCityHeight {

    /** How far below the floor the city starts. */
    private static final int UNDER_FLOOR = 65;

    /** The lowest start height. */
    private static final int LOWEST = 44;

    /** The highest start height. */
    private static final int HIGHEST = 135;

    private SunkenCityHeight() {
    }

    /** The start height for a city on a floor this high. */
    public static int startY(int floor) {
        // Example: floor 150 gives 85; floor 100 gives 35, raised to 44; floor 250 gives 185, cut
        // to 135.
        return Math.max(LOWEST, Math.min(HIGHEST, floor - UNDER_FLOOR));
    }
}
