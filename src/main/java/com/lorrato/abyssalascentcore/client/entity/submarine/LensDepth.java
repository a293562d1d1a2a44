/*
 * A plain record of a float distance array, a size and a tan value, with two fixed sizes.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

/** Depth samples as seen from a beam's lens. */
public record LensDepth(float[] distances, int size, double tan) {
    public static final int SIZE = 128;
    public static final int COARSE_SIZE = 48;
}
