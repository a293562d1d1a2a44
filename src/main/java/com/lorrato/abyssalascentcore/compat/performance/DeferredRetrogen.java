/*
 * Postpones Reliable Replacer's chunk retrogen. defer either skips dimensions its rules leave out
 * or queues the chunk, and the end-of-tick handler later drains the queue by calling
 * RetrogenHandler.processChunk through a cached method handle. The rules are read once, on first
 * use, from the reliable_replacer folder in the config directory. Each server tick sets now, which
 * stamps queued chunks so their wait can be bounded; stopping the server clears the queue and
 * resets now. If the handler cannot be reached, unavailable stops deferral, and defer then returns
 * false so retrogen runs in place again.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorrato.abyssalascentcore.depth.stack.StackRemap;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Moves Reliable Replacer's retrogen for a chunk out of the chunk event and
 * into the end of the server tick, run within a per-tick time budget and only
 * in dimensions its rules cover.
 *
 * <p>A queued chunk runs once the chunk source lists it as loaded; a chunk that
 * is replaced is dropped, and one that is not listed within the patience bound
 * is dropped rather than kept in the queue.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class DeferredRetrogen {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Drain time per tick is 2 ms normally and 6 ms once more than 64 chunks are queued, so a
     * backlog shrinks faster.
     */
    private static final long BUDGET_NANOS = 2_000_000L;
    private static final int BACKLOG = 64;
    private static final long BACKLOG_BUDGET_NANOS = 6_000_000L;
    private static final int PATIENCE_TICKS = 40;
    private static final ConcurrentLinkedQueue<Pending> QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * True only on a thread while it drains the queue, so a defer reached from that drain returns
     * false and runs at once instead of queuing the chunk again.
     */
    private static final ThreadLocal<Boolean> DRAINING = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private static volatile int now;

    private static MethodHandle process;
    private static volatile boolean unavailable;

    private DeferredRetrogen() {
    }

    /**
     * Whether Reliable Replacer's retrogen runs in a dimension, per its own
     * rule files; read once.
     */
    private static final Supplier<Ruled> RULED = Suppliers.memoize(Ruled::read);

    /**
     * Returns true when the caller should skip the retrogen now: the chunk was
     * queued, or the rules do not cover its dimension.
     */
    public static boolean defer(LevelChunk chunk) {
        if (DRAINING.get() || unavailable) {
            return false;
        }
        // Only chunks whose m_62953_ is a ServerLevel are queued; this is what lets status cast to
        // ServerLevel later.
        if (!(chunk.m_62953_() instanceof ServerLevel level)) {
            return false;
        }
        // Returning true for an uncovered dimension skips the retrogen there entirely, not just
        // delays it.
        if (!RULED.get().covers(level.m_46472_().m_135782_())) {
            return true;
        }
        QUEUE.add(new Pending(chunk, now));
        return true;
    }

    private record Pending(LevelChunk chunk, int queuedAt) {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        now = event.getServer().m_129921_();
        if (QUEUE.isEmpty()) {
            return;
        }
        long budget = QUEUE.size() > BACKLOG ? BACKLOG_BUDGET_NANOS : BUDGET_NANOS;
        long start = System.nanoTime();
        // Only the entries present at the start are visited, so WAIT entries re-added at the tail
        // are not seen again this tick.
        int turns = QUEUE.size();
        DRAINING.set(true);
        try {
            for (int i = 0; i < turns && !unavailable; i++) {
                Pending pending = QUEUE.poll();
                if (pending == null) {
                    break;
                }
                switch (status(pending.chunk())) {
                    case READY -> process(pending.chunk());
                    case WAIT -> {
                        // An entry that has waited 40 ticks or more is dropped. One queued at tick
                        // 100 and still unlisted at tick 140 gives 140 - 100 = 40, which fails the
                        // < 40 test.
                        if (now - pending.queuedAt() < PATIENCE_TICKS) {
                            QUEUE.add(pending);
                        }
                    }
                    case GONE -> { }
                }
                // Time is checked after each entry, so at least one entry is handled per tick even
                // if it alone exceeds the budget. Entries not reached stay queued.
                if (System.nanoTime() - start >= budget) {
                    break;
                }
            }
        } finally {
            // finally clears the flag even if status or process throws, so later defer calls on
            // this thread queue again.
            DRAINING.set(false);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        QUEUE.clear();
        now = 0;
    }

    private enum Standing {
        READY,
        WAIT,
        GONE
    }

    private static Standing status(LevelChunk chunk) {
        ServerLevel level = (ServerLevel) chunk.m_62953_();
        LevelChunk listed = level.m_7726_().m_7131_(
                chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
        // The comparison is by identity. A different chunk object at the same coordinates means
        // the queued one was replaced (GONE). No listed chunk means it may still be listed later
        // (WAIT).
        if (listed == chunk) {
            return Standing.READY;
        }
        return listed == null ? Standing.WAIT : Standing.GONE;
    }

    private static void process(LevelChunk chunk) {
        try {
            if (process == null) {
                Class<?> handler = Class.forName(
                        "com.evandev.reliable_replacer.systems.RetrogenHandler");
                process = MethodHandles.publicLookup().findStatic(handler, "processChunk",
                        MethodType.methodType(void.class, LevelChunk.class));
            }
            process.invoke(chunk);
        } catch (ReflectiveOperationException | LinkageError e) {
            // A lookup or linkage failure means the handler cannot be reached at all, so deferral
            // is switched off; the chunk in hand is not retried here.
            unavailable = true;
            LOGGER.warn("Could not run Reliable Replacer's retrogen later; running it as normal", e);
        } catch (Throwable t) {
            // Anything the handler itself throws is logged for that chunk, and the drain moves on.
            LOGGER.error("Reliable Replacer's retrogen failed for chunk {}", chunk.m_7697_(), t);
        }
    }

    /**
     * Reliable Replacer's own rule files decide whether its retrogen runs in a
     * dimension. A rule without a dimension list, and anything that cannot be
     * read, fails open to "runs everywhere".
     */
    private record Ruled(boolean all, Set<ResourceLocation> dimensions) {

        boolean covers(ResourceLocation dimension) {
            return all || dimensions.contains(dimension);
        }

        static Ruled read() {
            Path dir = FMLPaths.CONFIGDIR.get().resolve("reliable_replacer");
            Set<ResourceLocation> dimensions = new HashSet<>();
            try (Stream<Path> files = Files.list(dir)) {
                // Only .json files are read. A file that is not a JSON object, or has no "inputs"
                // key, is not a rule and is skipped.
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json"))::iterator) {
                    JsonElement json = JsonParser.parseString(Files.readString(file));
                    if (!json.isJsonObject() || !json.getAsJsonObject().has("inputs")) {
                        continue;
                    }
                    JsonElement listed = json.getAsJsonObject().get("dimensions");
                    // A single rule with no usable dimension list makes the retrogen run
                    // everywhere, whatever other files say, so the scan stops there.
                    if (listed == null || !listed.isJsonArray() || listed.getAsJsonArray().isEmpty()) {
                        return new Ruled(true, Set.of());
                    }
                    for (JsonElement dimension : listed.getAsJsonArray()) {
                        // If m_135820_ gives null for any entry, the list cannot be used, and the
                        // result falls back to everywhere.
                        ResourceLocation id = ResourceLocation.m_135820_(dimension.getAsString());
                        if (id == null) {
                            return new Ruled(true, Set.of());
                        }
                        dimensions.add(id);
                        // Each id is stored both as written and as StackRemap.mapped returns it,
                        // so a level under either id counts as covered.
                        dimensions.add(StackRemap.mapped(id));
                    }
                }
            } catch (NoSuchFileException e) {
                LOGGER.info("Reliable Replacer's rules folder was not found; its retrogen runs everywhere");
                return new Ruled(true, Set.of());
            } catch (Exception e) {
                LOGGER.warn("Could not read Reliable Replacer's rules; its retrogen runs everywhere", e);
                return new Ruled(true, Set.of());
            }
            LOGGER.info("Reliable Replacer's retrogen only runs where its rules are: {}", dimensions);
            return new Ruled(false, dimensions);
        }
    }
}
