/*
 * Warms the quest book's parallax layers after each client resource reload, once the reload
 * barrier has been passed. If FTB Quests is loaded, it reloads the stack config and parallax sets
 * and builds a list of set and layer pairs. It then prepares one bake job per pair, one
 * game-executor step at a time, and starts each job's check on another executor. The returned
 * future completes after every check has finished. All failures are logged and swallowed, so the
 * reload itself never fails. Chapter origins live in one lazily loaded JSON object that hint and
 * remember share, and remember writes it back to positions.json.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackConfig;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.Util;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Unit;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Prepares the quest book's parallax layers after each client resource
 * reload, so their cached images are checked (and drawn where needed) before
 * the quest screen is opened.
 *
 * <p>Each chapter's origin (Minecraft X) is remembered in a small file, so a
 * later warm-up can prepare the chapter's layers at the right position.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class ParallaxWarm {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Gson GSON = new Gson();

    /** Remembered Minecraft-X origins, chapter id → first column's world X. */
    private static final Path POSITIONS = FMLPaths.GAMEDIR.get()
            .resolve("cache").resolve("abyssalascentcore").resolve("quest_parallax")
            .resolve("positions.json");

    /**
     * Filled once by positions() and never reset, so the file is read at most once per session;
     * remember updates this same object in place.
     */
    private static JsonObject positions;

    private ParallaxWarm() {
    }

    /**
     * Walks the layers one by one, hopping onto {@code game} between
     * prepares; each layer's check runs in the background, and the returned
     * future completes once all checks have finished.
     */
    private static CompletableFuture<Void> start(Executor game) {
        // Runs before the ftbquests check, so it happens on every reload even when everything else
        // is skipped.
        ParallaxSets.markStale();
        if (!ModList.get().isLoaded("ftbquests")) {
            return CompletableFuture.completedFuture(null);
        }
        try {
            // Loaded before the sets are reloaded and before next reads blocksPerQuest and
            // brightness for each job.
            QuestStackConfig.load();
            ParallaxSets.reload();
            // The whole list is built before any job is prepared. Its order is set order, then
            // layer index within each set.
            List<Item> pending = new ArrayList<>();
            for (ParallaxSets.SetSpec set : ParallaxSets.all()) {
                // chapters with their own regions and no remembered origin
                // are not drawn up front
                if (ParallaxBake.hasOwnRegions(set.chapter()) && hint(set) == null) continue;
                for (int index = 0; index < set.layers().size(); index++) {
                    pending.add(new Item(set, index));
                }
            }
            // next fills this list as it goes. allOf only reads it after next's chain has
            // finished, so it sees every check that was added.
            List<CompletableFuture<Void>> checks = new ArrayList<>();
            return next(pending, 0, checks, game)
                    .thenCompose(done -> CompletableFuture.allOf(
                            checks.toArray(new CompletableFuture[0])))
                    .exceptionally(error -> {
                        // Catches failures from the prepare chain or from any check, so the
                        // listener's future still completes normally.
                        LOGGER.warn("Could not get the quest parallax ready: {}", error.toString());
                        return null;
                    });
        } catch (LinkageError | RuntimeException e) {
            // best effort: only this preparation fails, never the reload
            LOGGER.warn("Could not get the quest parallax ready: {}", e.toString());
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Prepares the item at index and starts its check. It then submits an empty task to game and
     * carries on with index + 1 in that continuation, so each prepare is a separate game-executor
     * step rather than one long loop. For example, three items take three hops, and index 3
     * returns an already completed future, which ends the chain. An empty list completes at once.
     */
    private static CompletableFuture<Void> next(List<Item> items, int index,
                                                List<CompletableFuture<Void>> checks, Executor game) {
        if (index >= items.size()) return CompletableFuture.completedFuture(null);
        Item item = items.get(index);
        try {
            // With no remembered origin, 0.0 is passed as the position.
            Double hint = hint(item.set());
            ParallaxBake.Job job = ParallaxBake.prepare(
                    item.set(), item.layerIndex(), item.set().chapter(),
                    ParallaxBake.cacheName(item.set(), item.layerIndex()),
                    hint == null ? 0.0 : hint.doubleValue(),
                    QuestStackConfig.blocksPerQuest(), QuestStackConfig.brightness());
            // Read once per layer and captured, so the background check uses the value seen at
            // prepare time.
            boolean compress = ParallaxCompress.supported();
            // Runs on the executor from Util.m_183991_(). Its own exceptionally keeps one failed
            // layer from failing allOf for the others.
            CompletableFuture<Void> check = CompletableFuture
                    .runAsync(() -> check(job, compress), Util.m_183991_())
                    .exceptionally(error -> {
                        LOGGER.warn("Could not draw a quest parallax layer ahead of time: {}",
                                error.toString());
                        return null;
                    });
            checks.add(check);
        } catch (LinkageError | RuntimeException e) {
            // A failed prepare adds nothing to checks. The chain still moves on to the next item.
            LOGGER.warn("Could not draw a quest parallax layer ahead of time: {}", e.toString());
        }
        return CompletableFuture.runAsync(() -> {}, game)
                .thenCompose(done -> next(items, index + 1, checks, game));
    }

    /** The quick check of one layer; a full draw happens only when needed. */
    private static void check(ParallaxBake.Job job, boolean compress) {
        // When the cache is not current, the load result is closed straight away; only the load's
        // side effects are kept.
        if (!ParallaxLevels.current(job, compress)) ParallaxLevels.load(job, compress).close();
    }

    /** Remembers a chapter's origin; memory and file change only when the position moved. */
    static void remember(ParallaxSets.SetSpec set, String chapter, double firstColumnX) {
        // A stored value within 1e-6 counts as unchanged. With 12.0 stored, 12.0000001 writes
        // nothing, while 12.5 replaces the entry and rewrites the whole file. If the write fails,
        // memory keeps the new value but the file keeps the old one.
        var all = positions();
        boolean known = all.has(chapter)
                && Math.abs(all.get(chapter).getAsDouble() - firstColumnX) < 1e-6;
        if (!known) {
            all.addProperty(chapter, firstColumnX);
            try {
                Files.createDirectories(POSITIONS.getParent());
                Files.writeString(POSITIONS, GSON.toJson(all), StandardCharsets.UTF_8);
            } catch (IOException e) {
                LOGGER.warn("Could not save where the quest parallax sits: {}", e.toString());
            }
        }
    }

    /** Last origin recorded for the set's chapter, if any. */
    static Double hint(ParallaxSets.SetSpec set) {
        var all = positions();
        // Returns a boxed value, so null means no origin is recorded. start uses that to skip
        // chapters, and next falls back to 0.0.
        return all.has(set.chapter()) ? all.get(set.chapter()).getAsDouble() : null;
    }

    private static JsonObject positions() {
        if (positions != null) return positions;
        positions = new JsonObject();
        // A missing file leaves the empty object cached. A file that parses to null does the same.
        if (!Files.isRegularFile(POSITIONS)) return positions;
        try (Reader reader = Files.newBufferedReader(POSITIONS, StandardCharsets.UTF_8)) {
            var read = GSON.fromJson(reader, JsonObject.class);
            if (read != null) positions = read;
        } catch (RuntimeException | IOException e) {
            // On a read failure the empty object stays cached, and the next remember writes only
            // what that object holds.
            LOGGER.warn("Could not read where the quest parallax sits: {}", e.toString());
        }
        return positions;
    }

    private record Item(ParallaxSets.SetSpec set, int layerIndex) {
    }

    /** Starts the warm-up after each client resource reload. */
    @Mod.EventBusSubscriber(modid = "abyssalascentcore",
            bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Reloads {

        private Reloads() {
        }

        @SubscribeEvent
        public static void onRegister(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(new PreparableReloadListener() {
                @Override
                public CompletableFuture<Void> m_5540_(PreparationBarrier barrier,
                                                       ResourceManager resources,
                                                       ProfilerFiller preparationProfiler,
                                                       ProfilerFiller reloadProfiler,
                                                       Executor background,
                                                       Executor game) {
                    // Nothing is done in the preparation phase. After the barrier, start runs on
                    // the game executor, so the config load and set reload also happen there.
                    return barrier.m_6769_(Unit.INSTANCE)
                            .thenComposeAsync(unit -> ParallaxWarm.start(game), game);
                }
            });
        }
    }
}
