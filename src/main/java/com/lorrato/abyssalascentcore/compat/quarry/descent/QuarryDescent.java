/*
 * Carries each quarry's job down through the dimensions stacked below its home, one working
 * dimension at a time, until nothing is left and the job is marked finished. Each look (update →
 * look → lookInner) finds the smasher serving the quarry, records or refreshes the job in the
 * server-wide QuarryJobs map, and hands deliveries, removal, proxies and dig-site loading to the
 * other quarry classes. The job object is shared state: fields such as working, owed, calculating,
 * removing, workingExhausted and finished are read and written here and by QuarryOffline and
 * QuarrySmashers. Changes to that map go through m_77762_ after each edit, and the loop only
 * advances while a player is near the quarry's column.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryBlocks;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariant;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;
import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Drives a quarry's work down through the stacked dimensions below its home: finds the
 * smasher at its dig site, tracks the job, and decides each look whether the quarry is
 * idle, working or checking.
 * Per-quarry continuity lives in {@link QuarryJobs}.
 */
public final class QuarryDescent {

    /**
     * Shared with the other classes in this package.
     */
    static final Logger LOGGER = LogUtils.getLogger();

    /** Ticks taken per mined block. */
    public static final int TICKS_PER_BLOCK = 50;


    /** How long, in ticks, a finished job stays finished before the quarry is looked at again. */
    static final int RESCAN_AFTER = 20 * 30;

    /** Delay in ticks before the first block is taken. */
    static final int FIRST_BLOCK_DELAY = 30;

    /** Quarries a debug wake is watching: key → remaining looks. See {@link #look}. */
    static final Map<QuarryKey, int[]> TRACED = new ConcurrentHashMap<>();

    /**
     * Package-private and empty; everything here is static.
     */
    QuarryDescent() {}

    /**
     * Starts or refreshes the job of the quarry at {@code quarry} when a smasher is found at
     * its dig site, and resumes any removal still owed.
     */
    public static void homeHasBlocks(ServerLevel home, BlockPos quarry, AABB box) {
        MinecraftServer server = home.m_7654_();
        QuarryJobs all = QuarryJobs.of(server);
        // Jobs are keyed by home dimension plus the quarry position, so the same position in two
        // dimensions gives two separate jobs.
        QuarryKey key = new QuarryKey(home.m_46472_(), quarry.m_7949_());
        QuarryJob job = all.map.get(key);
        if (job != null && !home.m_46472_().equals(job.working)) {
            // A job working anywhere but home is dropped and starts over at home.
            QuarrySmashers.remove(server, job);
            job = null;
        }
        // A quarry with no dig-site box still has a stray job cleared by the check above, but gets
        // no new one.
        if (box == null) {
            return;
        }

        // Without a smasher in reach, no job is created or refreshed.
        QuarrySmasherEntity stamper = homeSmasher(home, box, quarry);
        if (stamper == null) {
            return;
        }
        // The new job starts with working set to home, so it first does home's own removal;
        // leaveFinishedHome later moves it below.
        if (job == null) {
            job = new QuarryJob(home.m_46472_(), quarry.m_7949_());
            job.working = home.m_46472_();
            all.map.put(key, job);
            all.m_77762_();
        }
        // Record the dig site and which smasher variant drives the job.
        String variant = SmasherVariants.of(stamper).id();
        // m_77762_ is called only when the box or variant actually changed, which avoids flagging
        // the store on every call.
        if (!box.equals(job.box) || !variant.equals(job.variant)) {
            job.box = box;
            job.variant = variant;
            all.m_77762_();
        }
        job.lastCounted = server.m_129783_().m_46467_();
        // Same "work owed" test as in lookInner: any owed count, a calculation in progress or
        // blocks queued for removal.
        if (job.owed > 0 || job.calculating || !job.removing.isEmpty()) {
            // Work still owed: resume the removal.
            QuarryOffline.startRemoval(server, job, true);
        }
    }

