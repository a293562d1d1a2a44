/*
 * Lists the upscaler presets, each carrying the settings values it stands for; the boxed fields
 * are null where a profile sets nothing.
 */
package com.lorrato.abyssalascentcore.client.config;

/** A preset for PureScale's settings. */
public enum UpscalingProfile {
    /** Picks one of the profiles below by graphics card. */
    AUTO(false, null, null, null, null, null, null),
    /** Upscaling on (FSR1), Performance quality, FXAA off, low latency off, no frame generation. */
    LOW(true, "FSR1", "PERFORMANCE", 0.85f, false, false, 1),
    /** Upscaling on (FSR3), Balanced quality, FXAA off, low latency off. */
    BALANCED(true, "FSR3", "BALANCED", 0.85f, false, false, null),
    /** Upscaling on (FSR3), Quality quality, FXAA on, low latency off. */
    QUALITY(true, "FSR3", "QUALITY", 0.85f, true, false, null),
    /** Everything off. */
    OFF(false, null, null, null, null, null, null),
    /** Leave the settings alone. */
    CUSTOM(false, null, null, null, null, null, null);

    /**
     * AUTO, OFF and CUSTOM carry identical values (enabled false, every other field null), so code
     * must tell them apart by the constant itself, not by these fields.
     */
    public final boolean enabled;
    public final String mode;
    public final String quality;
    public final Float sharpness;
    public final Boolean fxaa;
    public final Boolean lowLatency;
    /** The frame-generation factor this profile starts from. */
    public final Integer frameGenFactor;

    /**
     * Only LOW passes a frameGenFactor (1); BALANCED and QUALITY leave it null, and QUALITY is the
     * only profile with fxaa set to true.
     */
    UpscalingProfile(boolean enabled, String mode, String quality, Float sharpness,
                     Boolean fxaa, Boolean lowLatency, Integer frameGenFactor) {
        this.enabled = enabled;
        this.mode = mode;
        this.quality = quality;
        this.sharpness = sharpness;
        this.fxaa = fxaa;
        this.lowLatency = lowLatency;
        this.frameGenFactor = frameGenFactor;
    }
}
