/*
 * Tries mob types one at a time, driven by the end phase of each server tick: a type id is taken
 * from QUEUE, a ParallelTrial runs for it for perType ticks, and a Result is stored. start gathers
 * the types that have loaded mobs, most common first, and stop cancels the trial in progress and
 * empties the queue. Each outcome is logged, and the non-ok ones, the progress lines and the final
 * summary are also sent to the player who started it. All state is static, so there is one sweep
 * at a time, and start stops any earlier sweep first.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Tries mob types one at a time on the workers and logs which worked, so a large roster
 * does not have to be checked by hand. Only types with loaded mobs are tried.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ParallelSweep {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String LINE = "message.abyssalascentcore.parallel_line";

    private static final List<ResourceLocation> QUEUE = new ArrayList<>();
    private static final List<Result> RESULTS = new ArrayList<>();

    private static MinecraftServer server;
    private static UUID starter;
    private static int total;
    private static int perType;
    private static int maxAtOnce;
    private static int ticksLeft;
    private static ResourceLocation current;
    private static boolean running;

    private ParallelSweep() { }

    public static boolean running() {
        return running;
    }

    /** Begins the sweep; the result is the number of types queued. */
    public static int start(MinecraftServer minecraft, UUID by, int seconds, int max, boolean moddedOnly) {
        // Stopping first also empties QUEUE, so ids from an earlier sweep never mix into this one.
        stop();
        for (ResourceLocation id : loadedMobTypes(minecraft, moddedOnly)) {
            QUEUE.add(id);
        }
        server = minecraft;
        starter = by;
        // Seconds to ticks at 20 per second: 30 gives 600, and 0 or a negative value becomes 20.
        perType = Math.max(1, seconds) * 20;
        maxAtOnce = max;
        total = QUEUE.size();
        RESULTS.clear();
        // With no loaded types the sweep never runs, nothing is said, and 0 is returned.
        running = total > 0;
        if (running) {
            say("sweep of " + total + " mob types, " + seconds
                    + " s each (up to " + max + " at a time); results follow in the log as "
                    + "[parallel-sweep] lines");
        }
        return total;
    }

    public static void stop() {
        if (running && current != null) {
            ParallelTrial.stop();
        }
        QUEUE.clear();
        current = null;
        running = false;
    }

    public static String status() {
        if (!running) {
            return RESULTS.isEmpty() ? "no sweep run" : "last sweep: " + RESULTS.size() + " types tried (see the log)";
        }
        return "sweeping: " + RESULTS.size() + " of " + total + " done"
                + (current == null ? "" : ", now " + current + " (" + (ticksLeft / 20) + " s left)");
    }

    private static List<ResourceLocation> loadedMobTypes(MinecraftServer minecraft, boolean moddedOnly) {
        Map<ResourceLocation, Integer> counts = new HashMap<>();
        for (ServerLevel level : minecraft.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // Only mobs count, and those for which m_20160_ or m_20159_ is true are skipped.
                if (!(entity instanceof Mob) || entity.m_20160_() || entity.m_20159_()) {
                    continue;
                }
                ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
                // Modded-only drops ids in the minecraft namespace.
                if (moddedOnly && "minecraft".equals(id.m_135827_())) {
                    continue;
                }
                counts.merge(id, 1, Integer::sum);
            }
        }
        List<ResourceLocation> types = new ArrayList<>(counts.keySet());
        // The most common types first.
        types.sort((a, b) -> Integer.compare(counts.get(b), counts.get(a)));
        return types;
    }

    /**
     * Checked again just before each trial, since mobs seen when the queue was built may have
     * unloaded; uses the same filter as loadedMobTypes except the namespace check.
     */
    private static boolean loaded(ResourceLocation id) {
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof Mob && !entity.m_20160_() && !entity.m_20159_()
                        && id.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !running) {
            return;
        }
        if (current != null) {
            // Decremented before the checks, so the tick right after start already counts.
            ticksLeft--;
            if (!ParallelTrial.active()) {
                // The trial ended on its own: count the type as failed.
                finish("failed");
                startNext();
                return;
            }
            if (ticksLeft > 0) {
                return;
            }
            // Any failure means failed; otherwise no worker ticks means not tested, and anything
            // else is ok. Example: 0 failures and 1200 ticks gives ok.
            finish(ParallelTrial.failures() > 0 ? "failed"
                    : ParallelTrial.ticks() == 0 ? "not tested" : "ok");
        }
        startNext();
    }

    private static void finish(String outcome) {
        ResourceLocation id = current;
        Result result = new Result(id, outcome, ParallelTrial.ticks(),
                ParallelTrial.failures(), ParallelTrial.lastFailure());
        // Read the trial's findings before stopping it.
        ParallelTrial.stop();
        current = null;
        RESULTS.add(result);
        report(result);
    }

    private static void startNext() {
        while (!QUEUE.isEmpty()) {
            // Taken from the front, so types are tried most common first.
            ResourceLocation id = QUEUE.remove(0);
            if (!loaded(id)) {
                // Recorded without a trial, and the loop goes on within the same tick, so several
                // gone types can be skipped at once.
                RESULTS.add(new Result(id, "not tested", 0, 0, "none loaded any more"));
                report(RESULTS.get(RESULTS.size() - 1));
                continue;
            }
            current = id;
            ticksLeft = perType;
            ParallelTrial.start(server, starter, id, maxAtOnce);
            // RESULTS holds finished types, so the one starting now is number size + 1.
            say("now trying " + id + " (" + (RESULTS.size() + 1) + " of " + total + ")");
            return;
        }
        // Reached once the queue is empty; current is already null here, so stop has nothing to
        // cancel.
        summary();
        running = false;
    }

    private static void report(Result result) {
        String line = result.type + " " + result.outcome.toUpperCase() + ": " + result.ticks
                + " ticks on workers, " + result.failures + " failures"
                + (result.detail.isEmpty() ? "" : ", " + result.detail);
        LOGGER.info("[parallel-sweep] {}", line);
        // Every result goes to the log, but only failed and not tested ones are sent to the
        // player.
        if (!result.outcome.equals("ok")) {
            tell(line);
        }
    }

    private static void summary() {
        LOGGER.info("[parallel-sweep] done: {} types", RESULTS.size());
        // Groups are listed failed first, then not tested, then ok, each even when empty.
        for (String outcome : new String[]{"failed", "not tested", "ok"}) {
            List<String> names = new ArrayList<>();
            for (Result result : RESULTS) {
                if (result.outcome.equals(outcome)) {
                    names.add(result.type.toString());
                }
            }
            LOGGER.info("[parallel-sweep] {} ({}): {}", outcome.toUpperCase(), names.size(),
                    String.join(", ", names));
            tell(outcome.toUpperCase() + " (" + names.size() + "): " + String.join(", ", names));
        }
    }

    private static void say(String text) {
        LOGGER.info("[parallel-sweep] {}", text);
        tell(text);
    }

    private static void tell(String text) {
        // A player who has left gets nothing, and the log still holds the line.
        if (server != null && starter != null) {
            ServerPlayer player = server.m_6846_().m_11259_(starter);
            if (player != null) {
                player.m_213846_(Component.m_237110_(LINE, text));
            }
        }
    }

    /**
     * An empty detail is left out of the report line.
     */
    private record Result(ResourceLocation type, String outcome, long ticks, long failures, String detail) { }
}
