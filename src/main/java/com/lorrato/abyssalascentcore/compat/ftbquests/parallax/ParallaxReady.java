/*
 * Layers are prepared one client tick at a time. Events watches for the chapter the quest book
 * opens on. prepare forgets earlier work and queues one job per layer. tick runs one queued job
 * per tick; prepareLayer builds the bake job on that thread, starts loading its levels on a
 * background executor, and files a Ready under the layer's cache name. take hands a Ready out at
 * most once and releases it when it no longer matches. forget clears everything on a new chapter
 * or on logging out.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackConfig;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Prepares a chapter's parallax layers ahead of the quest screen.
 *
 * <p>Each layer's bake job is set up on the client thread, one layer per client tick,
 * and its levels are then loaded on a background executor via {@link ParallaxLevels#load}.
 * {@link #take} hands a prepared layer over only if it was prepared for the same set,
 * position, scale, brightness and regions version; otherwise it is released.
 */
public final class ParallaxReady {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Keyed by the layer's cache name: preparing another chapter drops them all at once. */
    private static final Map<String, Ready> READY = new HashMap<>();
    /** Layer preparations waiting to run, one per client tick. */
    private static final ArrayDeque<Runnable> QUEUE = new ArrayDeque<>();

    /**
     * The chapter whose layers are queued or ready; null after forget.
     */
    private static String chapter;

    private ParallaxReady() {
    }

    /** Decide whether {@code chapterName} is worth preparing, and queue its layers. */
    public static void prepare(String chapterName) {
        // A repeat request for the same chapter is ignored while anything is still queued or
        // ready. Once all of it has been taken, the same chapter is prepared afresh.
        if (chapterName == null
                || (chapterName.equals(chapter) && (!READY.isEmpty() || !QUEUE.isEmpty()))) {
            return;
        }
        // Runs even if the chapter is then found untracked, so asking for another chapter always
        // drops the previous one's work.
        forget();
        ParallaxSets.SetSpec set = ParallaxSets.forChapter(chapterName);
        if (set == null) {
            return; // not a chapter this feature follows
        }
        Double lead = ParallaxWarm.hint(set);
        if (ParallaxBake.hasOwnRegions(chapterName) && lead == null) {
            return; // no known first column for a chapter with its own regions
        }
        chapter = chapterName;
        // With no hint, the first column falls back to 0; that is reached only for chapters
        // without their own regions.
        double x0 = lead == null ? 0.0 : lead;
        for (int i = 0; i < set.layers().size(); i++) {
            final int layerIndex = i;
            // One entry per layer, each capturing its own index, so layers are spread over
            // consecutive ticks.
            QUEUE.add(() -> prepareLayer(set, layerIndex, chapterName, x0));
        }
    }

    /** Run one queued preparation; called from {@link Events}. */
    public static void tick() {
        Runnable stint = QUEUE.poll();
        if (stint == null) {
            return;
        }
        try {
            // A layer that throws is logged and dropped; the remaining layers still run on later
            // ticks.
            stint.run();
        } catch (LinkageError | RuntimeException e) {
            // A preparation nobody asked for must not break the game.
            LOGGER.warn("Could not load a quest parallax layer ahead: {}", e.toString());
        }
    }

    private static void prepareLayer(ParallaxSets.SetSpec set, int layerIndex,
                                     String chapterName, double x0) {
        // The same name take later uses as the key.
        String cache = ParallaxBake.cacheName(set, layerIndex);
        ParallaxBake.Job job = ParallaxBake.prepare(set, layerIndex, chapterName, cache, x0,
                QuestStackConfig.blocksPerQuest(), QuestStackConfig.brightness());
        // Decided before the load is handed to the background executor.
        boolean compress = ParallaxCompress.supported();
        // The future is stored at once, whether or not loading has finished.
        CompletableFuture<ParallaxLevels> levels = CompletableFuture.supplyAsync(
                () -> ParallaxLevels.load(job, compress), Util.m_183991_());
        // Only logs: a failed future stays in READY, and release's thenAccept on it closes
        // nothing.
        levels.whenComplete((result, error) -> {
            if (error != null) {
                LOGGER.warn("Could not load a quest parallax layer ahead: {}",
                        error.toString());
            }
        });
        READY.put(cache, new Ready(job, levels, ParallaxRegions.version()));
    }

    /**
     * The prepared levels if, and only if, they were prepared for the same set,
     * first column (for chapters with their own regions), scale, brightness and
     * regions version. The entry is removed either way, and released when it
     * cannot be used.
     */
    static Ready take(ParallaxSets.SetSpec set, int layerIndex, String chapterName, double x0,
                      double blocksPerQuest, float brightness) {
        // Removed before any check, so a prepared entry is offered only once.
        Ready candidate = READY.remove(ParallaxBake.cacheName(set, layerIndex));
        if (candidate == null) {
            return null;
        }
        ParallaxBake.Job job = candidate.job();
        // The first column matters only for chapters with their own regions, within 1e-6; for
        // example, 12.0 against 12.0000004 still matches.
        boolean fieldOk = !ParallaxBake.hasOwnRegions(chapterName)
                || Math.abs(job.firstColumnX() - x0) < 1e-6;
        // The set is compared by reference; scale and brightness must match exactly.
        boolean usable = job.set() == set
                && fieldOk
                && job.blocksPerQuest() == blocksPerQuest
                && job.brightness() == brightness
                && candidate.regionsVersion() == ParallaxRegions.version();
        if (!usable) {
            release(candidate);
            return null;
        }
        return candidate;
    }

    /** Drop everything queued and free what is already loaded or loading. */
    public static void forget() {
        // Each entry is released before the map is cleared, so no loaded levels are dropped
        // without being closed.
        READY.values().forEach(ParallaxReady::release);
        READY.clear();
        QUEUE.clear();
        chapter = null;
    }

    private static void release(Ready ready) {
        // Closes the levels when loading finishes, or at once if it already has.
        ready.levels().thenAccept(ParallaxLevels::close);
    }

    /**
     * Starts preparing the chapter the quest book will open on, once per session,
     * runs the queue each client tick, and forgets everything on logging out.
     */
    @Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
    public static final class Events {
        /**
         * Reset on logging out so the next session looks for its opening chapter again.
         */
        private static boolean started;

        private Events() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase, and only when FTB Quests is loaded.
            if (event.phase != TickEvent.Phase.END || !ModList.get().isLoaded("ftbquests")) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            // look for the opening chapter once a second until one is found
            if (!started && minecraft.f_91074_ != null && minecraft.f_91074_.f_19797_ % 20 == 0) {
                // A null leaves started false, so the lookup is retried on the next matching tick.
                String opening = QuestStackView.openingChapter();
                if (opening != null) {
                    started = true;
                    prepare(opening);
                }
            }
            // Runs every END tick, so the queue drains one layer per tick whether or not the
            // lookup fired.
            tick();
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Both are reset so a later login starts from nothing, with no layers kept from this
            // session.
            started = false;
            forget();
        }
    }

    /**
     * A layer's prepared levels, with what it needs to prove it still matches the
     * field it is taken for.
     */
    record Ready(ParallaxBake.Job job, CompletableFuture<ParallaxLevels> levels,
                 int regionsVersion) {
    }
}
