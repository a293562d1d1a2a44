/*
 * Once per render frame, works out whether the local player has a beam source, which is either a
 * lit submarine or a shining flashlight. It measures how fast the view turns so it can aim
 * slightly ahead, and starts a new cast when one is due and the interval allows. With beam
 * lighting active, casts run as futures on WORKER. collect takes a finished cast on the render
 * thread, both at frame start and after the sky is drawn, then republishes. beam() exposes the
 * last beam taken, and stop clears all of this when there is no source.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.ShaderLog;
import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineFloodlights;
import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;

import java.util.concurrent.CompletableFuture;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * The local player's own beam — the held flashlight's or the lit submarine's floodlights. It is
 * cast a little ahead of the view, no more often than a set interval, and on a worker thread
 * while beam lighting is active; finished casts are collected on the render thread.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class FlashlightAim {

    private FlashlightAim() {}

    /**
     * The last beam taken from a cast; null until the first one and after stop or repeated
     * failures.
     */
    private static @Nullable FloodlightModel.Beam own;
    /** The cast in flight on the {@link #WORKER}; at most one at a time. */
    private static @Nullable CompletableFuture<FloodlightModel.Beam> pending;
    /** The level the pending cast was made for; a cast finished for another level is not taken. */
    private static java.lang.ref.WeakReference<net.minecraft.client.multiplayer.ClientLevel>
            castLevel = new java.lang.ref.WeakReference<>(null);
    /** Failed casts in a row after which the own beam is dropped. */
    private static final int MOST_FAILURES = 3;
    /**
     * Consecutive failed casts; a successful collect resets it to 0.
     */
    private static int failures;
    /**
     * castNanos and castTick record when the last cast started, in wall time and in game time.
     */
    private static long castNanos;
    private static long castTick = Long.MIN_VALUE;

    /** The single daemon thread that runs the beam casts. */
    private static final java.util.concurrent.ExecutorService WORKER =
            java.util.concurrent.Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "AA flashlight beam");
                thread.setDaemon(true);
                return thread;
            });

    /** Game ticks after which the beam is cast again even if nothing moved, and the least time
     *  between two casts. */
    private static final long IDLE_TICKS = 4;
    /**
     * 30 ms between cast starts allows at most about 33 casts a second.
     */
    private static final long MIN_INTERVAL_NANOS = 30_000_000L;

    /** How far ahead of the current turn the beam is cast, in seconds. */
    private static final double LEAD_SECONDS = 0.03;

    /** Smoothed turn rates, deg/s. */
    private static double yawRate;
    private static double pitchRate;
    private static float lastYaw;
    private static float lastPitch;
    /** Time of the last measured frame, 0 when there is none. */
    private static long lastFrameNanos;
    /** Frames longer than this, in seconds, reset the turn rates instead of feeding them. */
    private static final double LONGEST_FRAME = 0.25;
    private static final double RATE_SMOOTHING = 0.5;

    public static @Nullable FloodlightModel.Beam beam() { return own; }

    @SubscribeEvent
    public static void onRenderTick(net.minecraftforge.event.TickEvent.RenderTickEvent event) {
        // Only the START phase is used, so beam state is settled before the frame draws.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.START) return;

        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
        var level = minecraft.f_91073_;
        var player = minecraft.f_91074_;
        var submarine = player == null ? null : SubmarineFloodlights.litSubmarine(player);
        // Stops when there is no level, no player, or neither a lit submarine nor a shining
        // flashlight.
        if (level == null || player == null || submarine == null && !UnderwaterFlashlightItem.shining(player)) {
            stop();
            return;
        }

        float tick = event.renderTickTime;
        float yaw = player.m_5675_(tick), pitch = player.m_5686_(tick);
        long now = System.nanoTime();
        // Runs before the lead, since the lead reads the rates it updates.
        measureTurn(yaw, pitch, now);
        // Cast where the view will be by the time the beam is shown.
        float aheadYaw = (float) (yaw + yawRate * LEAD_SECONDS);
        float aheadPitch = Mth.m_14036_((float) (pitch + pitchRate * LEAD_SECONDS), -90f, 90f);
        Vec3 eye;
        Vec3 look;
        if (submarine != null) {
            // Element 0 is the beam origin and element 1 is the lamps' direction.
            Vec3[] lamps = SubmarineFloodlights.lampsAndAim(submarine, tick);
            eye = lamps[0];
            // The driver aims with the view; anyone else follows the lamps.
            look = submarine.m_146895_() == player
                    ? Vec3.m_82498_(aheadPitch, aheadYaw)
                    : lamps[1];
        } else {
            eye = player.m_20299_(tick);
            // Returns null when no lens position can be found for the held flashlight.
            Vec3[] held = FlashlightCone.lensAt(player, eye, aheadYaw, aheadPitch);
            if (held != null) {
                eye = held[0];
                look = held[1];
            } else {
                // No lens found: shine from the eye along the view.
                look = Vec3.m_82498_(aheadPitch, aheadYaw);
            }
        }
        // A cast made for another level is dropped.
        if (castLevel.get() != level) pending = null;
        // The abandoned future is not cancelled; it finishes on the worker and its result is never
        // taken.
        collect(level);
        // A cast is due when there is no beam, the beam belongs to another level, IDLE_TICKS game
        // ticks have passed, or the source moved.
        boolean due = own == null || own.lensLevel() != level
                || Math.abs(level.m_46467_() - castTick) >= IDLE_TICKS
                || SubmarineFloodlights.movedFrom(own, eye, look);
        // At most one cast is in flight. Example: a due cast 10 ms after the last start waits
        // until 30 ms have passed.
        if (pending == null && due && now - castNanos >= MIN_INTERVAL_NANOS) {
            castLevel = new java.lang.ref.WeakReference<>(level);
            castNanos = now;
            castTick = level.m_46467_();
            // When beam lighting is off, the supplier runs synchronously through get() and the
            // beam is taken at once.
            if (BeamLighting.active()) {
                pending = java.util.concurrent.CompletableFuture.supplyAsync(
                        submarine != null ? SubmarineFloodlights.submarineCast(level, submarine, eye, look)
                                : SubmarineFloodlights.flashlightCast(level, player, eye, look), WORKER);
            } else {
                // Without beam lighting the cast runs right here.
                own = submarine != null ? SubmarineFloodlights.submarineCast(level, submarine, eye, look).get()
                        : SubmarineFloodlights.flashlightCast(level, player, eye, look).get();
                SubmarineFloodlights.republish();
            }
        }
    }

    /** Collects a finished cast before the level is drawn. */
    @net.minecraftforge.eventbus.api.SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onRenderLevel(net.minecraftforge.client.event.RenderLevelStageEvent event) {
        // AFTER_SKY at HIGHEST priority, so a finished cast is taken before other listeners of
        // this stage run.
        if (event.getStage() != net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_SKY) return;
        var level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (level != null) collect(level);
    }

    /**
     * Takes a finished cast made for this level as the own beam. A failed cast keeps the old
     * beam until {@link #MOST_FAILURES} casts in a row have failed.
     */
    private static void collect(net.minecraft.client.multiplayer.ClientLevel level) {
        var done = pending;
        // A cast still running, or one made for another level, is left in place.
        if (done == null || !done.isDone() || level != castLevel.get()) return;
        pending = null;
        try {
            own = done.join();
            failures = 0;
        } catch (java.util.concurrent.CompletionException | java.util.concurrent.CancellationException e) {
            ShaderLog.info("flashlight cast", "the own beam's cast failed (cast again when next due): "
                    + e.getCause());
            // Failures 1 and 2 keep the old beam without republishing; the third drops it and
            // republishes.
            if (++failures < MOST_FAILURES) return;
            own = null;
        }
        SubmarineFloodlights.republish();
    }

    private static void measureTurn(float yaw, float pitch, long nanos) {
        double seconds = (nanos - lastFrameNanos) / 1e9;
        // The rates fall back to zero on the first frame, on a zero or negative step, and on
        // frames of 0.25 s or more, so a pause gives no lead.
        if (lastFrameNanos != 0L && seconds > 0 && seconds < LONGEST_FRAME) {
            yawRate = Mth.m_14139_(RATE_SMOOTHING, yawRate, Mth.m_14177_(yaw - lastYaw) / seconds);
            pitchRate = Mth.m_14139_(RATE_SMOOTHING, pitchRate, (pitch - lastPitch) / seconds);
        } else {
            yawRate = pitchRate = 0.0;
        }
        lastYaw = yaw;
        lastPitch = pitch;
        lastFrameNanos = nanos;
    }

    private static void stop() {
        // Turn measuring starts over and any pending cast is forgotten.
        lastFrameNanos = 0L;
        pending = null;
        castLevel = new java.lang.ref.WeakReference<>(null);
        // Republishes only when a beam existed, so frames without a source do not republish over
        // and over.
        if (own != null) {
            own = null;
            castTick = Long.MIN_VALUE;
            SubmarineFloodlights.republish();
        }
    }

}