    /**
     * Looks at the quarry and returns its state; a quarry that isn't working has its
     * smashers calmed.
     */
    public static State update(ServerLevel home, BlockPos quarryPos, QuarryBlockEntity quarry) {
        // Smashers are calmed for both IDLE and CHECKING, so only a WORKING quarry keeps proxies
        // and an active smasher.
        State state = look(home, quarryPos, quarry);
        if (state != State.WORKING) {
            calm(home, quarryPos);
        }
        return state;
    }

    /**
     * Steers an inactive smasher back over its quarry block with gravity off, and turns
     * gravity back on once it is there or its quarry is gone.
     */
    public static void homeIfFinished(QuarrySmasherEntity smasher) {
        // The quarry position must be in a loaded chunk and still hold a quarry block; otherwise
        // the else branch only restores gravity.
        BlockPos quarry = smasher.getQuarryPos();
        if (quarry != null && smasher.isInactive() && smasher.m_9236_() instanceof ServerLevel level
                && (level.m_46805_(quarry) && QuarryBlocks.isQuarry(level.m_8055_(quarry)))) {
            // Horizontal offset from the smasher to the centre of the quarry block's top face.
            double dx = quarry.m_123341_() + 0.5 - smasher.m_20185_();
            double dz = quarry.m_123343_() + 0.5 - smasher.m_20189_();
            double across = Math.sqrt(dx * dx + dz * dz);
            // Closer than 0.4 blocks horizontally counts as arrived.
            if (across > 0.4) {
                smasher.m_20242_(true);
                // Below 2 blocks above the quarry, the smasher first rises straight up at 0.4 per
                // tick and only then moves across, so it doesn't drag through the ground.
                boolean above = smasher.m_20186_() >= quarry.m_123342_() + 2.0;
                // Dividing by the distance makes the horizontal speed always 0.2: with dx=3 and
                // dz=4, across is 5, speed is 0.04 and the velocity is (0.12, 0, 0.16).
                double speed = above ? 0.2 / across : 0.0;
                smasher.m_20334_(dx * speed, above ? 0.0 : 0.4, dz * speed);
            } else if (smasher.m_20068_()) {
                smasher.m_20242_(false);
            }
        } else if (smasher.m_20068_() && smasher.isInactive()) {
            smasher.m_20242_(false);
        }
    }

    /** Puts a smasher that fell 8 or more blocks below the world's bottom back on its quarry block. */
    public static void rescueIfFallen(QuarrySmasherEntity smasher) {
        // A smasher not tied to any quarry is never moved.
        BlockPos quarry = smasher.getQuarryPos();
        if (quarry == null) {
            return;
        }
        // Fires when y is at most the bottom minus 8: with a bottom of -64, y = -72 is rescued and
        // y = -71.9 is not.
        if (smasher.m_9236_() instanceof ServerLevel level && !(smasher.m_20186_()
                > level.m_141937_() - 8) && level.m_46805_(quarry) && QuarryBlocks.isQuarry(level.m_8055_(quarry))) {
            QuarryLog.info("[quarry debug] the smasher of the quarry at {} had fallen to y={}: put back on its quarry block",
                    quarry, (int) smasher.m_20186_());
            // Gravity, velocity and position are reset together so the smasher lands still, one
            // block above the quarry block and centred on it.
            smasher.m_20242_(false);
            smasher.m_20256_(Vec3.f_82478_);
            smasher.m_6021_(quarry.m_123341_() + 0.5, quarry.m_123342_() + 1.0, quarry.m_123343_() + 0.5);
        }
    }

    /**
     * Does nothing for a quarry without a job; otherwise drops its proxies and resets its smasher
     * through QuarrySmashers.
     */
    static void calm(ServerLevel home, BlockPos quarryPos) {
        QuarryJob job = QuarryJobs.of(home.m_7654_())
                .map.get(new QuarryKey(home.m_46472_(), quarryPos.m_7949_()));
        if (job != null) {
            QuarrySmashers.discardProxies(home.m_7654_(), job);
            QuarrySmashers.resetSmasher(home.m_7654_(), job);
        }
    }

