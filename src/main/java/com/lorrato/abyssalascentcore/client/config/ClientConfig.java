/*
 * Builds the single client ForgeConfigSpec from the section classes in this package. Each
 * section's define is called between a push and a pop, so its keys land under that section's name.
 * SPEC is built once, when this class is first initialized.
 */
package com.lorrato.abyssalascentcore.client.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-only configuration: settings a player should be able to make per machine.
 */
public final class ClientConfig {

    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each pop must follow its define, or the next section would nest inside this one.
        b.comment("Chat hints.").push("hints");
        ClientHintsConfig.define(b);
        b.pop();
        b.comment("The title screen.").push("title");
        StackPanoramaConfig.define(b);
        b.pop();
        b.comment("The map mods.").push("maps");
        MapConfig.define(b);
        b.pop();
        b.comment("How much of a frame other mods' background work may take.").push("render");
        RenderBudgetConfig.define(b);
        b.pop();
        b.comment("PureScale: the profile for this computer and the adaptive quality.").push("upscaling");
        UpscalingConfig.define(b);
        b.pop();
        b.comment("The hullbreaker's glow: how it fades with distance, and whether it is drawn where the world is not.")
                .push("hullbreaker_glow");
        HullbreakerGlowConfig.define(b);
        b.pop();
        SPEC = b.build();
    }

    private ClientConfig() {
    }
}
