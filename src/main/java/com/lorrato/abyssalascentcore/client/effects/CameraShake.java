/*
 * Tilts the camera with a decaying wobble that other code starts through shake(), which writes a
 * peak angle and a length into shared static state. Each client tick's end counts the length down,
 * and every camera-angle computation adds sine offsets to pitch, yaw and roll, scaled by the
 * square of the fraction of the shake still left.
 */
package com.lorrato.abyssalascentcore.client.effects;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A short, decaying camera shake for heavy one-off moments, for anything that
 * must feel weighty without hurting the player.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class CameraShake {

    /**
     * Peak angle of the current shake, in degrees.
     */
    private static float degrees;
    /**
     * Ticks still left, counted down from total to zero.
     */
    private static int ticks;
    /**
     * Full length of the current shake, the denominator of every fraction below; zero until a
     * first shake starts.
     */
    private static int total;

    private CameraShake() {
    }

    /**
     * Shakes the camera for {@code ticks} ticks at up to {@code degrees}
     * degrees. A stronger shake replaces a weaker one still in progress; a
     * weaker one never interrupts a stronger still fading.
     */
    public static void shake(float degrees, int ticks) {
        // A non-positive length is ignored, so total never becomes zero or negative through this
        // method.
        if (ticks <= 0) {
            return;
        }
        // Strength still left, falling linearly: a 10° shake of 20 ticks with 10 left counts as
        // 5°, so a new 4° shake is ignored while a 6° one replaces it.
        float inProgress = total > 0 ? CameraShake.degrees * CameraShake.ticks / total : 0f;
        // An equal strength also replaces the old shake, restarting its length.
        if (!(degrees < inProgress)) {
            CameraShake.degrees = degrees;
            CameraShake.total = ticks;
            CameraShake.ticks = ticks;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Decremented only at END so the count drops once per tick; onCamera smooths between
        // decrements with the partial tick.
        if (event.phase == TickEvent.Phase.END && ticks > 0) {
            ticks--;
        }
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        if (ticks <= 0 || total <= 0 || Minecraft.m_91087_().m_91104_()) {
            return;
        }
        // With ticks 10, total 20 and partial tick 0.5, left is 0.475 and amount is about 0.226 of
        // degrees.
        float left = Math.max(0f, (ticks - (float) event.getPartialTick()) / total);
        // Easing out: the shake is strongest at its start.
        float amount = degrees * left * left;

        // A different frequency and phase per axis, so the three axes never
        // move in lockstep.
        var level = Minecraft.m_91087_().f_91073_;
        // Game time plus partial tick keeps the sines moving smoothly between ticks; without a
        // level only the partial tick drives them.
        double time = (level != null ? level.m_46467_() : 0L) + event.getPartialTick();
        event.setPitch(event.getPitch() + amount * (float) Math.sin(time * 2.7f));
        event.setYaw(event.getYaw() + amount * (float) Math.sin(time * 3.1f + 1.3f));
        // Roll gets 0.6 of the amount, so it tilts less than pitch and yaw.
        event.setRoll(event.getRoll() + amount * (float) Math.sin(time * 2.3f + 2.1f) * 0.6f);
    }
}