    /** Looks at the quarry, logging the result while a debug trace is active for it. */
    static State look(ServerLevel home, BlockPos quarryPos, QuarryBlockEntity quarry) {
        // The same key shape as the job map, so a trace matches the job for that quarry.
        QuarryKey traced = new QuarryKey(home.m_46472_(), quarryPos.m_7949_());
        // The int[] is a mutable countdown shared through the map; decrementing left[0] changes
        // the stored value without putting it back.
        int[] left = TRACED.get(traced);
        State result = lookInner(home, quarryPos, quarry, left != null);
        if (left != null) {
            QuarryLog.info("[quarry debug] woken quarry {} looked: {}", quarryPos, result);
            // With 3 looks left, three looks are logged and the third removes the entry; a value
            // of 0 or less still logs one look.
            if (--left[0] <= 0) {
                TRACED.remove(traced);
            }
        }
        return result;
    }

    /** Logs why a traced quarry decided what it did. */
    static void why(boolean traced, BlockPos quarryPos, String reason) {
        if (traced) {
            QuarryLog.info("[quarry debug] woken quarry {}: {}", quarryPos, reason);
        }
    }

    /**
     * Checks run in order: box and dimension below, finished cool-down, smasher, players nearby,
     * owed removal, exhausted dimension, loaded chunks, then something minable. Each early return
     * gives the state for that case.
     */
    static State lookInner(ServerLevel home, BlockPos quarryPos, QuarryBlockEntity quarry, boolean traced) {
        AABB box = quarry.getMiningBox();
        // A quarry at the bottom of the stack has no dimension to descend into and is always idle.
        if (box == null || below(home) == null) {
            why(traced, quarryPos, "no dig site box yet, or no dimension below");
            return State.IDLE;
        }

        MinecraftServer server = home.m_7654_();
        QuarryJobs all = QuarryJobs.of(server);
        QuarryKey key = new QuarryKey(home.m_46472_(), quarryPos.m_7949_());
        QuarryJob job = all.map.get(key);
        // A finished job is left alone for RESCAN_AFTER ticks (600, that is 30 seconds at 20 ticks
        // per second); after that it is dropped and a fresh job may start.
        if (job != null && job.finished) {
            if (home.m_46467_() - job.finishedAt < RESCAN_AFTER) {
                why(traced, quarryPos, "job still marked finished");
                return State.IDLE;
            }
            QuarrySmashers.remove(server, job);
            job = null;
        }

        // Looked for even after the finished job was dropped; if none is found, the quarry stays
        // without a job.
        QuarrySmasherEntity smasher = homeSmasher(home, box, quarryPos);
        if (smasher == null) {
            if (traced) {
                logNoSmasher(home, quarryPos, box);
            }
            if (job != null) {
                QuarrySmashers.remove(server, job);
            }
            return State.IDLE;
        }
        // The job is created, or its box and variant refreshed, before any delivery or removal
        // uses them.
        job = trackJob(all, key, home, quarryPos, box, smasher, job);
        // Drops are delivered on every look with a smasher, even when no player is near.
        QuarryDrops.deliverDrops(server, job);
        // With nobody near, proxies are discarded but the job and its counters are kept, and the
        // state comes from the smasher's own mode.
        if (!watched(server, job)) {
            why(traced, quarryPos, "no player watching (within simulation distance of its column)");
            QuarrySmashers.discardProxies(server, job);
            return awake(smasher);
        }
        // Updated only while watched, so lastCounted marks the last look with a player near.
        job.lastCounted = home.m_46467_();
        if (job.working == null) {
            // No working dimension yet: start at the one below home.
            job.working = firstBelow(server, home);
        }
        // Runs after working is filled in, so a job that just finished home's removal starts on
        // the dimension below this same look.
        leaveFinishedHome(all, server, job, home);

        if (job.owed > 0 || job.calculating || !job.removing.isEmpty()) {
            // Removal still owed: continue it.
            QuarryOffline.startRemoval(server, job, true);
            // Owed work with no calculation and nothing queued reports CHECKING; a running
            // calculation or queued blocks report WORKING.
            return !job.calculating && job.removing.isEmpty() ? State.CHECKING : State.WORKING;
        }
        // An exhausted dimension moves the job one step down; at the bottom, finish marks it
        // finished and the quarry goes idle.
        if (job.workingExhausted && !moveToNextDimension(server, job, home)) {
            return State.IDLE;
        }

        // Check the working dimension's dig site for anything minable.
        ServerLevel working = server.m_129880_(job.working);
        if (working == null) {
            return awake(smasher);
        }
        // The dig site is held and preloaded before the loaded check, so a first look may return
        // early while later looks find the chunks ready.
        QuarryDigSite.hold(working, box);
        QuarryDigSite.preload(server, working, box);
        if (!QuarryDigSite.loaded(working, box)) {
            why(traced, quarryPos, "working dimension chunks not loaded yet");
            return awake(smasher);
        }
        // The search starts one below the top of the working dimension's range, skips positions
        // that QuarryBlocked marks, and is filtered by the variant's allowed blocks.
        if (QuarryDigSite.highest(working, box, StackSpace.range(working)[1] - 1,
                QuarryBlocked.upperBlockedFor(server, job, job.working), null,
                SmasherVariants.of(smasher).allowed()) == null) {
            // Nothing to mine here: the dimension is passed over.
            why(traced, quarryPos, "nothing minable in " + String.valueOf(job.working.m_135782_()));
            QuarryLog.info("[quarry descent] nothing to mine in {} for the quarry at {}: passed over",
                    job.working.m_135782_(), quarryPos);
            // The flag is acted on at the next look, through moveToNextDimension, not now.
            job.workingExhausted = true;
            return awake(smasher);
        }
        // Reached only when the working dimension has something minable under the dig site.
        reachDimension(all, server, job, smasher, home, quarryPos);
        return State.WORKING;
    }

