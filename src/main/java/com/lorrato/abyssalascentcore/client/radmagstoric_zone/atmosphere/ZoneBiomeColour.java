/*
 * Picks an RGB fog colour for the camera's position and eases a shared current colour toward it on
 * each fog call. The colour comes from a per-biome table parsed out of the config, or else from
 * the configured zone colour. The step size depends on the real time between calls, so the colour
 * moves at the same pace at any frame rate. sky reads that same current colour, so it has a value
 * only after fog has produced one; reset clears it so the next fog call takes its target at once.
 */
package com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere;

import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * The zone's fog colour, taken from the biome at the camera, or from the configured zone fog
 * colour where the biome has none of its own.
 *
 * <p>The colour is not switched at once: it eases toward its target over time, so walking from
 * one biome into another glides rather than snaps.
 *
 * <p>The sky colour follows the eased fog colour, scaled by the configured sky-to-fog ratio.
 */
public final class ZoneBiomeColour {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Time constant of the exponential ease: after 1.2 seconds the colour has covered about 63% of
     * the gap to its target.
     */
    private static final double EASE_SECONDS = 1.2;

    private ZoneBiomeColour() {}

    /** The colour being sent, eased toward the target. */
    private static float[] current;
    private static long easedAt;

    /**
     * The list object the table was last built from, compared by identity to tell when the config
     * hands back a different list.
     */
    private static List<? extends String> readFrom;
    private static final Map<ResourceLocation, Integer> BY_BIOME = new HashMap<>();

    private static long loggedAt;

    /**
     * The fog colour, or {@code null} when neither the biome nor the config gives one. Also eases
     * the colour toward its target — the game asks once per frame, so the easing spends real time.
     */
    public static float[] fog(final ClientLevel level, final BlockPos at) {
        final int fallback = ShaderConfig.zoneFogColour();

        final Integer own = level.m_204166_(at).m_203543_()
                .map(biome -> biomeColours().get(biome.m_135782_()))
                .orElse(null);
        final int target = own != null ? own : fallback;

        // A negative target means there is no colour; returning before the ease leaves current at
        // its last value.
        if (target < 0) return null;

        final float[] want = rgb(target);
        final long now = System.nanoTime();
        if (current == null) {
            // The first colour, or the first after reset, is taken unchanged; want is a fresh
            // array, so current owns it.
            current = want;
        } else {
            // At 60 frames per second the gap is 1/60 s, so step = 1 - exp(-0.0139), about 0.0138,
            // and each channel moves about 1.4% of the way; two equal frames add up to the same as
            // one frame twice as long.
            final double step = 1 - Math.exp(-((now - easedAt) / 1e9) / EASE_SECONDS);
            for (int i = 0; i < 3; i++) current[i] += (float) ((want[i] - current[i]) * step);
        }
        easedAt = now;

        if (ShaderConfig.logging() && now - loggedAt > 1_000_000_000L) {
            loggedAt = now;
            LOGGER.info("[shader debug] zone fog colour: biome {} wants {}, sending {} {} {}",
                level.m_204166_(at).m_203543_().map(key -> key.m_135782_().toString()).orElse("?"),
                String.format("%06X", target), current[0], current[1], current[2]);
        }

        // A copy, so callers cannot change the eased state.
        return current.clone();
    }

    /**
     * The sky colour: the eased fog colour, scaled per channel by the configured sky colour over
     * the configured fog colour, so the sky follows the fog as it changes.
     *
     * @return colour, or {@code null} when no sky colour is configured or no fog colour is being sent.
     */
    public static float[] sky() {
        final int sky = ShaderConfig.zoneSkyColour();
        final int fog = ShaderConfig.zoneFogColour();
        if (sky < 0 || current == null) return null;

        final float[] skyRgb = rgb(sky);
        final float[] fogRgb = fog < 0 ? skyRgb : rgb(fog);

        final float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            // Example: sky 0x336699 and fog 0x6699CC give ratios 0.5, 0.67 and 0.75, so an eased
            // colour equal to the fog colour comes out as the sky colour; with no fog colour
            // configured every ratio is 1, and a zero fog channel also uses 1 instead of dividing
            // by zero.
            out[i] = Math.min(1f, current[i] * (fogRgb[i] > 0 ? skyRgb[i] / fogRgb[i] : 1f));
        }

        return out;
    }

    /**
     * Drops the current colour, so the next one is taken as it is instead of eased toward.
     */
    public static void reset() {
        current = null;
    }

    private static Map<ResourceLocation, Integer> biomeColours() {
        final List<? extends String> list = ShaderConfig.zoneBiomeFogColours();
        if (list != readFrom) {
            BY_BIOME.clear();
            for (final String entry : list) {
                final int split = entry.lastIndexOf('=');
                final ResourceLocation biome = ResourceLocation.m_135820_(entry.substring(0, split));
                // Keys that come back null are skipped; the part after the last '=' is read as
                // hex, so "...=336699" stores 0x336699.
                if (biome != null) BY_BIOME.put(biome, Integer.parseInt(entry.substring(split + 1), 16));
            }
            readFrom = list;
        }
        return BY_BIOME;
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 channels, so 0x336699 gives 0.2, 0.4 and 0.6; bits above the low
     * 24 are masked off.
     */
    private static float[] rgb(final int colour) {
        return new float[] {
            ((colour >> 16) & 0xFF) / 255f,
            ((colour >> 8) & 0xFF) / 255f,
            (colour & 0xFF) / 255f
        };
    }
}
