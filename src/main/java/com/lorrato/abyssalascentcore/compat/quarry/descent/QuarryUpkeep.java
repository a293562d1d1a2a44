/*
 * Drives the quarry jobs from the Forge server tick, acting only in the END phase. Queued
 * retractions and wakes are handled on every tick, while parked output and pending closed time are
 * handled every twentieth server tick. Every job in QuarryJobs.current is then walked: offline
 * removal is pumped, the chain line of an unfinished job is sent to nearby players, and once every
 * twentieth counted tick lookAtJob runs. lookAtJob drops a job whose quarry block is gone, then
 * passes a watched job to keepShown and an unwatched one to countUnwatched, which credits the
 * elapsed game time and carries the work on offline. The static ticks counter advances only while
 * jobs exist and also paces the debug logging.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryBlocks;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.util.UtcClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Quarry bookkeeping that runs on the server tick: retracting and waking smashers, delivering
 * drops, counting closed time, sending the chain to nearby players and looking at every job
 * once a second.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuarryUpkeep {

    /**
     * Counts only the ticks on which QuarryJobs.current held at least one job, not the server's
     * own ticks, so every modulo test on it (the once-a-second look, the 1200 and 12000 intervals,
     * the throttled debug lines) stands still while there are no jobs.
     */
    static int ticks;

    private QuarryUpkeep() {
    }

    /* -- Debug logging ---------------------------------------------------------------------- */

    /** One line per unfinished job per second, when quarry logging is on: the job's state, the
     *  top smasher and its mode, and where every player is. */
    static void debugState(MinecraftServer server, QuarryJob job, ServerLevel home, boolean shown) {
        // Returns before any lookup, so the entity and player scans below cost nothing while
        // logging is off.
        if (!QuarryLog.on()) {
            return;
        }
        // A job with no working dimension yet gets a null level, which makes the
        // workingChunksLoaded field log false.
        ServerLevel working = job.working == null ? null : server.m_129880_(job.working);
        Entity topEntity = home != null && job.topSmasher != null
                ? home.m_8791_(job.topSmasher) : null;
        // The mode is logged as "none" when no top entity is found and "?" when the entity found
        // is not a QuarrySmasherEntity.
        String mode = topEntity instanceof QuarrySmasherEntity q ? String.valueOf(((QuarryMode) q).aacore$mode())
                : topEntity == null ? "none" : "?";
        StringBuilder players = new StringBuilder();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            players.append(p.m_36316_().getName()).append('@')
                    .append(p.m_9236_().m_46472_().m_135782_().m_135815_())
                    .append(p.m_5833_() ? "(spec) " : " ");
        }
        QuarryLog.info("[quarry debug] quarry={} home={} homeChunkLoaded={} working={}"
                        + " workingChunksLoaded={} box={} topSmasher={} mode={} shown={}"
                        + " watchedAtHome={} owed={} calculating={} removing={} finished={}"
                        + " shifts={} players=[{}]",
                job.quarry, job.home.m_135782_(),
                home != null && home.m_46805_(job.quarry),
                job.working == null ? null : job.working.m_135782_(),
                working != null && job.box != null && QuarryDigSite.loaded(working, job.box),
                job.box != null, topEntity == null ? null : topEntity.m_20183_(), mode, shown,
                QuarryDescent.watchedAtHome(server, job), job.owed, job.calculating,
                job.removing.size(), job.finished, job.shifts.keySet().size(), players);
    }

    /** Why a chain could not be sent, logged only on every twentieth tick. */
    static void debugSync(String why, long quarry) {
        // Keyed to the shared ticks counter, so on one tick every reason is logged and on the next
        // nineteen none are; e.g. at ticks 40 all print and at 41 to 59 nothing does.
        if (ticks % 20 == 0) {
            QuarryLog.info("[quarry debug] chain not sent for {}: {}",
                    BlockPos.m_122022_(quarry), why);
        }
    }

    /** The per-tick sync packet: the top smasher's cable and its head's progress. */
    static void syncLine(MinecraftServer server, QuarryJob job) {
        if (job.working == null || job.topSmasher == null) {
            debugSync("working=" + job.working + " topSmasher=" + job.topSmasher,
                    job.quarry.m_121878_());
            return;
        }
        ServerLevel homeLevel = server.m_129880_(job.home);
        // The top smasher is always looked up in the home dimension, whichever dimension the job
        // is working in.
        if (homeLevel == null || !(homeLevel.m_8791_(job.topSmasher) instanceof QuarrySmasherEntity top)) {
            debugSync("top smasher entity not found in home dimension (unloaded?)",
                    job.quarry.m_121878_());
            return;
        }
        // Only an EXTENDED top smasher (mode 1) has a chain to send.
        if (((QuarryMode) top).aacore$mode() != 1) {
            debugSync("top smasher mode is " + ((QuarryMode) top).aacore$mode() + ", not EXTENDED",
                    job.quarry.m_121878_());
            return;
        }

        // Raises the quarry block entity's spinFor to 3 whenever it is lower, on every tick the
        // chain is sent; a larger value is left alone.
        if (homeLevel.m_7702_(job.quarry) instanceof QuarryBlockEntity spinning && spinning.spinFor < 3) {
            spinning.spinFor = 3;
        }
        Vec3 head = top.headPart.m_20182_();
        // Six floats, the smasher's position lifted by 0.25 and then the head's lifted by 0.75;
        // e.g. a smasher at y 64.0 and a head at y 20.0 give line[1] = 64.25 and line[4] = 20.75.
        float[] line = {
                (float) top.m_20185_(), (float) top.m_20186_() + 0.25F, (float) top.m_20189_(),
                (float) head.f_82479_, (float) head.f_82480_ + 0.75F, (float) head.f_82481_,
                };
        broadcast(server, job.home, job.quarry.m_121878_(), job.shifts, line,
                top.getHeadGroundProgress(1.0F), top);
    }

    /** Sends the chain to every player who is in the quarry's dimension or in one of the
     *  dimensions it has a shift for, and within the view distance (plus two chunks)
     *  horizontally of the top smasher. */
    static void broadcast(MinecraftServer server, ResourceKey<Level> homeKey, long quarry,
            Map<ResourceKey<Level>, Float> shiftsByDimension, float[] line, float ground,
            Entity top) {
        // The packet carries the shifts keyed by dimension id.
        Map<ResourceLocation, Float> shifts = new HashMap<>();
        for (Map.Entry<ResourceKey<Level>, Float> shift : shiftsByDimension.entrySet()) {
            shifts.put(shift.getKey().m_135782_(), shift.getValue());
        }
        // The range in blocks is (view distance + 2) chunks of 16; a view distance of 10 gives 192
        // blocks, compared squared against dx²+dz² so no square root is taken unless a line is
        // logged.
        double range = (server.m_6846_().m_11312_() + 2) * 16.0D;
        int sent = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ResourceKey<Level> where = player.m_9236_().m_46472_();
            if (!where.equals(homeKey) && !shiftsByDimension.containsKey(where)) {
                debugSync("player " + player.m_36316_().getName() + " is in "
                        + where.m_135782_() + ", not home or a dimension in shifts "
                        + shiftsByDimension.keySet(), quarry);
                continue;
            }
            // Only the horizontal distance counts, whichever dimension the player is in.
            double dx = player.m_20185_() - top.m_20185_();
            double dz = player.m_20189_() - top.m_20189_();
            // E.g. dx = 150 and dz = 150 give 45000, above 192² = 36864, so that player is
            // skipped.
            if (dx * dx + dz * dz > range * range) {
                debugSync("player " + player.m_36316_().getName() + " is "
                        + (int) Math.sqrt(dx * dx + dz * dz) + " blocks away horizontally,"
                        + " limit " + (int) range, quarry);
                continue;
            }
            // Each player gets the home dimension's id, the quarry's packed position, the line,
            // the ground progress, the shifts by dimension id and the top smasher's variant id.
            AbyssalNetwork.sendQuarryChain(player, homeKey.m_135782_(), quarry, line, ground,
                    shifts, SmasherVariants.of(top).id());
            sent++;
        }
        // The summary is throttled like debugSync, so a chain sent every tick is reported once a
        // second.
        if (sent > 0 && ticks % 20 == 0) {
            QuarryLog.info("[quarry debug] chain sent for {} to {} player(s): top=({},{},{})"
                            + " hammer=({},{},{}) ground={}",
                    BlockPos.m_122022_(quarry), sent,
                    line[0], line[1], line[2], line[3], line[4], line[5], ground);
        }
    }

    /* -- Tick wiring ------------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Every branch below tests for the END phase, so the START phase of each tick does
        // nothing.
        MinecraftServer server = event.getServer();
        // Smashers being drawn home.
        if (event.phase == TickEvent.Phase.END && !QuarrySmashers.RETRACT.isEmpty()) {
            QuarrySmashers.retract(server);
        }
        // Idle quarries being woken.
        if (event.phase == TickEvent.Phase.END && !QuarryWake.WAKING.isEmpty()) {
            QuarryWake.wakePending(server);
        }
        // Parked output, delivered every twentieth server tick.
        if (event.phase == TickEvent.Phase.END && QuarryJobs.current != null
                && !QuarryJobs.current.parked.isEmpty() && server.m_129921_() % 20 == 0) {
            QuarryDrops.deliverParked(server);
        }
        // Pending offline time, counted every twentieth server tick.
        if (event.phase == TickEvent.Phase.END && QuarryJobs.current != null
                && QuarryJobs.current.offlinePending && server.m_129921_() % 20 == 0) {
            // The clock re-sync is started before the closed time is counted on the same tick.
            UtcClock.syncAsync();
            QuarryClosedTime.countClosedTime(server);
        }
        if (event.phase == TickEvent.Phase.END && QuarryJobs.current != null
                && !QuarryJobs.current.map.isEmpty()) {
            // Read once, so every job looked at on this tick is measured against the same time.
            long now = server.m_129783_().m_46467_();
            // This is the only place ticks is advanced, so the look fires on every twentieth tick
            // that had jobs.
            boolean look = ++ticks % 20 == 0;
            // Re-sync the clock off the tick thread every 12000 ticks.
            if (ticks % 12000 == 0) {
                UtcClock.syncAsync();
            }
            // Mark the saved data dirty once every 1200 ticks rather than on every change.
            if (ticks % 1200 == 0) {
                QuarryJobs.current.m_77762_();
            }
            // Copied, since the jobs can change while they are walked.
            for (QuarryJob job : new ArrayList<>(QuarryJobs.current.map.values())) {
                // Pumped on every tick, not once a second, while blocks are queued for removal or
                // the layer is used up.
                if (!job.removing.isEmpty() || job.layerUsedUp) {
                    QuarryOffline.pump(server, job);
                }
                if (!job.finished && job.working != null) {
                    syncLine(server, job);
                }
                if (look) {
                    lookAtJob(server, job, now);
                }
            }
        }
    }

    /** One job, once a second. */
    static void lookAtJob(MinecraftServer server, QuarryJob job, long now) {
        // home may be null when the dimension isn't loaded; then the job is neither treated as
        // broken nor given its drops.
        ServerLevel home = server.m_129880_(job.home);
        boolean homeLoaded = home != null && home.m_46805_(job.quarry);
        // The quarry block is loaded but gone: the job goes with it.
        if (homeLoaded && !QuarryBlocks.isQuarry(home.m_8055_(job.quarry))) {
            // The smashers are told the quarry is broken before the job is removed, and the early
            // return skips drop delivery for the removed job.
            QuarrySmashers.quarryBroken(home, job.quarry);
            QuarrySmashers.remove(server, job);
            return;
        }
        if (homeLoaded) {
            // Drops go out only while the quarry's own chunk is loaded.
            QuarryDrops.deliverDrops(server, job);
        }
        if (!job.finished) {
            // The watch test is made once here and passed down, so the debug line, the ticket and
            // the keepShown/countUnwatched choice all agree.
            boolean shown = QuarryDescent.watched(server, job);
            debugState(server, job, home, shown);
            if (shown && home != null && !QuarryDescent.watchedAtHome(server, job)) {
                // Watched, but not at home: keep the quarry's own chunk loaded.
                home.m_7726_().m_8387_(QuarryDigSite.TICKET,
                        new ChunkPos(job.quarry), 2, new ChunkPos(job.quarry));
            }
            if (shown) {
                keepShown(server, job, home, now);
            } else {
                countUnwatched(server, job, home, now);
            }
        }
    }

    /** A watched job: no credit accrues, and the smashers below are made sure of while the
     *  home smasher is there and nothing else is pending. */
    static void keepShown(MinecraftServer server, QuarryJob job, ServerLevel home, long now) {
        // lastCounted moves to now on every look while watched, so countUnwatched never credits
        // watched time later.
        job.lastCounted = now;
        // Smashers below are ensured only when the job works away from home, owes nothing, is
        // neither calculating nor removing, has a box, and the home smasher is present.
        if (job.working != null && !job.working.equals(job.home) && job.owed <= 0
                && !job.calculating && job.removing.isEmpty()
                && job.box != null && QuarryDescent.homeSmasher(home, job.box, job.quarry) != null) {
            QuarrySmashers.ensure(server, job);
        }
    }

    /** Nobody is looking. Drop the proxies, credit the time since the last count, and carry the
     *  work on offline. */
    static void countUnwatched(MinecraftServer server, QuarryJob job, ServerLevel home, long now) {
        // The proxies are discarded before credit is added, on every look while nobody watches.
        QuarrySmashers.discardProxies(server, job);
        // Negative gaps become zero; e.g. lastCounted 5000 and now 4800 credit 0, not -200, and
        // then lastCounted becomes 4800.
        QuarryOffline.addCredit(job, Math.max(0L, now - job.lastCounted));
        job.lastCounted = now;
        if (job.working == null && home != null) {
            // A job without a working dimension gets the first one below home, chosen only when
            // home is loaded.
            job.working = QuarryDescent.firstBelow(server, home);
        }
        // Marked dirty on every once-a-second look while unwatched, besides the 1200-tick mark in
        // onServerTick.
        QuarryJobs.current.m_77762_();
        // Generation is ensured before removal starts, in that order on every unwatched look.
        QuarryOffline.ensureGenerated(server, job);
        QuarryOffline.startRemoval(server, job, false);
    }
}
