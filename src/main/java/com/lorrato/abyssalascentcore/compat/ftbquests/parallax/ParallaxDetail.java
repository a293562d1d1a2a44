/*
 * Decides from how far apart repeated parts land on screen whether to draw all, some or none of
 * them, and tests quads against a canvas rectangle. every turns a block size into a stride, and
 * shown applies that stride to each part by its phase, so a single call to every can serve a run
 * of shown calls.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import net.minecraft.client.Minecraft;

/**
 * Level-of-detail helpers for the parallax: how many repeated parts to skip when they land close
 * together on screen, and clipping against the visible area.
 */
final class ParallaxDetail {
    /** The gap, in screen pixels, from which every part is drawn. */
    private static final float FULL = 8.0f;
    /** The gap, in screen pixels, below which nothing is drawn. */
    private static final float NONE = 1.0f;
    /** Prime number of buckets a phase is sorted into when thinning. */
    private static final int BUCKETS = 997;

    private ParallaxDetail() {
    }

    /**
     * The stride at which parts are drawn for this block size: 0 draws none, 1 draws all, and
     * larger values draw one in that many.
     */
    static int every(float blockPx) {
        // The GUI size times the factor read through Minecraft gives the size in screen pixels.
        float screenPx = blockPx * (float) Minecraft.m_91087_().m_91268_().m_85449_();
        if (screenPx < NONE) {
            return 0;
        }
        // Example: 3 screen pixels gives ceil(8/3) = 3, so one part in three is drawn.
        return screenPx >= FULL ? 1 : (int) Math.ceil(FULL / screenPx);
    }

    /**
     * Whether the part at this phase (0 to tau) is drawn at this stride: its phase's bucket must
     * fall on a multiple of the stride.
     */
    static boolean shown(double phase, int every) {
        // A stride of 0 hides every part and 1 shows every part. Example: phase pi falls in bucket
        // 498, which is shown at stride 3 since 498 % 3 is 0.
        return every <= 1 ? every == 1 : (int) (phase / (Math.PI * 2.0) * BUCKETS) % every == 0;
    }

    /** Half a screen pixel in GUI units. */
    static float leastHalf() {
        // At a factor of 2 this gives 0.25.
        return 0.5f / (float) Minecraft.m_91087_().m_91268_().m_85449_();
    }

    /** The rectangle a canvas draws into. */
    record Clip(int left, int top, int right, int bottom) {
        /** Whether a quad touches nothing of the clip, edges included. */
        boolean misses(float minX, float minY, float maxX, float maxY) {
            // The comparisons are strict, so a quad ending exactly on a clip edge still counts as
            // touching.
            return maxX < left || minX > right || maxY < top || minY > bottom;
        }
    }
}
