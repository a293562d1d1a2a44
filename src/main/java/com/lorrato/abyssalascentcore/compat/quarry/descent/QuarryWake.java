/*
 * Keeps quarries responsive to players through Forge block events. LIVE holds the dig-site box of
 * each quarry that reported itself through noteLive, and player placements or breaks whose x and z
 * fall inside a box, and which reachable accepts, make a loaded quarry look at once or make its
 * smasher drop its target. Idle quarries sit in QuarryJobs.idle through markIdle and unmarkIdle. A
 * player placing a minable block inside an idle site calls wakeIdle, which loads the quarry's
 * chunk and queues a Wake that QuarryUpkeep drives through wakePending each tick until it succeeds
 * or times out. Neighbour updates in a dimension above a job's working one mark that dimension as
 * changed on the job.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reacts to players placing and breaking blocks inside a quarry's dig site: loaded quarries look
 * again, idle quarries are woken, and a smasher whose target was broken moves on. Also marks a
 * job when a block changes in one of the dimensions above its working one.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuarryWake {

    /** Dig-site boxes of quarries that have reported themselves, by quarry. */
    static final Map<QuarryKey, AABB> LIVE = new ConcurrentHashMap<>();

    /** Idle quarries being woken: the held dig site and how many ticks the wake has waited. */
    static final Map<QuarryKey, Wake> WAKING = new ConcurrentHashMap<>();

    private QuarryWake() {
    }

    /** Records or replaces the dig-site box of a quarry. */
    public static void noteLive(ServerLevel home, BlockPos quarry, AABB box) {
        // A null box is ignored; a second call for the same quarry overwrites, and entries leave
        // LIVE only when a later look finds no QuarryCheck at the quarry.
        if (box != null) {
            LIVE.put(new QuarryKey(home.m_46472_(), quarry.m_7949_()), box);
        }
    }

    /** Whether a position can matter to the quarry: at home, no higher than three blocks above
     *  the quarry; elsewhere, in one of the first sixteen dimensions below home. */
    static boolean reachable(MinecraftServer server, ResourceKey<Level> homeKey, BlockPos quarry,
            ServerLevel level, BlockPos pos) {
        ServerLevel home = server.m_129880_(homeKey);
        // A quarry whose home dimension isn't loaded is never reachable.
        if (home == null) {
            return false;
        }
        if (level.m_46472_().equals(homeKey)) {
            // At home only height counts: a quarry at y 40 accepts y 43 and anything lower, with
            // no x or z test here.
            return pos.m_123342_() <= quarry.m_123342_() + 3;
        }
        // Walks the chain below home one dimension at a time, with depth 0 being the first below;
        // the walk stops early when a dimension isn't loaded or has nothing below it.
        StackSpace.Across way = QuarryDescent.below(home);
        for (int depth = 0; way != null && depth < 16; depth++) {
            if (way.dimension().equals(level.m_46472_())) {
                return true;
            }
            ServerLevel next = server.m_129880_(way.dimension());
            way = next == null ? null : QuarryDescent.below(next);
        }
        return false;
    }

    /* -- Wake on placement -------------------------------------------------------------------- */

    /** Marks a quarry idle with its dig-site bounds; the saved data is marked dirty only when the
     *  entry changed. */
    public static void markIdle(ServerLevel home, BlockPos quarry, AABB box) {
        if (box == null) {
            return;
        }
        QuarryJobs current = QuarryJobs.of(home.m_7654_());
        QuarryKey key = new QuarryKey(home.m_46472_(), quarry.m_7949_());
        // Only the box's minimum and maximum x and z are kept; its height is dropped.
        IdleQuarry idle = new IdleQuarry(home.m_46472_(), quarry.m_7949_(),
                box.f_82288_, box.f_82290_, box.f_82291_, box.f_82293_);
        // put returns the previous entry, so a first entry (previous null) or a changed one marks
        // dirty, and re-marking with equal bounds does not.
        if (!idle.equals(current.idle.put(key, idle))) {
            current.m_77762_();
        }
    }

    public static void unmarkIdle(ServerLevel home, BlockPos quarry) {
        QuarryJobs current = QuarryJobs.of(home.m_7654_());
        // Marks dirty only when an entry was actually removed.
        if (current.idle.remove(new QuarryKey(home.m_46472_(), quarry)) != null) {
            current.m_77762_();
        }
    }

    /**
     * A block placed by a player: loaded quarries whose site it lands in look again, and a
     * minable block wakes any idle quarry whose site covers it.
     */
    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        QuarryJobs current = QuarryJobs.current;
        // Only placements by players on a server level count, and only while job data exists.
        if (current == null || !(event.getEntity() instanceof Player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos placedAt = event.getPos();
        BlockState placed = event.getPlacedBlock();
        // A minable block is something to dig; any solid, non-replaceable block is an obstacle.
        boolean takes = QuarryDigSite.minable(placed);
        boolean obstacle = !placed.m_60795_() && !placed.m_247087_();
        // A placement that is neither minable nor an obstacle changes nothing for any quarry.
        if (!takes && !obstacle) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        lookNowAtLoadedQuarries(server, level, placedAt, placed, takes, obstacle);
        // An obstacle alone may drop a loaded quarry's target but never wakes an idle one.
        if (!takes || current.idle.isEmpty()) {
            return;
        }
        for (IdleQuarry idle : new ArrayList<>(current.idle.values())) {
            // Idle sites are matched on x and z only, through the stored bounds.
            if (!idle.covers(placedAt)) {
                continue;
            }
            ServerLevel home = server.m_129880_(idle.home());
            if (home == null || !reachable(server, idle.home(), idle.quarry(), level, placedAt)) {
                continue;
            }
            wakeIdle(current, server, home, idle, level, placedAt);
        }
    }

    /**
     * A block placed inside the site of a loaded quarry: an obstacle may drop the smasher's
     * target, and a minable block makes the quarry look again at once.
     */
    static void lookNowAtLoadedQuarries(MinecraftServer server, ServerLevel level, BlockPos pos,
            BlockState placed, boolean takes, boolean obstacle) {
        for (Map.Entry<QuarryKey, AABB> live : new ArrayList<>(LIVE.entrySet())) {
            AABB box = live.getValue();
            // Both coordinates must lie in [min + 1, max) after truncation to int; a box from 10.0
            // to 20.0 accepts x 11 through 19, excluding its edge columns, and height is not
            // tested.
            if (pos.m_123341_() < (int) (box.f_82288_ + 1.0D) || pos.m_123341_() >= (int) box.f_82291_
                    || pos.m_123343_() < (int) (box.f_82290_ + 1.0D) || pos.m_123343_() >= (int) box.f_82293_) {
                continue;
            }
            QuarryKey key = live.getKey();
            ServerLevel home = server.m_129880_(key.dimension());
            // The quarry's own chunk must be loaded, so unloaded quarries are left to the idle
            // path.
            if (home == null || !home.m_46805_(key.pos())
                    || !reachable(server, key.dimension(), key.pos(), level, pos)) {
                continue;
            }
            if (obstacle) {
                QuarryBlocked.dropTargetIfBlocked(home, key, level, pos, placed);
            }
            if (takes) {
                // Something new to dig: what was known to be blocked no longer holds.
                QuarryBlocked.forgetBlocked(key.dimension(), key.pos());
                if (home.m_7702_(key.pos()) instanceof QuarryCheck check) {
                    check.aacore$checkNow();
                } else {
                    // With no QuarryCheck at the quarry, its LIVE entry is dropped and later
                    // events skip it.
                    LIVE.remove(key);
                }
            }
        }
    }

    static void wakeIdle(QuarryJobs current, MinecraftServer server, ServerLevel home,
            IdleQuarry idle, ServerLevel level, BlockPos pos) {
        // Load the quarry's chunk and hold its dig site.
        ChunkPos chunk = new ChunkPos(idle.quarry());
        home.m_7726_().m_8387_(QuarryDigSite.TICKET, chunk, 2, chunk);
        // The site is rebuilt flat, from y 0 to 1, because the idle entry keeps only x and z.
        AABB site = new AABB(idle.minX(), 0.0D, idle.minZ(), idle.maxX(), 1.0D, idle.maxZ());
        QuarryDigSite.hold(home, site);
        QuarryDescent.TRACED.put(new QuarryKey(idle.home(), idle.quarry()), new int[] {6});
        // Waited on each tick by wakePending until the quarry is ready to look.
        WAKING.put(new QuarryKey(idle.home(), idle.quarry()), new Wake(site, new int[1]));
        // A finished job has somewhere to go again, so it is removed.
        QuarryJob job = current.map.get(new QuarryKey(idle.home(), idle.quarry()));
        // A finished job is removed here on waking, so it is built afresh.
        if (job != null && job.finished) {
            QuarrySmashers.remove(server, job);
        }
        QuarryLog.info("[quarry descent] a block placed at {} in {} wakes the idle quarry"
                + " at {} (its chunk loaded: {})", pos, level.m_46472_().m_135782_(), idle.quarry(),
                home.m_46805_(idle.quarry()));
    }

    /** How many ticks a wake may wait for the quarry to get ready before it gives up. */
    private static final int WAKE_LIMIT = 400;

    /**
     * The record is immutable, so the tick count lives in a one-element array the record only
     * points to.
     */
    record Wake(AABB box, int[] age) {
    }

    /** Each tick: keeps every waking quarry's site held and its chunk loaded, and makes the quarry
     *  look once both are loaded and its smasher is found (or has been waited for long enough). */
    static void wakePending(MinecraftServer server) {
        // Entries are removed through the iterator, which the concurrent map allows while it is
        // being walked.
        Iterator<Map.Entry<QuarryKey, Wake>> it = WAKING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<QuarryKey, Wake> entry = it.next();
            QuarryKey key = entry.getKey();
            Wake wake = entry.getValue();
            ServerLevel home = server.m_129880_(key.dimension());
            // age is raised before the test, so the wake gives up on the 401st tick it is tried; a
            // home dimension that isn't loaded gives up at once.
            if (home == null || ++wake.age()[0] > WAKE_LIMIT) {
                QuarryLog.info("[quarry descent] the idle quarry at {} did not get ready to wake in"
                        + " time (its chunk loaded: {})", key.pos(),
                        home != null && home.m_46805_(key.pos()));
                it.remove();
                continue;
            }
            // Re-assert the hold and the ticket every tick while waking.
            QuarryDigSite.hold(home, wake.box());
            ChunkPos chunk = new ChunkPos(key.pos());
            home.m_7726_().m_8387_(QuarryDigSite.TICKET, chunk, 2, chunk);
            // Ticks spent waiting for the site or the chunk to load count toward the limit too.
            if (!QuarryDigSite.loaded(home, wake.box())
                    || home.m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_) == null) {
                continue;
            }
            QuarrySmasherEntity smasher = QuarryDescent.homeSmasher(home, wake.box(), key.pos());
            // Wait up to 60 ticks for the smasher to turn up; after that, go on without it.
            if (smasher == null && wake.age()[0] < 3 * 20) {
                continue;
            }
            // When no QuarryCheck is at the quarry, the entry stays and is retried until
            // WAKE_LIMIT drops it.
            if (home.m_7702_(key.pos()) instanceof QuarryCheck check) {
                check.aacore$checkNow();
                QuarryLog.info("[quarry descent] the idle quarry at {} is ready after {} ticks (smasher {}) and looks now",
                        key.pos(), wake.age()[0],
                        smasher == null ? "not found" : smasher.m_20183_());
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBrokenByPlayer(BlockEvent.BreakEvent event) {
        // Breaks are not filtered by who broke them here, only by job data existing and the level
        // being a server one.
        if (QuarryJobs.current == null
                || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos broken = event.getPos();
        MinecraftServer server = level.m_7654_();
        for (Map.Entry<QuarryKey, AABB> live : new ArrayList<>(LIVE.entrySet())) {
            AABB box = live.getValue();
            if (broken.m_123341_() < (int) (box.f_82288_ + 1.0D) || broken.m_123341_() >= (int) box.f_82291_
                    || broken.m_123343_() < (int) (box.f_82290_ + 1.0D) || broken.m_123343_() >= (int) box.f_82293_) {
                continue;
            }
            QuarryKey key = live.getKey();
            ServerLevel home = server.m_129880_(key.dimension());
            if (home == null || !home.m_46805_(key.pos())
                    || !reachable(server, key.dimension(), key.pos(), level, broken)) {
                continue;
            }
            // The smasher is searched for within the LIVE box at home, whichever dimension the
            // block was broken in.
            QuarrySmasherEntity smasher = QuarryDescent.homeSmasher(home, box, key.pos());
            BlockPos target = smasher == null ? null : smasher.getTargetPos();
            // Only the block the smasher is going for matters.
            if (target == null || target.m_123341_() != broken.m_123341_()
                    || target.m_123343_() != broken.m_123343_()) {
                continue;
            }
            QuarryJob job = QuarryJobs.current.map.get(key);
            // Below home, the broken block's height is shifted into home's coordinates.
            int shift = !level.m_46472_().equals(key.dimension()) && job != null
                    ? job.shifts.getOrDefault(level.m_46472_(), Float.valueOf(0.0F)).intValue() : 0;
            if (broken.m_123342_() + shift != target.m_123342_()) {
                continue;
            }
            // The target is cleared and slamming stopped, so the smasher picks its next target;
            // nothing else about the job changes.
            smasher.setTargetPos(null);
            smasher.setSlamming(false);
            QuarryLog.info("[quarry descent] {} broken by a player at {} in {} was the block the"
                    + " smasher of the quarry at {} was going for: it goes for the next",
                    event.getState().m_60734_(), broken, level.m_46472_().m_135782_(), key.pos());
        }
    }

    /* -- Wake on upper-block change ---------------------------------------------------------- */

    @SubscribeEvent
    public static void onBlockUpdated(BlockEvent.NeighborNotifyEvent event) {
        QuarryJobs current = QuarryJobs.current;
        if (current == null || current.map.isEmpty()
                || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos changedAt = event.getPos();
        ResourceKey dimension = level.m_46472_();
        // A change inside a job's column in one of the dimensions above its working one marks
        // that dimension as changed.
        for (QuarryJob job : current.map.values()) {
            // Only dimensions listed in job.above count, with the same strict x and z bounds as
            // the LIVE tests and no height test.
            if (job.box == null || job.above.isEmpty() || !job.above.contains(dimension)
                    || changedAt.m_123341_() < (int) (job.box.f_82288_ + 1.0D)
                    || changedAt.m_123341_() >= (int) job.box.f_82291_
                    || changedAt.m_123343_() < (int) (job.box.f_82290_ + 1.0D)
                    || changedAt.m_123343_() >= (int) job.box.f_82293_) {
                continue;
            }
            // Only records the change here; both marks stay set until something else clears them.
            job.changed.add(dimension);
            job.upperDirty = true;
        }
    }

}