    /**
     * Debug only: lists every smasher in a much wider box (200 across, 400 vertically), so a
     * smasher outside homeSmasher's 64/200 search still shows up.
     */
    static void logNoSmasher(ServerLevel home, BlockPos quarryPos, AABB box) {
        StringBuilder near = new StringBuilder();
        // Each entry shows the first 8 characters of the entity UUID and the fields homeSmasher
        // filters on.
        for (QuarrySmasherEntity e : home.m_45976_(QuarrySmasherEntity.class,
                box.m_82377_(200.0, 400.0, 200.0))) {
            near.append(String.format("[%s mode=%d at %.1f,%.1f,%.1f removed=%s inactive=%s quarryPos=%s] ",
                    e.m_20148_().toString().substring(0, 8), ((QuarryMode) e).aacore$mode(),
                    e.m_20185_(), e.m_20186_(), e.m_20189_(),
                    e.m_213877_(), e.isInactive(), e.getQuarryPos()));
        }
        QuarryLog.info("[quarry debug] woken quarry {}: no smasher found in its dig site; box={} chunkLoaded={} smashers within 200 blocks: {}",
                quarryPos, box, home.m_46805_(quarryPos), near.length() == 0 ? "none" : near);
    }

    /**
     * Returns the job passed in, or a new one put in the map when it was null.
     */
    static QuarryJob trackJob(QuarryJobs all, QuarryKey key, ServerLevel home, BlockPos quarryPos,
            AABB box, QuarrySmasherEntity smasher, QuarryJob job) {
        if (job == null) {
            job = new QuarryJob(home.m_46472_(), quarryPos.m_7949_());
            job.lastCounted = home.m_46467_();
            all.map.put(key, job);
            all.m_77762_();
        }
        // The variant below is written on every call without flagging the store, unlike the box.
        if (job.box == null || !job.box.equals(box)) {
            job.box = box;
            all.m_77762_();
        }
        // Remember which smasher variant drives this job.
        job.variant = SmasherVariants.of(smasher).id();
        return job;
    }

    /** A job working at home with nothing owed moves on to the dimension below. */
    static void leaveFinishedHome(QuarryJobs all, MinecraftServer server, QuarryJob job, ServerLevel home) {
        // Applies only when home's own removal is fully done; layerUsedUp is reset so the new
        // dimension starts on a fresh layer.
        if (home.m_46472_().equals(job.working) && job.owed <= 0 && !job.calculating && job.removing.isEmpty()) {
            job.working = firstBelow(server, home);
            job.layerUsedUp = false;
            all.m_77762_();
        }
    }

