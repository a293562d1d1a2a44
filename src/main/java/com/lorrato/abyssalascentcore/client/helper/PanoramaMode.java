/*
 * Suppresses the in-game GUI and its overlays while Panoramica's dummy screen is open, without
 * needing Panoramica's classes at compile time or runtime. Both handlers listen at HIGHEST
 * priority and cancel the pre-render event, so lower-priority listeners that do not receive
 * canceled events never see it.
 */
package com.lorrato.abyssalascentcore.client.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides the in-game GUI while Panoramica's dummy screen is open. The screen is
 * recognised by its class name rather than by reference.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class PanoramaMode {

    private static final String PANORAMICA_SCREEN =
            "de.keksuccino.panoramica.DummyScreen";

    private PanoramaMode() {}

    /** Whether the given screen is Panoramica's dummy screen. */
    public static boolean is(Screen screen) {
        // Requires an exact match on the class name. A subclass or a null screen does not count.
        return screen != null && screen.getClass().getName().equals(PANORAMICA_SCREEN);
    }

    /** Whether that screen is the one currently open. */
    public static boolean active() {
        // Checks the screen currently set on the client, which is null when no screen is open.
        return is(Minecraft.m_91087_().f_91080_);
    }

    /** Cancels GUI rendering while the panorama screen is open. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onGui(RenderGuiEvent.Pre event) {
        // Cancels the whole GUI pass for this frame only; it is checked again on the next frame.
        if (active()) {
            event.setCanceled(true);
        }
    }

    /** Cancels overlay rendering likewise. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        // Overlays raise their own pre events, so they are cancelled here as well.
        if (active()) {
            event.setCanceled(true);
        }
    }
}
