/*
 * apply writes a profile's non-null fields into the shared PurescaleConfig and saves it. AUTO is
 * first mapped through the GPU tier to LOW or BALANCED, and CUSTOM writes nothing. applyAutoOnce
 * checks a flag in UpscalingConfig, so the AUTO preset is written once and later edits by the
 * player are left alone.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.lorrato.abyssalascentcore.client.config.UpscalingConfig;
import com.lorrato.abyssalascentcore.client.config.UpscalingProfile;
import com.mojang.logging.LogUtils;
import com.purescale.config.PurescaleConfig;

import org.slf4j.Logger;

/**
 * Turns the upscaling profile setting into concrete {@link PurescaleConfig} values. `auto` resolves
 * to a tier preset and is applied once; `custom` leaves whatever the player set untouched.
 */
public final class PureScaleProfiles {

    private static final Logger LOGGER = LogUtils.getLogger();

    private PureScaleProfiles() {}

    /** The tier preset that `auto` resolves to on this card. */
    public static UpscalingProfile resolveAuto() {
        // Goes through GpuTier, so the first call needs a current GL context.
        return GpuTier.tier() == GpuTier.Tier.INTEGRATED ? UpscalingProfile.LOW : UpscalingProfile.BALANCED;
    }

    /** Apply the resolved auto preset once, then mark it applied. */
    public static void applyAutoOnce() {
        if (UpscalingConfig.profile() != UpscalingProfile.AUTO || UpscalingConfig.autoApplied()) {
            return;
        }
        apply(UpscalingProfile.AUTO);
        // Set only after apply returns, so an exception inside apply leaves the flag unset and the
        // next call tries again.
        UpscalingConfig.setAutoApplied(true);
    }

    /** Write a profile's values into the PureScale config. `custom` is left alone. */
    public static void apply(UpscalingProfile profile) {
        UpscalingProfile chosen = profile == UpscalingProfile.AUTO ? resolveAuto() : profile;
        if (chosen == UpscalingProfile.CUSTOM) {
            return;
        }
        PurescaleConfig config = PurescaleConfig.get();
        // A disabled profile sets only enabled and saves; every other field keeps its previous
        // value.
        config.enabled = chosen.enabled;
        if (chosen.enabled) {
            if (chosen.mode != null) {
                // mode and quality are stored as constant names. valueOf throws
                // IllegalArgumentException for a name with no matching constant, and save is then
                // not reached.
                config.mode = PurescaleConfig.UpscaleMode.valueOf(chosen.mode);
            }
            if (chosen.quality != null) {
                config.quality = PurescaleConfig.Quality.valueOf(chosen.quality);
            }
            if (chosen.sharpness != null) {
                config.sharpness = chosen.sharpness;
            }
            if (chosen.fxaa != null) {
                config.fxaa = chosen.fxaa;
            }
            if (chosen.lowLatency != null) {
                config.lowLatency = chosen.lowLatency;
            }
            if (chosen.frameGenFactor != null) {
                config.fgFactor = chosen.frameGenFactor;
            }
            // Profiles turn the low-fps rescue off.
            config.lowFpsRescue = false;
        }
        config.save();
        LOGGER.info("[Upscaling] profile {} applied{}", chosen, profile == UpscalingProfile.AUTO ? " (AUTO)" : "");
    }
}