    /**
     * Moves an exhausted job on to the next dimension down, or finishes it at the bottom.
     * Returns whether it moved on.
     */
    static boolean moveToNextDimension(MinecraftServer server, QuarryJob job, ServerLevel home) {
        // An unloaded working dimension has no way down, so the job finishes there.
        ServerLevel from = server.m_129880_(job.working);
        StackSpace.Across way = from == null ? null : below(from);
        // Cleared before either branch, so a finished job is not left flagged as exhausted.
        job.workingExhausted = false;
        if (way == null) {
            finish(server, job, home);
            return false;
        }
        // Only the dimension changes here; the dig site is checked at the next look.
        job.working = way.dimension();
        QuarryLog.info("[quarry descent] the quarry at {} moves on to {}", job.quarry, job.working.m_135782_());
        return true;
    }

    /**
     * Sets the smasher working at {@code job.working}. The first time a job gets there,
     * nearby players get the {@code quarry_reaches_dimension} quest event.
     */
    static void reachDimension(QuarryJobs all, MinecraftServer server, QuarryJob job, QuarrySmasherEntity smasher, ServerLevel home, BlockPos quarryPos) {
        ((QuarryMode) smasher).aacore$setMode(1);
        // Taking the smasher off the RETRACT set before ensure keeps it from being pulled back
        // while it works.
        QuarrySmashers.RETRACT.remove(smasher.m_20148_());
        QuarrySmashers.ensure(server, job);
        // The reached flag is set once per job, so the quest event fires once even as the job
        // moves through several dimensions.
        if (!job.reached) {
            job.reached = true;
            all.m_77762_();
            // Simulation distance in chunks times 16 blocks; it is compared squared with each
            // player's squared distance to the quarry's top-centre.
            double range = server.m_6846_().m_184213_() * 16.0;
            for (ServerPlayer player : home.m_6907_()) {
                if (!player.m_5833_() && player.m_20275_(quarryPos.m_123341_() + 0.5, quarryPos.m_123342_(),
                        quarryPos.m_123343_() + 0.5) <= range * range) {
                    QuestHooks.happened(player, "quarry_reaches_dimension");
                }
            }
        }
    }

    /**
     * When blocks changed in a dimension from home down to the working one, sends the job
     * back up to the first such dimension that has work for it. Returns true if it did.
     */
    static boolean reevaluate(MinecraftServer server, QuarryJob job) {
        // Without changed dimensions, a box or a working dimension, there is nothing to compare
        // against.
        if (job.changed.isEmpty() || job.box == null || job.working == null) {
            return false;
        }
        // Null when home isn't loaded, and then nothing is reevaluated.
        List<ResourceKey<Level>> order = dimensionsAbove(server, job);
        if (order == null) {
            return false;
        }
        // Home-first order means the highest changed dimension with work wins.
        for (ResourceKey<Level> dimension : order) {
            // remove both tests and consumes the mark, so a changed dimension without work is not
            // looked at again.
            if (!job.changed.remove(dimension)) {
                continue;
            }
            ServerLevel level = server.m_129880_(dimension);
            // An unloaded dig site counts as no work, and its change mark is already gone.
            if (level == null || !QuarryDigSite.loaded(level, job.box) || !hasWorkIn(server, job, dimension, level)) {
                continue;
            }
            // Once the job goes back up, marks for the other dimensions are dropped too; they lie
            // below its new working dimension and will be reached again on the way down.
            job.changed.clear();
            QuarryLog.info("[quarry descent] blocks changed in {}: the quarry at {} goes back up to it",
                    dimension.m_135782_(), job.quarry);
            // The change of dimension is made at once; the smasher work in goBackUpTo is deferred
            // with server.execute.
            goBackUpTo(server, job, dimension);
            return true;
        }
        return false;
    }

