/*
 * On every 120th end-of-frame render tick, while the automatic floor is enabled, reads the game's
 * frame rate limit, halves it to a multiple of five, and stores it as
 * PurescaleConfig.fgMinRealFps. The config is saved only when that value actually changes.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.lorrato.abyssalascentcore.client.config.UpscalingConfig;
import com.mojang.logging.LogUtils;
import com.purescale.config.PurescaleConfig;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.slf4j.Logger;

/**
 * Derives the frame generation fps floor from the frame rate limit. The game's limit caps the whole
 * pipeline, so the floor follows half of it.
 */
public final class PureScaleFpsFloor {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Vanilla "Unlimited". */
    private static final int UNLIMITED = 260;

    /** How often, in frames, the limit is checked. */
    private static final int CHECK_EVERY_FRAMES = 120;

    private static int frame;

    private PureScaleFpsFloor() {}

    /** Watch the frame rate limit. */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(PureScaleFpsFloor::onRenderTick);
    }

    private static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // frame++ is evaluated before the setting check, so the counter advances on every frame,
        // and the very first frame (count 0) already checks.
        if (frame++ % CHECK_EVERY_FRAMES != 0 || !UpscalingConfig.fgMinRealFpsAuto()) {
            return;
        }
        int floor = floorFor(Minecraft.m_91087_().f_91066_.m_232035_().m_231551_());
        PurescaleConfig config = PurescaleConfig.get();
        // Only write when it changes: it saves the config file.
        if (config.fgMinRealFps != floor) {
            LOGGER.info("[Upscaling] minimum real frame rate for frame generation {} -> {}", config.fgMinRealFps, floor);
            config.fgMinRealFps = floor;
            config.save();
        }
    }

    /** Half of the limit rounded to a multiple of five; 0 when the limit is unlimited. */
    static int floorFor(int framerateLimit) {
        // A limit of 260 or above counts as no limit and gives floor 0.
        if (framerateLimit >= UNLIMITED) {
            return 0;
        }
        // Example: a limit of 144 gives 144 / 2 / 5 = 14.4, which rounds to 14, times 5 is 70. A
        // limit of 75 gives 7.5, which rounds to 8, so the floor is 40.
        return (int) Math.round(framerateLimit / 2.0 / 5.0) * 5;
    }
}
