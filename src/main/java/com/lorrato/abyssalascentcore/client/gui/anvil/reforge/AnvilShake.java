/*
 * Time-based shake offsets for the anvil screen. start() stamps the clock, and active() stays true
 * for 450 ms after that. offsetX and offsetY give whole-pixel sine and cosine offsets whose size
 * falls with the square of the time left. Nothing runs on its own; callers poll the offsets each
 * frame.
 */
package com.lorrato.abyssalascentcore.client.gui.anvil.reforge;

import net.minecraft.Util;

/**
 * A short shake for the anvil screen that fades out over its duration.
 */
public final class AnvilShake {

    private static final long DURATION_MILLIS = 450L;
    private static final float AMPLITUDE = 3.0F;
    private static final float SPEED_X = 2.6F;
    private static final float SPEED_Y = 3.4F;
    private static final float UP_SHARE = 0.6F;

    private static long startedAt;
    private static boolean started;

    private AnvilShake() {}

    public static void start() {
        startedAt = Util.m_137550_();
        started = true;
    }

    public static boolean active() {
        return started && elapsed() < DURATION_MILLIS;
    }

    public static int offsetX() {
        return Math.round((float) Math.sin(ticks() * SPEED_X) * strength() * AMPLITUDE);
    }

    public static int offsetY() {
        return Math.round((float) Math.cos(ticks() * SPEED_Y) * strength() * AMPLITUDE * UP_SHARE);
    }

    private static float ticks() {
        // Fifty milliseconds per tick, so the 450 ms shake spans 9 ticks.
        return elapsed() / 50.0F;
    }

    private static long elapsed() {
        return Util.m_137550_() - startedAt;
    }

    /** Bites hard and falls away, a shake rather than a wave. */
    private static float strength() {
        float left = Math.max(0.0F, Math.min(1.0F, 1.0F - elapsed() / (float) DURATION_MILLIS));
        // Squared falloff: halfway through, left is 0.5 and strength is 0.25, so offsetX peaks
        // near 0.75 and rounds to at most 1 pixel.
        return left * left;
    }
}
