/*
 * Classifies the graphics card once per run as integrated or dedicated by matching a
 * case-insensitive pattern against the OpenGL vendor and renderer strings, then caches and logs
 * the result.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.mojang.logging.LogUtils;

import java.util.regex.Pattern;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

/** Coarse GPU class for PureScale defaults. */
public final class GpuTier {

    private static final Logger LOGGER = LogUtils.getLogger();

    public enum Tier {
        /** Integrated or software graphics. */
        INTEGRATED,
        /** Discrete cards, Intel Arc included. */
        DEDICATED
    }

    /**
     * Any hit means INTEGRATED. Intel counts only when the word Arc does not appear anywhere after
     * it, so an Intel Arc renderer falls through to DEDICATED.
     */
    private static final Pattern INTEGRATED = Pattern.compile("(?i)(intel(?!.*\\barc\\b)|\\bUHD\\b|\\bIris\\b"
            + "|HD Graphics|Radeon\\(TM\\) Graphics|Radeon Graphics|Vega \\d+ Graphics"
            + "|Apple M\\d|llvmpipe|softpipe|Microsoft Basic|Adreno|Mali)");

    private static Tier detected;

    private GpuTier() {}

    public static synchronized Tier tier() {
        if (detected == null) {
            // String.valueOf turns a null GL answer into the text "null", which matches nothing,
            // so that card counts as DEDICATED.
            String vendor = String.valueOf(GL11.glGetString(GL11.GL_VENDOR));
            String renderer = String.valueOf(GL11.glGetString(GL11.GL_RENDERER));
            detected = INTEGRATED.matcher(vendor + " " + renderer).find() ? Tier.INTEGRATED : Tier.DEDICATED;
            LOGGER.info("[Upscaling] graphics card: {} / {} -> {}", vendor, renderer, detected);
        }
        return detected;
    }
}
