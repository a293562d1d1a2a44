/*
 * Listens for the end of each client render tick and logs any frame longer than the configured
 * threshold. Each line gives the garbage collection time and run count since the previous frame,
 * the chunks that arrived that frame and over the last ten, the loaded chunk and entity totals,
 * and optional Embeddium queue and upscaling notes. All state is static and updated on every
 * enabled frame with a level, including unreported ones, so each delta covers one frame. Output is
 * capped at five lines per second.
 */
package com.lorrato.abyssalascentcore.client.performance;

import com.lorrato.abyssalascentcore.client.config.RenderBudgetConfig;
import com.lorrato.abyssalascentcore.compat.purescale.PureScaleAdaptive;
import com.mojang.logging.LogUtils;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class HitchLogger {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int CHECK_EVERY_FRAMES = 120;
    private static final int RECENT_FRAMES = 10;
    private static final int MAX_LINES_PER_SECOND = 5;
    private static final long SECOND = 1_000_000_000L;

    /**
     * Evaluated once at class load; if ModList is null then, both flags stay false.
     */
    private static final boolean EMBEDDIUM = ModList.get() != null && ModList.get().isLoaded("embeddium");
    private static final boolean PURESCALE = ModList.get() != null && ModList.get().isLoaded("purescale");

    private static boolean enabled;
    /**
     * Counts every END render tick whether or not logging is on, and also picks the RECENT slot.
     */
    private static int frame;
    /**
     * Not updated while logging is off, so the first frame after re-enabling measures the whole
     * gap; gaps over 60 seconds are then dropped.
     */
    private static long lastFrame;
    /**
     * Totals as of the previous enabled frame with a level; starting at 0, the first delta covers
     * every collection since the JVM started.
     */
    private static long gcTime;
    private static long gcCount;
    private static int lastChunks;
    private static final int[] RECENT = new int[RECENT_FRAMES];
    private static long windowStart;
    private static int linesInWindow;

    private HitchLogger() {}

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Config is re-read on frame 0 and every 120th frame after, so a change takes effect
        // within 120 frames.
        if (frame++ % CHECK_EVERY_FRAMES == 0) {
            enabled = RenderBudgetConfig.hitchLog();
        }
        if (!enabled) {
            return;
        }

        long now = System.nanoTime();
        long length = now - lastFrame;
        lastFrame = now;

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            // Reset to 0, so the first frame with a level reports all of its loaded chunks as
            // arrived.
            lastChunks = 0;
            return;
        }

        // Chunks that arrived since the previous frame, kept for the last few frames.
        int chunks = level.m_7726_().m_8482_();
        // Clamped at 0 so unloads read as no arrivals rather than a negative count.
        int arrived = Math.max(0, chunks - lastChunks);
        lastChunks = chunks;
        // The slots hold stale values from any frames where the level was null, and recent() sums
        // all ten.
        RECENT[frame % RECENT_FRAMES] = arrived;

        long collected = collectionTime();
        long collections = collectionCount();
        // getCollectionTime is in milliseconds, so this difference is too.
        long gcMs = collected - gcTime;
        long gcRuns = collections - gcCount;
        gcTime = collected;
        gcCount = collections;

        // The GC totals above are updated before this check, so short frames still advance them; a
        // threshold of 50 ms compares against 50,000,000 ns.
        if (length < RenderBudgetConfig.hitchLogMs() * 1_000_000L || length > 60L * SECOND) {
            return;
        }
        // Frames spent behind an open screen are not reported.
        if (minecraft.f_91080_ != null) {
            return;
        }

        // A fixed one-second window begins at the first hitch after the previous window has
        // expired.
        if (now - windowStart > SECOND) {
            windowStart = now;
            linesInWindow = 0;
        }
        // The counter keeps rising while lines are skipped, which only keeps it at or above 5
        // until the window resets.
        if (linesInWindow++ >= MAX_LINES_PER_SECOND) {
            return;
        }

        // Each suffix is empty unless its mod is loaded, so EmbeddiumQueue is only called with
        // Embeddium present.
        LOGGER.info("[hitch] {} ms | gc {} ms x{} | chunks +{} (+{} in {} frames, {} loaded) | entities {}{}{}",
                length / 1_000_000L,
                gcMs,
                gcRuns,
                arrived,
                recent(),
                RECENT_FRAMES,
                chunks,
                level.m_104813_(),
                EMBEDDIUM ? EmbeddiumQueue.describe() : "",
                PURESCALE && PureScaleAdaptive.changedRecently(now)
                        ? " | upscaling quality changed" : "");
    }

    private static int recent() {
        int sum = 0;
        for (int arrived : RECENT) {
            sum += arrived;
        }
        return sum;
    }

    private static long collectionTime() {
        long total = 0L;
        for (GarbageCollectorMXBean bean : beans()) {
            // Math.max drops the -1 an MXBean returns when the value is unavailable.
            total += Math.max(0L, bean.getCollectionTime());
        }
        return total;
    }

    private static long collectionCount() {
        long total = 0L;
        for (GarbageCollectorMXBean bean : beans()) {
            total += Math.max(0L, bean.getCollectionCount());
        }
        return total;
    }

    private static List<GarbageCollectorMXBean> beans() {
        return ManagementFactory.getGarbageCollectorMXBeans();
    }
}
