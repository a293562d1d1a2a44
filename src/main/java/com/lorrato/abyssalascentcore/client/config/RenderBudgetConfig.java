/*
 * Declares and reads the client limits this mod puts on other mods' per-frame background work and
 * on chunk building, plus the hitch logger. define registers each value while ClientConfig has the
 * render section pushed. Each getter returns the declared default until ClientConfig.SPEC is
 * loaded, except hitchLog, which returns false then.
 */
package com.lorrato.abyssalascentcore.client.config;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** The share of the frame other mods' background work may take. */
public final class RenderBudgetConfig {

    /**
     * These handles are null until define runs. A getter touches ClientConfig.SPEC before reading
     * them, which forces that setup first.
     */
    private static ForgeConfigSpec.IntValue fancyMenuCaptureSeconds;
    private static ForgeConfigSpec.DoubleValue xaeroMapWritePercent;
    private static ForgeConfigSpec.BooleanValue purescaleSleepInsteadOfSpin;
    private static ForgeConfigSpec.BooleanValue hitchLog;
    private static ForgeConfigSpec.IntValue hitchLogMs;
    private static ForgeConfigSpec.IntValue chunkBuilderThreads;
    private static ForgeConfigSpec.IntValue chunkBuilderSpareCores;

    private RenderBudgetConfig() {
    }

    static void define(ForgeConfigSpec.Builder b) {
        // The lower bound of 1 keeps the interval from ever being zero; the default of 30 means
        // one screenshot every 30 seconds instead of one a second.
        fancyMenuCaptureSeconds = b
                .comment("Seconds between FancyMenu's seamless-world-loading screenshots"
                        + " (its own value is 1).")
                .defineInRange("fancymenu_capture_seconds", 30, 1, 600);
        // The upper bound equals the other mod's own 8.7, so this setting can only lower its
        // share. At the default 4.0 and a 16 ms frame, about 0.64 ms goes to map writing, halved
        // to about 0.32 ms while frames are slow.
        xaeroMapWritePercent = b
                .comment("Share of the frame time Xaero's World Map may spend writing the map (its own"
                        + " value is 8.7). Halved while frames are slow.")
                .defineInRange("xaero_map_write_percent", 4.0, 0.5, 8.7);
        purescaleSleepInsteadOfSpin = b
                .comment("PureScale's frame generation sleeps until its next frame instead of"
                        + " spinning for the last 2 ms (less processor heat; frames are paced a"
                        + " little less exactly).")
                .define("purescale_sleep_instead_of_spin", true);
        // By the automatic rule described here, 8 processors with 2 spare give 6 threads, and 20
        // processors with 2 spare give 18, capped at 12.
        chunkBuilderThreads = b
                .comment("Chunk-building threads for the world you are in; 0 is automatic (all but"
                        + " chunk_builder_spare_cores of your processors, up to 12, never fewer than"
                        + " Embeddium would use). A count set in Embeddium's own settings wins when"
                        + " this is 0.")
                .defineInRange("chunk_builder_threads", 0, 0, 32);
        chunkBuilderSpareCores = b
                .comment("Processors left for the rest of the game when the chunk-builder count is"
                        + " automatic.")
                .defineInRange("chunk_builder_spare_cores", 2, 0, 16);
        hitchLog = b
                .comment("Write a [hitch] line to the log for every frame longer than hitch_log_ms,"
                        + " with what it lines up with (garbage collection, chunks arriving, chunk"
                        + " builders). For finding stutter; off normally.")
                .define("hitch_log", false);
        // A frame is logged only when hitch_log is true and the frame is longer than this; at 50
        // ms, that is anything slower than 20 frames per second.
        hitchLogMs = b
                .comment("How long a frame has to be, in milliseconds, to be logged as a hitch.")
                .defineInRange("hitch_log_ms", 50, 20, 1000);
    }

    /** FancyMenu: seconds between world-load screenshots. */
    public static int fancyMenuCaptureSeconds() {
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(fancyMenuCaptureSeconds, 30) : 30;
    }

    /** Xaero's World Map: percent of the frame time it may spend writing the map. */
    public static double xaeroMapWritePercent() {
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(xaeroMapWritePercent, 4.0) : 4.0;
    }

    /** PureScale: sleep for most of the wait instead of spinning. */
    public static boolean purescaleSleepInsteadOfSpin() {
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(purescaleSleepInsteadOfSpin, true) : true;
    }

    /** Log frames longer than {@link #hitchLogMs()} to the log. */
    public static boolean hitchLog() {
        // Uses && so the log stays off until the config is loaded and set to true.
        return ClientConfig.SPEC.isLoaded() && CommonConfig.get(hitchLog, false);
    }

    /** The frame length in milliseconds for a logged hitch. */
    public static int hitchLogMs() {
        return ClientConfig.SPEC.isLoaded() ? CommonConfig.get(hitchLogMs, 50) : 50;
    }

    /** Chunk-builder threads for the level you are in; 0 = automatic. */
    public static int chunkBuilderThreads() {
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(chunkBuilderThreads, 0) : 0;
    }

    /** Processors left for the rest of the game when automatic. */
    public static int chunkBuilderSpareCores() {
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(chunkBuilderSpareCores, 2) : 2;
    }
}
