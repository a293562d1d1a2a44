/*
 * Tracks Immersive Portals rendering so the upscaler can step aside. beginLevel and endLevel
 * bracket each level render: endLevel records how many portals the frame drew, and the next
 * beginLevel turns that into skipFrame when pausing near portals is configured. bypass and
 * frameGenBypass combine this with the shader lock, and frameGenBypass also adds zoom state.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.lorrato.abyssalascentcore.client.config.UpscalingConfig;

import net.minecraftforge.fml.ModList;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.RenderStates;

/**
 * Stand the upscaler down while Immersive Portals renders a portal view, and, if configured, for
 * frames following one in which portals were rendered.
 */
public final class PureScalePortals {

    /**
     * Read once at class load. PortalRendering and RenderStates are reached only behind this flag.
     */
    private static final boolean PORTALS = ModList.get() != null && ModList.get().isLoaded("imm_ptl_core");

    /** This frame skips the upscale because portals were rendered in the previous one. */
    private static boolean skipFrame;

    /** Portals rendered last frame. */
    private static int portalsLastFrame;

    private PureScalePortals() {}

    /** True while a portal view is being rendered. */
    public static boolean inPortalView() {
        return PORTALS && PortalRendering.isRendering();
    }

    /** True when this frame must skip the upscale merge. */
    public static boolean bypass() {
        return UpscalingLock.locked() || skipFrame || inPortalView();
    }

    /** True when this frame must skip frame generation too: also while zooming. */
    public static boolean frameGenBypass() {
        return bypass() || ZoomWatch.zooming();
    }

    /** Called at the start of level rendering. */
    public static void beginLevel() {
        // Portal-view renders of the level also pass through here. They return early, so the outer
        // frame's flag is not overwritten.
        if (inPortalView()) {
            return;
        }
        // Uses the portal count stored by the previous frame's endLevel, so the skip always trails
        // the portal frame by one.
        skipFrame = PORTALS && UpscalingConfig.pauseNearPortals() && portalsLastFrame > 0;
    }

    /** Called at the end of level rendering: true when this frame skipped the upscale. */
    public static boolean endLevel() {
        if (inPortalView()) {
            // This render is a portal view of the level, not the level; its state is left alone.
            return true;
        }
        portalsLastFrame = PORTALS ? RenderStates.portalsRenderedThisFrame : 0;
        boolean skipped = skipFrame || UpscalingLock.locked();
        // Cleared so one skip covers one frame unless the next beginLevel sets it again.
        skipFrame = false;
        return skipped;
    }
}
