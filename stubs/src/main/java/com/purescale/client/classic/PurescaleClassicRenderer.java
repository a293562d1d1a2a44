// Stand-in for PureScale's classic renderer: the window width and the lower width it renders at.
package com.purescale.client.classic;

import com.purescale.config.PurescaleConfig;

public final class PurescaleClassicRenderer {
    private static int outputWidth;
    private static boolean irisShaderPackActive;

    private PurescaleClassicRenderer() {}

    public static void resize(int windowWidth) {
        outputWidth = windowWidth;
    }

    public static void setIrisShaderPackActive(boolean active) {
        irisShaderPackActive = active;
    }

    public static int outputWidth() {
        return outputWidth;
    }

    /** The width drawn before upscaling: the window width divided by the quality's scale, when enabled. */
    public static int internalWidth() {
        PurescaleConfig config = PurescaleConfig.get();
        return config.enabled ? (int) Math.round(outputWidth / config.quality.scale) : outputWidth;
    }

    public static boolean isIrisShaderPackActive() {
        return irisShaderPackActive;
    }
}
