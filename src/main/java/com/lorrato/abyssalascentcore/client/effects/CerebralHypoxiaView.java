/*
 * Darkens the screen while the local player has the cerebral hypoxia effect. Each client tick
 * counts up time with the effect while the eyes are out of water, feeds a capped value into the
 * player's f_108589_, and resets on losing the effect, first capturing the current darkness and a
 * nanosecond timestamp. Each GUI render turns that count, or the fading captured value, into a
 * black overlay's alpha. The tick handler and darkness() share the static counters, and the render
 * reads what the tick last left.
 */
package com.lorrato.abyssalascentcore.client.effects;

import com.lorrato.abyssalascentcore.registry.AbyssalEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The view under cerebral hypoxia: the screen darkens as the effect builds up,
 * climbing for a minute to a fixed dimming that then holds, so the player can
 * still see to fight and to swim up. Time with the eyes under water does not
 * count towards it. When the effect ends the darkness fades out briefly
 * instead of snapping away.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class CerebralHypoxiaView {

    /**
     * One minute at 20 ticks per second, both the cap on ticks and the length of the dimming ramp.
     */
    private static final int BUILD_UP = 20 * 60;
    /**
     * Ceiling of the value written to f_108589_, reached when ticks hits BUILD_UP.
     */
    private static final float MAX_STRENGTH = 0.7f;
    /**
     * After five seconds the blackness ramps up over a minute, then stops at a
     * fixed dimming — the player can still see to fight and to swim up.
     */
    private static final int DARKEN_FROM = 20 * 5;
    /**
     * 100 + 1200 = 1300 ticks, where the dimming reaches full strength.
     */
    private static final int DARKEN_TO = DARKEN_FROM + BUILD_UP;
    /**
     * Used as the darkness at full strength, giving an overlay alpha of round(0.5 * 255) = 128.
     */
    private static final float LEAST_BRIGHTNESS = 0.5f;
    /** After the effect ends, the blackness fades out over this long. */
    private static final long FADE_OUT = 50_000_000L; // 50 ms, in nanos

    /** How long the effect has built up. */
    private static int ticks;
    /** Time with the effect out of water, driving the dimming. */
    private static int elapsed;
    /** The blackness (0-1) the screen was showing, captured when the effect ends. */
    private static float endedAt;
    /** When the effect ended, for the fade-out's timing. */
    private static long endedTime;

    private CerebralHypoxiaView() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !AbyssalEffects.CEREBRAL_HYPOXIA.isPresent()
                || !player.m_21023_(AbyssalEffects.CEREBRAL_HYPOXIA.get())) {
            // Captures the fade's start only on the first tick after losing the effect, since
            // elapsed is zero from then on; a loss within the first five seconds captures zero, so
            // no fade is drawn.
            if (elapsed > 0) {
                endedAt = darkness();
                endedTime = System.nanoTime();
            }
            // Both counters restart, so regaining the effect builds up from nothing.
            ticks = 0;
            elapsed = 0;
            return;
        }
        // Under water the build-up pauses.
        if (!player.m_204029_(FluidTags.f_13131_)) {
            // Both counts are frozen under water and capped, so they stop growing once full.
            ticks = Math.min(BUILD_UP, ticks + 1);
            elapsed = Math.min(DARKEN_TO, elapsed + 1);
        }
        // Never lowers a stronger value set elsewhere.
        player.f_108589_ = Math.max(player.f_108589_, MAX_STRENGTH * ticks / BUILD_UP);
    }

    /** The screen's blackness (0-1) for the current time under the effect. */
    private static float darkness() {
        // No darkness during the first 100 ticks.
        if (elapsed <= DARKEN_FROM) {
            return 0f;
        }
        // At elapsed 700: (700 - 100) / 1200 = 0.5, so the darkness is 0.25 and the alpha is 64.
        float dimness = Math.min(1f, (float) (elapsed - DARKEN_FROM) / (DARKEN_TO - DARKEN_FROM));
        return LEAST_BRIGHTNESS * dimness;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        float darkness = darkness();
        // Fades only once the effect is gone and a non-zero darkness was captured; regaining the
        // effect makes elapsed non-zero, which skips this branch.
        if (elapsed == 0 && endedAt > 0) {
            // The effect is gone; fade out the blackness.
            float fade = 1f - (System.nanoTime() - endedTime) / (float) FADE_OUT;
            if (fade <= 0f) {
                // Clearing the captured value stops later frames from entering the fade branch.
                endedAt = 0f;
            } else {
                darkness = endedAt * fade;
            }
        }
        int alpha = Math.round(darkness * 255f);
        if (alpha <= 0) {
            return;
        }
        GuiGraphics gui = event.getGuiGraphics();
        // Black with the computed alpha in the top byte, stretched over the whole GUI-scaled
        // window.
        gui.m_280509_(0, 0, event.getWindow().getGuiScaledWidth(), event.getWindow().getGuiScaledHeight(),
                alpha << 24);
    }
}