    /** Home first, then every dimension below it down to the working one (not included)—null when
     *  the home dimension itself is not loaded. */
    static List<ResourceKey<Level>> dimensionsAbove(MinecraftServer server, QuarryJob job) {
        // Walks down with below() from home, loading each level, and stops at the working
        // dimension or where the chain breaks.
        ServerLevel homeLevel = server.m_129880_(job.home);
        if (homeLevel == null) {
            return null;
        }
        List<ResourceKey<Level>> order = new ArrayList<>();
        order.add(job.home);
        StackSpace.Across way = below(homeLevel);
        // If the working dimension is never met, the list runs to the bottom of the stack or to
        // the first unloaded level.
        while (way != null && !way.dimension().equals(job.working)) {
            order.add(way.dimension());
            ServerLevel next = server.m_129880_(way.dimension());
            way = next == null ? null : below(next);
        }
        return order;
    }

    /** Whether the job's smasher variant finds anything to mine, or a liquid it targets, in the dimension. */
    static boolean hasWorkIn(MinecraftServer server, QuarryJob job, ResourceKey<Level> dimension, ServerLevel level) {
        // The variant is looked up from the id stored on the job, not from a live smasher.
        SmasherVariant chosen = SmasherVariants.byId(job.variant);
        Predicate<BlockState> liquid = chosen.targets();
        // Below home the whole height is searched, as in lookInner, with the blocked positions for
        // that dimension.
        if (!dimension.equals(job.home)) {
            return QuarryDigSite.highest(level, job.box, StackSpace.range(level)[1] - 1,
                    QuarryBlocked.upperBlockedFor(server, job, dimension), liquid, chosen.allowed()) != null;
        }
        // At home, a variant without its own block list asks the quarry block entity itself.
        if (chosen.allowed() != null) {
            return QuarryDigSite.highest(level, job.box, job.quarry.m_123342_() + 3, Set.of(), liquid, chosen.allowed()) != null;
        }
        // True when the quarry block entity itself finds a minable block, or when a targeted
        // liquid is found from the same height.
        return level.m_7702_(job.quarry) instanceof QuarryBlockEntity quarry
                && (quarry.findMinableBlock(level, job.quarry.m_123342_() + 3).isPresent()
                || liquid != null && QuarryDigSite.highest(level, job.box, job.quarry.m_123342_() + 3, Set.of(), liquid) != null);
    }

    /**
     * Both branches hand the smasher work to server.execute, so it runs as a later server task,
     * not in the middle of the current caller.
     */
    static void goBackUpTo(MinecraftServer server, QuarryJob job, ResourceKey<Level> dimension) {
        // Going back to home doesn't reset the job; it removes it, and the next look builds a new
        // one.
        if (dimension.equals(job.home)) {
            // Back at home: the job is removed and starts over there.
            server.execute(() -> QuarrySmashers.remove(server, job));
        } else {
            // Work that dimension again from a fresh layer.
            job.working = dimension;
            // Exhaustion, the removal queue and the layer flag are cleared so work restarts
            // cleanly in the returned-to dimension.
            job.workingExhausted = false;
            job.removing.clear();
            job.layerUsedUp = false;
            QuarryJobs.of(server).m_77762_();
            server.execute(() -> QuarrySmashers.ensure(server, job));
        }
    }

    /** State of a quarry whose smasher is around: working in mode 1, otherwise checking. */
    static State awake(QuarrySmasherEntity smasher) {
        // Mode 1 is the mode reachDimension sets for working; any other mode, including 0, reads
        // as CHECKING.
        return ((QuarryMode) smasher).aacore$mode() == 1 ? State.WORKING : State.CHECKING;
    }

    /** Nothing left below: the job is over. */
    static boolean finish(MinecraftServer server, QuarryJob job, ServerLevel home) {
        // Proxies and the smasher are reset before the job is marked, so nothing keeps working a
        // finished job.
        QuarrySmashers.discardProxies(server, job);
        QuarrySmashers.resetSmasher(server, job);
        // finishedAt uses home's game time, the same clock lookInner compares against
        // RESCAN_AFTER.
        job.finished = true;
        job.finishedAt = home.m_46467_();
        job.owed = 0;
        job.credit = 0;
        job.working = null;
        // Only empty stacks are dropped; items not yet delivered stay on the finished job.
        job.drops.removeIf(ItemStack::m_41619_);
        QuarryJobs.of(server).m_77762_();
        // Always false, so moveToNextDimension can return this result as "did not move on".
        return false;
    }

