/*
 * Declares, reads and writes the upscaler's client settings: the chosen UpscalingProfile, adaptive
 * quality and its target frame rate, mip bias, the frame-generation minimum, portal pausing, and
 * whether the upscaler's own screens may be used. define registers the values under the upscaling
 * section. Getters return the declared defaults until ClientConfig.SPEC is loaded, and
 * purescaleOwnUi and autoApplied return false then. Each setter changes one value and then saves
 * the whole spec. autoApplied is the marker the config ties to AUTO having been applied; setting
 * it back to false asks for AUTO again.
 */
package com.lorrato.abyssalascentcore.client.config;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** PureScale: the profile for this computer, and adaptive quality. */
public final class UpscalingConfig {

    /**
     * These handles are null until ClientConfig's static setup calls define. The setters below
     * touch them before SPEC, so that setup must already be done.
     */
    private static ForgeConfigSpec.EnumValue<UpscalingProfile> profile;
    private static ForgeConfigSpec.BooleanValue adaptive;
    private static ForgeConfigSpec.IntValue targetFps;
    private static ForgeConfigSpec.DoubleValue mipBiasStrength;
    private static ForgeConfigSpec.BooleanValue fgMinRealFpsAuto;
    private static ForgeConfigSpec.BooleanValue autoApplied;
    private static ForgeConfigSpec.BooleanValue purescaleOwnUi;
    private static ForgeConfigSpec.BooleanValue pauseNearPortals;

    private UpscalingConfig() {
    }

    static void define(ForgeConfigSpec.Builder b) {
        profile = b.comment(
                        "PureScale profile: AUTO (by graphics card), LOW, BALANCED, QUALITY, OFF,"
                                + " or CUSTOM (leave the settings alone).")
                .defineEnum("profile", UpscalingProfile.AUTO);
        adaptive = b.comment("Step PureScale's quality down while the frame rate is under the"
                        + " target, and back up when there is room.")
                .define("adaptive", true);
        targetFps = b.comment("The frame rate adaptive quality aims for.")
                .defineInRange("target_fps", 60, 20, 240);
        // 0 leaves texture sampling alone and 1 applies the full bias for the current render
        // scale; the default of 0.5 applies half of it.
        mipBiasStrength = b.comment("Sharper block textures while drawing below the window size"
                        + " (0 off, 1 the full bias for the scale).")
                .defineInRange("mip_bias_strength", 0.5, 0.0, 1.0);
        purescaleOwnUi = b.comment("Let PureScale's own screens (F9 settings, support, offers)"
                        + " and keybinds work. Off: the Upscaling page in Embeddium's video"
                        + " settings is the only way to change its settings.")
                .define("purescale_own_ui", false);
        // Under the rule described here, a limit of 144 gives 72, rounded to 70; an unlimited
        // limit gives 0, meaning no minimum.
        fgMinRealFpsAuto = b.comment("Keep PureScale's minimum real frame rate for frame"
                        + " generation at half of the frame rate limit set in the game's video"
                        + " settings, to the nearest 5 (0, no minimum, when the limit is"
                        + " unlimited).")
                .define("fg_min_real_fps_auto", true);
        pauseNearPortals = b.comment("With Immersive Portals: leave PureScale out of any frame"
                        + " that follows one with a portal in it (the world went black, or"
                        + " repeated, with it on).")
                .define("pause_near_portals", true);
        // Read through autoApplied(), which is false while unloaded, so AUTO reads as not yet
        // applied before the file is read.
        autoApplied = b.comment("Set once the AUTO profile has been applied; clear it to apply AUTO"
                        + " again.")
                .define("auto_applied", false);
    }

    /** The chosen profile. */
    public static UpscalingProfile profile() {
        // AUTO is both the declared default and the fallback while unloaded.
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(profile, UpscalingProfile.AUTO)
                : UpscalingProfile.AUTO;
    }

    /** Whether PureScale steps its quality to keep the frame rate. */
    public static boolean adaptive() {
        return ClientConfig.SPEC.isLoaded() ? CommonConfig.get(adaptive, true) : true;
    }

    /** The frame rate adaptive quality aims for. */
    public static int targetFps() {
        return ClientConfig.SPEC.isLoaded() ? CommonConfig.get(targetFps, 60) : 60;
    }

    /** Sharpening of texture sampling while rendering below window resolution. */
    public static double mipBiasStrength() {
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(mipBiasStrength, 0.5) : 0.5;
    }

    /** Whether PureScale's own settings screens and bindings are allowed. */
    public static boolean purescaleOwnUi() {
        // The && makes this false while unloaded, keeping the upscaler's own screens and keybinds
        // off until the file says otherwise.
        return ClientConfig.SPEC.isLoaded()
                && CommonConfig.get(purescaleOwnUi, false);
    }

    /** Whether the minimum real frame rate tracks the game's frame rate limit. */
    public static boolean fgMinRealFpsAuto() {
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(fgMinRealFpsAuto, true) : true;
    }

    /** Whether frames following one with a portal in it are left out of PureScale. */
    public static boolean pauseNearPortals() {
        return ClientConfig.SPEC.isLoaded()
                ? CommonConfig.get(pauseNearPortals, true) : true;
    }

    /** Whether AUTO has already been applied once. */
    public static boolean autoApplied() {
        return ClientConfig.SPEC.isLoaded()
                && CommonConfig.get(autoApplied, false);
    }

    /** Records the chosen profile and saves the config. */
    public static void setProfile(UpscalingProfile chosen) {
        // Each setter saves the whole spec right after its one change, so calling several in a row
        // writes the file several times.
        profile.set(chosen);
        ClientConfig.SPEC.save();
    }

    /** Toggles adaptive quality and saves the config. */
    public static void setAdaptive(boolean on) {
        adaptive.set(on);
        ClientConfig.SPEC.save();
    }

    /** Sets the adaptive target frame rate and saves the config. */
    public static void setTargetFps(int fps) {
        targetFps.set(fps);
        ClientConfig.SPEC.save();
    }

    /** Sets the mip-bias strength and saves the config. */
    public static void setMipBiasStrength(double strength) {
        mipBiasStrength.set(strength);
        ClientConfig.SPEC.save();
    }

    /** Marks that AUTO has been applied and saves the config. */
    public static void setAutoApplied(boolean done) {
        autoApplied.set(done);
        ClientConfig.SPEC.save();
    }

}
