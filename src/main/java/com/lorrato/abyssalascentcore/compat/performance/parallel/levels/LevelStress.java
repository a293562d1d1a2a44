/*
 * Runs a timed stress test across levels. start resets the counters and then sets the volatile
 * flags. While the test runs, each level's tick calls onLevelTick, which on every EVERY-th tick of
 * that level picks a random other level that has a player and runs round against it. Every
 * operation in a round goes through attempt, which counts successes in DONE and failures in
 * FAILED. Test items are tracked in SPAWNED so they can be capped and discarded. At the END phase
 * of the first server tick past the deadline, onServerTick clears running, removes the items, and
 * sends the report to the log and to the command source that started the test.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel.levels;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Stress test for per-level ticking: while it runs, every {@value #EVERY}th tick of each level performs
 * cross-level operations on a random other level that has a player. Each operation is attempted and counted on its
 * own, the first failure of each kind is logged with its thread and stack, and a report is sent when the time is up.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class LevelStress {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** A level runs one round every {@value #EVERY} of its own ticks. */
    private static final int EVERY = 5;
    /** Cap on test items in play at once. */
    private static final int MAX_ITEMS = 400;
    /** Chunk offset of the blocking chunk load from the target player's chunk. */
    private static final int LOAD_DISTANCE = 30;

    /** Written when the test starts, read from the level and server tick threads; volatile for the hand-off. */
    private static volatile boolean running;
    /**
     * Spell mode as passed to start, forced to 0 when Iron's Spellbooks is not loaded. round casts
     * only when it is above 0, and castSpell asks for every spell only when it is above 1.
     */
    private static volatile int spells;
    /**
     * Deadline in System.nanoTime units, checked by onServerTick.
     */
    private static volatile long endNanos;
    /**
     * Receives the report lines; cleared once they are sent.
     */
    private static volatile CommandSourceStack source;

    /**
     * Every test item made by add, in any level. Its size is the cap check, and only the
     * end-of-test sweep removes entries.
     */
    private static final ConcurrentLinkedQueue<Entity> SPAWNED = new ConcurrentLinkedQueue<>();
    /**
     * Successes per operation name, plus one "spell <id>" entry for each spell id cast.
     */
    private static final Map<String, AtomicLong> DONE = new ConcurrentHashMap<>();
    /**
     * Failures keyed by operation name and exception class; the first increment of a key is what
     * triggers the logged stack.
     */
    private static final Map<String, AtomicLong> FAILED = new ConcurrentHashMap<>();
    /**
     * Names of the threads that passed the EVERY gate, gathered for the report.
     */
    private static final Set<String> THREADS = ConcurrentHashMap.newKeySet();
    /**
     * Rounds that found no other level with a player.
     */
    private static final AtomicLong SKIPPED = new AtomicLong();
    /**
     * Tick counts per level, keyed by the level's location string, for the every-EVERY-ticks gate.
     */
    private static final Map<String, AtomicLong> ROUND_COUNT = new ConcurrentHashMap<>();

    private LevelStress() {
    }

    /**
     * Starts the stress test, or returns false if one is already running.
     *
     * @param spellMode 0 for no spells, 1 for Iron's own spells except the dangerous ones, more for every enabled
     *                  spell; treated as 0 when Iron's Spellbooks isn't loaded
     */
    public static boolean start(CommandSourceStack from, int seconds, int spellMode) {
        // A second start while a test runs is refused without touching that run's counters.
        if (running) {
            return false;
        }
        DONE.clear();
        FAILED.clear();
        THREADS.clear();
        SKIPPED.set(0);
        LevelStats.reset();
        source = from;
        spells = ModList.get().isLoaded("irons_spellbooks") ? spellMode : 0;
        // The long literal makes the product long, so 3 seconds gives 3_000_000_000 ns without int
        // overflow.
        endNanos = System.nanoTime() + seconds * 1_000_000_000L;
        // Written last: this volatile write publishes source, spells and endNanos to tick threads,
        // which read running first.
        running = true;
        return true;
    }

    public static boolean running() {
        return running;
    }

    /** Called from the tick of {@code own}, on the thread that ticks it. */
    public static void onLevelTick(ServerLevel own) {
        if (!running) {
            return;
        }
        // A level goes ahead only when its own count is a multiple of EVERY, so with 5 it runs on
        // one tick in five, independently of other levels.
        if (ROUND_COUNT.computeIfAbsent(own.m_46472_().m_135782_().toString(), k -> new AtomicLong()).incrementAndGet() % EVERY != 0) {
            return;
        }
        // Added before the target check, so threads whose round is then skipped for lack of
        // players still appear in the report.
        THREADS.add(Thread.currentThread().getName());

        // Only levels that currently have a player are used as targets.
        List<ServerLevel> others = new ArrayList<>();
        // Candidates are rebuilt every round so the test follows players as they move between
        // levels.
        for (ServerLevel level : own.m_7654_().m_129785_()) {
            if (level != own && !level.m_6907_().isEmpty()) {
                others.add(level);
            }
        }
        if (others.isEmpty()) {
            SKIPPED.incrementAndGet();
            return;
        }
        // Uniform pick among the candidates. The chosen level's player may have left since the
        // check above, in which case the round is skipped.
        ServerLevel target = others.get(ThreadLocalRandom.current().nextInt(others.size()));
        ServerPlayer player;
        try {
            player = target.m_6907_().get(0);
        } catch (IndexOutOfBoundsException e) {
            SKIPPED.incrementAndGet();
            return;
        }
        BlockPos pos = player.m_20183_();

        round(own, target, pos);
    }

    /**
     * Runs the operations in a fixed order from own's thread against target. Each goes through
     * attempt separately, so a throw in one never stops the later ones.
     */
    private static void round(ServerLevel own, ServerLevel target, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // Rewrites the block under the player with its own state (flag 2: send to clients).
        attempt("read+rewrite block", () -> target.m_7731_(below, target.m_8055_(below), 2));
        attempt("block entity", () -> target.m_7702_(below));
        // Shifting right by 4 turns block coordinates into chunk coordinates. The shift is
        // arithmetic, so x = -17 gives chunk -2.
        attempt("loaded chunk", () -> target.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        // Offsets both chunk coordinates by LOAD_DISTANCE, e.g. a player in chunk (2, -3) asks for
        // chunk (32, 27).
        attempt("blocking chunk load", () -> target.m_6522_((pos.m_123341_() >> 4) + LOAD_DISTANCE, (pos.m_123343_() >> 4) + LOAD_DISTANCE, ChunkStatus.f_62314_, true));
        attempt("game event", () -> target.m_220400_(null, GameEvent.f_157792_, Vec3.m_82512_(below)));
        // The result of add is ignored, so at the item cap this still counts as done even though
        // nothing spawned.
        attempt("add entity", () -> add(target, Vec3.m_82512_(pos)));
        // send needs a player in own to place the item near.
        if (!own.m_6907_().isEmpty()) {
            attempt("changeDimension", () -> send(own, target, pos));
        }
        if (spells > 0) {
            attempt("irons spell", () -> castSpell(own));
        }
    }

    /** Casts a random spell from the first decoy player in {@code own}, if there is one. */
    private static void castSpell(ServerLevel own) {
        // Only the first decoy is used; the method returns after it whether or not a spell was
        // cast.
        for (ServerPlayer player : own.m_6907_()) {
            if (player.m_36316_().getName().startsWith("AA_Decoy")) {
                String id = LevelStressSpells.cast(own, player, spells > 1);
                if (id != null) {
                    // Counted per spell id, on top of the "irons spell" entry that attempt adds.
                    DONE.computeIfAbsent("spell " + id, k -> new AtomicLong()).incrementAndGet();
                }
                return;
            }
        }
    }

    /** Spawns a test item, or returns null when the test item cap is reached. */
    private static ItemEntity add(ServerLevel level, Vec3 where) {
        // The cap counts tracked items across all levels together.
        if (SPAWNED.size() >= MAX_ITEMS) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, where.f_82479_, where.f_82480_, where.f_82481_, new ItemStack(Items.f_42398_));
        // Nobody can pick it up; it is removed when the test ends.
        item.m_32010_(Short.MAX_VALUE);
        // Queued before the level call below, so the end-of-test sweep still covers it if that
        // call throws.
        SPAWNED.add(item);
        level.m_7967_(item);
        return item;
    }

    /** Spawns a test item above the first player in {@code own} and moves it to {@code target}, above {@code pos}. */
    private static void send(ServerLevel own, ServerLevel target, BlockPos pos) {
        // The item is made in own and counts towards MAX_ITEMS; at the cap nothing is sent.
        ItemEntity onUs = add(own, Vec3.m_82512_(own.m_6907_().get(0).m_20183_().m_6630_(2)));
        if (onUs != null) {
            Vec3 there = Vec3.m_82512_(pos.m_6630_(2));
            // The teleporter fixes the destination rather than searching: getPortalInfo returns
            // the point computed above with the entity's own rotations, and placeEntity hands back
            // whatever the default repositioning returns for false.
            Entity moved = onUs.changeDimension(target, new ITeleporter() {
                @Override
                public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld,
                        Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                    return new PortalInfo(there, Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
                }

                @Override
                public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
                        Function<Boolean, Entity> repositionEntity) {
                    return repositionEntity.apply(false);
                }
            });
            if (moved != null && moved != onUs) {
                SPAWNED.add(moved);
            }
        }
    }

    /**
     * Catches Throwable, so errors are counted as well as exceptions and the round carries on. A
     * success is counted only when op returns normally.
     */
    private static void attempt(String name, Runnable op) {
        try {
            op.run();
            DONE.computeIfAbsent(name, k -> new AtomicLong()).incrementAndGet();
        } catch (Throwable t) {
            // Keyed by operation and exception class, e.g. "add entity: IllegalStateException", so
            // each distinct exception of one operation is logged once.
            String key = name + ": " + t.getClass().getSimpleName();
            // computeIfAbsent followed by incrementAndGet is atomic per key, so exactly one thread
            // sees 1 and logs, even when several level threads fail at once.
            if (FAILED.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet() == 1) {
                // First occurrence of each failure kind only.
                LOGGER.warn("[levelstress] {} failed on {}", name, Thread.currentThread().getName(), t);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ends only at the END phase of the first server tick past the deadline.
        if (!running || event.phase != TickEvent.Phase.END || System.nanoTime() < endNanos) {
            return;
        }
        // Cleared first so level ticks stop starting rounds before the items are removed.
        running = false;
        event.getServer();

        int removed = 0;
        Entity entity;
        // Draining with poll makes the count equal to the tracked items and leaves the queue empty
        // for the next run.
        while ((entity = SPAWNED.poll()) != null) {
            entity.m_146870_();
            removed++;
        }

        List<String> report = new ArrayList<>();
        report.add("stress finished; " + removed + " test items removed; " + SKIPPED.get()
                + " rounds skipped (no other level had a player)");
        // Thread names are sorted for a stable line; DONE and FAILED below print in map order.
        report.add("threads that ran level ticks: " + String.join(", ", THREADS.stream().sorted().toList()));
        for (var entry : DONE.entrySet()) {
            report.add("  ok     " + entry.getValue().get() + " x " + entry.getKey());
        }
        if (FAILED.isEmpty()) {
            report.add("  no operation threw");
        }
        for (var entry : FAILED.entrySet()) {
            report.add("  FAILED " + entry.getValue().get() + " x " + entry.getKey() + " (first stack is in the log)");
        }
        // The lines built by LevelStats follow the operation counts.
        report.addAll(LevelStats.report());
        // Read once into a local so the null check and every send use the same value.
        CommandSourceStack source = LevelStress.source;
        for (String line : report) {
            LOGGER.info("[levelstress] {}", line);
            // Each line is logged as well, so the report is kept even when no source was given.
            if (source != null) {
                source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.parallel_line", line), false);
            }
        }
        LevelStress.source = null;
    }
}