    /**
     * Null when home is the bottom of the stack.
     */
    static ResourceKey<Level> firstBelow(MinecraftServer server, ServerLevel home) {
        StackSpace.Across way = below(home);
        return way == null ? null : way.dimension();
    }

    /** The dimension directly below, or null at the bottom. */
    static StackSpace.Across below(Level level) {
        // Asks StackSpace what lies one block under the level's range start; a null result means
        // no dimension below.
        return StackSpace.across(level, StackSpace.range(level)[0] - 1);
    }

    /** The nearest smasher to the dig site that may work THIS quarry: below mode 2, not
     *  claimed by another quarry, and linked to this quarry or within 32 blocks of it. */
    static QuarrySmasherEntity homeSmasher(ServerLevel home, AABB box, BlockPos quarry) {
        // Candidates are ranked by distance to the dig-site centre, not to the quarry block.
        Vec3 center = box.m_82399_();
        QuarrySmasherEntity best = null;
        for (QuarrySmasherEntity e : home.m_45976_(QuarrySmasherEntity.class,
                box.m_82377_(64.0, 200.0, 64.0))) {
            // Removed smashers, mode 2 and above, and smashers that QuarryClaims holds for another
            // quarry are skipped.
            if (e.m_213877_() || ((QuarryMode) e).aacore$mode() >= 2
                    || QuarryClaims.occupiedByOther(home, e, quarry)) {
                continue;
            }
            BlockPos associated = e.getQuarryPos();
            boolean resident = associated != null && associated.equals(quarry);
            // 1024 is 32 squared: a smasher not linked to this quarry must be within 32 blocks of
            // the quarry block's centre. A linked one may be anywhere in the search box.
            if (!resident && e.m_20238_(Vec3.m_82512_(quarry)) > 1024.0) {
                continue;
            }
            // On equal distance the first one found is kept.
            if (best == null || e.m_20238_(center) < best.m_20238_(center)) {
                best = e;
            }
        }
        return best;
    }

    /** Whether a player in the home dimension is within simulation distance of THIS quarry's column. */
    static boolean watchedAtHome(MinecraftServer server, QuarryJob job) {
        ServerLevel home = server.m_129880_(job.home);
        if (home == null) {
            return false;
        }
        // Only horizontal distance counts, so a player at any height above or below the column
        // qualifies.
        double range = server.m_6846_().m_184213_() * 16.0;
        for (ServerPlayer player : home.m_6907_()) {
            double dx = player.m_20185_() - job.quarry.m_123341_() - 0.5;
            double dz = player.m_20189_() - job.quarry.m_123343_() - 0.5;
            // With a simulation distance of 10 chunks the range is 160 blocks, so a player 100
            // blocks east and 120 north (squared sum 24400, under 25600) counts.
            if (dx * dx + dz * dz <= range * range) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a player is within simulation distance of THIS quarry's column in its home
     * or any dimension below it down to the working one, at most 16 dimensions deep.
     */
    static boolean watched(MinecraftServer server, QuarryJob job) {
        // Horizontal distance to the same column is checked in each level from home down to the
        // working dimension.
        ServerLevel level = server.m_129880_(job.home);
        double range = server.m_6846_().m_184213_() * 16.0;
        double limit = range * range;
        double x = job.quarry.m_123341_() + 0.5;
        double z = job.quarry.m_123343_() + 0.5;
        // At most 16 levels are checked, so a deeper working dimension is looked for only through
        // its first 16.
        for (int depth = 0; level != null && depth < 16; depth++) {
            for (ServerPlayer player : level.m_6907_()) {
                double dx = player.m_20185_() - x;
                double dz = player.m_20189_() - z;
                if (dx * dx + dz * dz <= limit) {
                    return true;
                }
            }
            // With no working dimension yet, only home is checked.
            if (level.m_46472_().equals(job.working) || job.working == null) {
                break;
            }
            // An unloaded or missing level below ends the walk with false.
            StackSpace.Across way = below(level);
            level = way == null ? null : server.m_129880_(way.dimension());
        }
        return false;
    }

    /** What the quarry does this look. */
    public enum State { IDLE, WORKING, CHECKING }
}
