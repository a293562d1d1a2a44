/*
 * Listens to every end-of-frame render tick, counts frames into two-second windows, and hands each
 * finished window's average fps and longest frame to judge. judge keeps streaks of low and high
 * windows against the target fps and, once the cooldown has passed, moves PurescaleConfig.quality
 * one rung down or up the ladder. The player's own quality choice, seen by comparing the config
 * with the last value written here, becomes the ceiling for climbing back. All timing and streak
 * state is static and is updated only from the tick listener that register wires up.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.lorrato.abyssalascentcore.client.config.UpscalingConfig;
import com.lorrato.abyssalascentcore.client.config.UpscalingProfile;
import com.mojang.logging.LogUtils;
import com.purescale.config.PurescaleConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.slf4j.Logger;

/**
 * Keeps the real frame rate near the configured target by stepping the quality ladder. Frame rates
 * are judged over two-second windows, and every change is followed by a cooldown.
 */
public final class PureScaleAdaptive {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Ordered from cheapest to most expensive. A quality's index is its level, so stepping down
     * means index minus one.
     */
    private static final List<PurescaleConfig.Quality> LADDER = List.of(PurescaleConfig.Quality.ULTRA_PERFORMANCE,
            PurescaleConfig.Quality.PERFORMANCE, PurescaleConfig.Quality.BALANCED, PurescaleConfig.Quality.QUALITY);

    private static final long WINDOW_NANOS = 2_000_000_000L;
    private static final long COOLDOWN_NANOS = 8_000_000_000L;
    /** Frames longer than this (loading, alt-tab) restart the window instead of being measured. */
    private static final long LOADING_FRAME_NANOS = 500_000_000L;
    /** Consecutive low windows before stepping down. */
    private static final int WINDOWS_TO_STEP_DOWN = 2;
    /** Consecutive high windows before climbing back, about 10 s. */
    private static final int WINDOWS_TO_STEP_UP = 5;
    /** Below this share of the target the quality is too expensive for this machine. */
    private static final double LOW = 0.90;
    /** Beyond this share of the target the quality is affordable. */
    private static final double HIGH = 1.30;
    /** A single frame longer than this many times the window's average frame time discards the
     *  window's verdict. */
    private static final double HITCH_FACTOR = 4.0;

    /** The highest quality to climb back to: the one the player last set. */
    private static PurescaleConfig.Quality ceiling;
    /** What we last wrote, to see a player edit without event bus wiring. */
    private static PurescaleConfig.Quality applied;

    private static long lastFrame;
    private static long windowStart;
    private static long lastChange;
    private static int frames;
    private static long worstFrame;
    private static int lowWindows;
    private static int highWindows;

    private PureScaleAdaptive() {}

    /** True within one second of an adaptive quality change. */
    public static boolean changedRecently(long now) {
        // lastChange stays 0 until the first adaptive change, so nothing counts as recent before
        // one.
        return lastChange != 0 && now - lastChange < 1_000_000_000L;
    }

