/*
 * locked reports true whenever ShaderPacks reports no pack in use. A call to pointedAt sets a
 * one-shot flag, and the screen post-render listener then draws the translated reason as a tooltip
 * at the mouse on that frame only.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** Locks the upscaling options while no shader pack is in use, and draws the reason as a tooltip
 *  when the locked group is pointed at. */
public final class UpscalingLock {

    private static final String REASON_KEY = "abyssalascentcore.upscaling.needs_shaders";
    private static final int TOOLTIP_WIDTH = 220;

    /** Set when the locked group is pointed at; the reason is drawn on the next screen render. */
    private static boolean pointedAt;

    private UpscalingLock() {}

    public static boolean locked() {
        return !ShaderPacks.inUse();
    }

    public static void pointedAt() {
        pointedAt = true;
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(UpscalingLock::drawReason);
    }

    /**
     * Runs after the screen has rendered, so the tooltip draws on top of it.
     */
    private static void drawReason(ScreenEvent.Render.Post event) {
        if (!pointedAt) {
            return;
        }
        // Cleared before drawing, so the tooltip appears only on frames where pointedAt was called
        // again.
        pointedAt = false; // drawn for one frame only
        Font font = Minecraft.m_91087_().f_91062_;
        var lines = font.m_92923_(Component.m_237115_(REASON_KEY), TOOLTIP_WIDTH);
        event.getGuiGraphics().m_280245_(font, lines, event.getMouseX(), event.getMouseY());
    }
}