    /** Watch the frames. */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(PureScaleAdaptive::onRenderTick);
    }

    private static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        long now = System.nanoTime();
        long sinceLast = now - lastFrame;
        // Updated before any early return, so an inactive or stalled frame still becomes the
        // reference for the next one.
        lastFrame = now;

        // An inactive frame, a stall over half a second, or a non-positive interval discards the
        // partial window instead of letting it skew the average.
        if (!active() || sinceLast > LOADING_FRAME_NANOS || sinceLast <= 0) {
            restartWindow(now);
            return;
        }
        frames++;
        worstFrame = Math.max(worstFrame, sinceLast);

        if (now - windowStart >= WINDOW_NANOS) {
            // Example: 118 frames over 2.05 s gives about 57.6 fps.
            double fps = frames * 1_000_000_000d / (now - windowStart);
            long worst = worstFrame;
            restartWindow(now);
            judge(fps, worst, now);
        }
    }

    /** True in unpaused gameplay with upscaling enabled, not shader-locked, and adaptive quality on
     *  for a non-custom profile. */
    private static boolean active() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91080_ != null || minecraft.m_91104_()) {
            return false;
        }
        // Portal views are not measured.
        if (PureScalePortals.inPortalView()) {
            return false;
        }
        if (UpscalingLock.locked()) {
            return false;
        }
        PurescaleConfig config = PurescaleConfig.get();
        return UpscalingConfig.adaptive()
                && UpscalingConfig.profile() != UpscalingProfile.CUSTOM
                && config.enabled;
    }

    private static void restartWindow(long now) {
        windowStart = now;
        frames = 0;
        worstFrame = 0;
    }

    /**
     * Example of the hitch rule: at 60 fps the average frame is about 16.7 ms, so any frame longer
     * than about 66.7 ms voids the window and resets both streaks without a step.
     */
    private static void judge(double fps, long worstFrame, long now) {
        // One hitch, not a measurement: judging on the average would let it latch the game.
        if (worstFrame > HITCH_FACTOR * (1_000_000_000d / fps)) {
            lowWindows = 0;
            highWindows = 0;
        } else {
            // Example with a target of 60: below 54 fps the window counts as low, above 78 as
            // high, and anything between resets both streaks.
            int target = UpscalingConfig.targetFps();
            if (fps < target * LOW) {
                lowWindows++;
                highWindows = 0;
            } else if (fps > target * HIGH) {
                highWindows++;
                lowWindows = 0;
            } else {
                lowWindows = 0;
                highWindows = 0;
            }
            // Streaks keep counting during the cooldown, so a step can happen on the first judged
            // window after it ends.
            if (now - lastChange >= COOLDOWN_NANOS) {
                PurescaleConfig config = PurescaleConfig.get();
                // Must run before the level is read, so a quality set by hand becomes the ceiling
                // before the step is chosen.
                noticeChangeByPlayer(config);
                int level = levelOf(config.quality);
                // Stepping down wins over stepping up. A quality outside the ladder has level 4,
                // so stepping down from it lands on QUALITY, and climbing from QUALITY toward such
                // a ceiling writes the ceiling itself.
                if (lowWindows >= WINDOWS_TO_STEP_DOWN && level > 0) {
                    change(config, LADDER.get(level - 1), now, fps);
                } else if (highWindows >= WINDOWS_TO_STEP_UP && level < levelOf(ceiling)) {
                    // One rung at a time, up to the ceiling.
                    change(config, level + 1 < LADDER.size() ? LADDER.get(level + 1) : ceiling, now, fps);
                }
            }
        }
    }

    /** A quality the player set by hand becomes the new ceiling. */
    private static void noticeChangeByPlayer(PurescaleConfig config) {
        // The first call adopts the current quality as both ceiling and applied. After that, any
        // quality other than the last one written here counts as a player edit.
        if (ceiling == null || config.quality != applied) {
            ceiling = config.quality;
            applied = config.quality;
        }
    }

    /**
     * Resets both streaks and stamps lastChange, which starts both the eight-second cooldown and
     * the one-second changedRecently window. The quality goes only into the config object; this
     * method calls no save.
     */
    private static void change(PurescaleConfig config, PurescaleConfig.Quality to, long now, double fps) {
        LOGGER.info("[Upscaling] adaptive quality {} -> {} ({} fps, target {})",
                config.quality, to, Math.round(fps), UpscalingConfig.targetFps());
        config.quality = to;
        applied = to;
        lastChange = now;
        lowWindows = 0;
        highWindows = 0;
    }

    private static int levelOf(PurescaleConfig.Quality quality) {
        int index = LADDER.indexOf(quality);
        // A quality not on the ladder ranks above every rung, at LADDER.size().
        return index >= 0 ? index : LADDER.size();
    }
}
