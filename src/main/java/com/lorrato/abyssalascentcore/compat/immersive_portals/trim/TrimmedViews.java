/*
 * Tracks, per player and dimension, the band each chunk column was sent at, and resends columns
 * when that band should change. cutPacketFor and sendCutCopies record the band from
 * NeighbourTrim.band whenever a column goes out. The global cutChunks count is kept in step with
 * every add, replace and removal, and TrimmedUpdates reads the records through sentBand and
 * anyCut. changed, arrived, changedDimension and the per-dimension cut timers queue Jobs on each
 * player's View, and tick drains them under a shared time budget. A column is resent only when its
 * new band isn't covered by the old one, or when a whole column can now be cut. All state sits in
 * plain static HashMaps with no synchronisation.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals.trim;

import com.lorrato.abyssalascentcore.config.stack.StackTrimConfig;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

import qouteall.imm_ptl.core.McHelper;
import qouteall.imm_ptl.core.chunk_loading.NewChunkTrackingGraph;
import qouteall.imm_ptl.core.network.PacketRedirection;

public final class TrimmedViews {
    // radius of the ring of cut columns re-checked around a changed or arrived column
    private static final int AT_ONCE_RADIUS = 2;

    private static final int AROUND = 2;

    // per-tick time budget shared by the busy players, and the budget of the resend on a dimension change
    private static final long BUDGET_NANOS = 4_000_000L;
    private static final long AT_ONCE_NANOS = 10_000_000L;

    /**
     * Keyed by player UUID. record creates entries lazily and remove deletes them, while dropAll
     * only empties a View and leaves it in the map.
     */
    private static final Map<UUID, View> VIEWS = new HashMap<>();

    // number of recorded columns sent cut, over all players
    private static int cutChunks;

    private TrimmedViews() {
    }

    // the cut packet for this viewer, recording the band sent; null when the viewer gets the whole chunk
    @Nullable
    public static ClientboundLevelChunkWithLightPacket cutPacketFor(ServerPlayer player, LevelChunk chunk, LevelLightEngine light) {
        // Only chunks of a ServerLevel are cut. Anything else returns null, which means the whole
        // packet.
        if (chunk.m_62953_() instanceof ServerLevel level) {
            int band = NeighbourTrim.band(player, level, chunk);
            // The band is recorded before the -1 test, so a whole send replaces any earlier cut
            // entry and takes it off the count.
            record(player, level.m_46472_(), chunk.m_7697_().m_45588_(), band);
            if (band == -1) {
                return null;
            }
            arrived(player, level.m_46472_(), chunk.m_7697_());
            return TrimmedChunkPackets.cut(chunk, light, band);
        }
        return null;
    }

    // sends every trimmed viewer a cut copy, built once per band, and returns the viewers that still
    // need the whole packet
    public static List<ServerPlayer> sendCutCopies(LevelChunk chunk, List<ServerPlayer> watching) {
        if (chunk.m_62953_() instanceof ServerLevel level && !watching.isEmpty()) {
            List<ServerPlayer> whole = new ArrayList<>(watching.size());
            // Cut packets are shared by players on the same band: two viewers at band 3 cause one
            // build. If cut throws, computeIfAbsent stores nothing, so the next viewer at that
            // band tries again.
            Map<Integer, ClientboundLevelChunkWithLightPacket> made = new HashMap<>();
            for (ServerPlayer player : watching) {
                int band = NeighbourTrim.band(player, level, chunk);
                record(player, level.m_46472_(), chunk.m_7697_().m_45588_(), band);
                if (band == -1) {
                    whole.add(player);
                    continue;
                }
                try {
                    ClientboundLevelChunkWithLightPacket packet = made.computeIfAbsent(band,
                        b -> TrimmedChunkPackets.cut(chunk, level.m_7726_().m_7827_(), b));
                    PacketRedirection.sendRedirectedMessage(player, level.m_46472_(), packet);
                    // Entity trackers for this chunk are updated only after the chunk packet has
                    // gone to the player.
                    McHelper.getIEStorage(level.m_46472_()).ip_updateEntityTrackersAfterSendingChunkPacket(chunk, player);
                    arrived(player, level.m_46472_(), chunk.m_7697_());
                } catch (RuntimeException | LinkageError error) {
                    // fall back to the whole packet for this viewer
                    TrimReady.fail(error);
                    // The band is re-recorded as -1 so the count doesn't include a column this
                    // player will get whole.
                    record(player, level.m_46472_(), chunk.m_7697_().m_45588_(), -1);
                    whole.add(player);
                }
            }
            return whole;
        }
        return watching;
    }

    // the player's client unloaded this column, so its entry goes too
    public static void forget(ServerPlayer player, ResourceKey<Level> dimension, int x, int z) {
        View view = VIEWS.get(player.m_20148_());
        if (view != null) {
            Long2IntOpenHashMap chunks = view.sent.get(dimension);
            if (chunks != null) {
                int old = chunks.remove(ChunkPos.m_45589_(x, z));
                // Absent keys return the Integer.MIN_VALUE default, so an unknown column or a
                // whole (-1) one leaves the count alone. Only a removed cut band decrements it.
                if (old != chunks.defaultReturnValue() && old != -1) {
                    cutChunks--;
                }
            }
        }
    }

    private static void record(ServerPlayer player, ResourceKey<Level> dimension, long pos, int band) {
        View view = VIEWS.computeIfAbsent(player.m_20148_(), id -> new View());
        Long2IntOpenHashMap chunks = view.sent.computeIfAbsent(dimension, d -> newChunkMap());
        // put returns the previous band or the default. A replaced cut entry loses one from the
        // count and a new cut band adds one, so re-recording the same cut band nets zero. Example:
        // old 2 and new -1 gives -1, and old -1 and new 3 gives +1.
        int old = chunks.put(pos, band);
        if (old != chunks.defaultReturnValue() && old != -1) {
            cutChunks--;
        }
        if (band != -1) {
            cutChunks++;
        }
        // putIfAbsent keeps the earliest deadline, so later whole columns don't push the timer
        // back. keepFullSeconds is turned into server ticks at 20 per second.
        if (band == -1 && dimension != player.m_9236_().m_46472_() && TrimReady.ready() && StackTrimConfig.enabled()) {
            // a whole column of a dimension the player isn't in: arm that dimension's cut timer
            view.cutFrom.putIfAbsent(dimension, player.f_8924_.m_129921_() + StackTrimConfig.keepFullSeconds() * 20);
        }
    }

    private static Long2IntOpenHashMap newChunkMap() {
        Long2IntOpenHashMap map = new Long2IntOpenHashMap();
        // MIN_VALUE marks an absent key, so -1 can be stored as the real value for "sent whole".
        map.defaultReturnValue(Integer.MIN_VALUE);
        return map;
    }

    // the band the player was sent the column at, or -1 when it was sent whole or isn't recorded
    static int sentBand(ServerPlayer player, ResourceKey<Level> dimension, long pos) {
        // With a count of zero no recorded band is a cut, so the map lookups are skipped.
        if (cutChunks == 0) {
            return -1;
        }
        View view = VIEWS.get(player.m_20148_());
        if (view == null) {
            return -1;
        }
        Long2IntOpenHashMap chunks = view.sent.get(dimension);
        if (chunks == null) {
            return -1;
        }
        int band = chunks.get(pos);
        return band == chunks.defaultReturnValue() ? -1 : band;
    }

    // whether any recorded column was sent cut, to skip tests that can't match
    static boolean anyCut() {
        return cutChunks > 0;
    }

    // drops everything recorded and queued for the player
    public static void dropAll(ServerPlayer player) {
        View view = VIEWS.get(player.m_20148_());
        if (view != null) {
            // Counts are subtracted before the maps are cleared, or cutChunks would stay raised.
            for (Long2IntOpenHashMap chunks : view.sent.values()) {
                dropCounts(chunks);
            }
            view.sent.clear();
            view.jobs.clear();
            view.cuts.clear();
            view.queued.clear();
            view.cutFrom.clear();
        }
    }

    // the dimension is gone, so nobody holds any of its columns any more
    public static void dropDimension(ResourceKey<Level> dimension) {
        // Queued jobs for the dimension stay in place, but resend discards them because sent no
        // longer holds that dimension.
        for (View view : VIEWS.values()) {
            Long2IntOpenHashMap chunks = view.sent.remove(dimension);
            if (chunks != null) {
                dropCounts(chunks);
            }
            view.cutFrom.remove(dimension);
        }
    }

    private static void dropCounts(Long2IntOpenHashMap chunks) {
        // Each stored band other than -1 was counted once by record, so it is taken off once here.
        for (int band : chunks.values()) {
            if (band != -1) {
                cutChunks--;
            }
        }
    }

    // the player moved between dimensions: arm the cut timer of the one left, and resend the cut
    // columns of the one entered, nearest first
    public static void changedDimension(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to) {
        try {
            View view = VIEWS.get(player.m_20148_());
            if (view == null || from == to) {
                return;
            }
            // the dimension entered keeps its columns whole while the player is in it
            view.cutFrom.remove(to);
            // Unlike record's putIfAbsent, put here replaces any earlier deadline for the
            // dimension that was left.
            view.cutFrom.put(from, player.f_8924_.m_129921_() + StackTrimConfig.keepFullSeconds() * 20);
            Long2IntOpenHashMap chunks = view.sent.get(to);
            if (chunks == null) {
                return;
            }
            // Only the cut entries of the dimension entered are resent, since whole ones already
            // hold every section.
            List<Long> cut = new ArrayList<>();
            for (Long2IntMap.Entry chunk : chunks.long2IntEntrySet()) {
                if (chunk.getIntValue() != -1) {
                    cut.add(chunk.getLongKey());
                }
            }
            queueNearestFirst(player, view, to, cut);
            // 25 caps both the jobs looked at and the jobs sent in this immediate pass, within
            // AT_ONCE_NANOS. Whatever remains stays at the front of jobs for tick.
            int around = 25;
            runJobs(player.f_8924_, player, view, around, around, System.nanoTime() + AT_ONCE_NANOS);
        } catch (RuntimeException | LinkageError error) {
            TrimReady.fail(error);
        }
    }

    // a block changed in a column the player holds cut: re-check it and its cut neighbours
    static void changed(ServerPlayer player, ResourceKey<Level> dimension, ChunkPos pos) {
        TrimReach.forget(dimension, pos);
        View view = VIEWS.get(player.m_20148_());
        if (view != null) {
            // mayCut false puts this re-check in jobs, which run ahead of every queued cut.
            queue(view, new Job(dimension, pos.m_45588_(), false));
            queueCutAround(view, dimension, pos);
        }
    }

    // a cut column reached the player: re-check its cut neighbours
    private static void arrived(ServerPlayer player, ResourceKey<Level> dimension, ChunkPos pos) {
        View view = VIEWS.get(player.m_20148_());
        if (view != null) {
            queueCutAround(view, dimension, pos);
        }
    }

    private static void queueCutAround(View view, ResourceKey<Level> dimension, ChunkPos pos) {
        Long2IntOpenHashMap chunks = view.sent.get(dimension);
        if (chunks == null) {
            return;
        }
        // Covers the square of radius 2 minus the centre, up to 24 columns, but only those
        // recorded with a cut band are queued.
        for (int dx = -AT_ONCE_RADIUS; dx <= AT_ONCE_RADIUS; dx++) {
            for (int dz = -AT_ONCE_RADIUS; dz <= AT_ONCE_RADIUS; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                long near = ChunkPos.m_45589_(pos.f_45578_ + dx, pos.f_45579_ + dz);
                int band = chunks.get(near);
                if (band != chunks.defaultReturnValue() && band != -1) {
                    queue(view, new Job(dimension, near, false));
                }
            }
        }
    }

    // puts the columns at the front of the jobs, nearest to the player first
    private static void queueNearestFirst(ServerPlayer player, View view, ResourceKey<Level> dimension, List<Long> positions) {
        ChunkPos at = player.m_146902_();
        // Sorts by Chebyshev distance in chunks from the player's column. Example: with the player
        // at (0, 0), column (3, -1) has distance 3.
        positions.sort(Comparator.comparingInt(pos -> Math.max(
            Math.abs(ChunkPos.m_45592_(pos) - at.f_45578_),
            Math.abs(ChunkPos.m_45602_(pos) - at.f_45579_))));
        // The loop runs from farthest to nearest and pushes each job to the front, so the nearest
        // ends at the head. A job already queued must sit in jobs, because jobs in cuts carry
        // mayCut true, so it is removed there first to avoid running it twice.
        for (int i = positions.size() - 1; i >= 0; i--) {
            Job job = new Job(dimension, positions.get(i), false);
            if (!view.queued.add(job)) {
                view.jobs.remove(job);
            }
            view.jobs.addFirst(job);
        }
    }

    private static void queue(View view, Job job) {
        // queued de-duplicates across both deques. A Job equal by dimension, pos and mayCut is
        // held at most once until runJobs polls it.
        if (view.queued.add(job)) {
            (job.mayCut() ? view.cuts : view.jobs).add(job);
        }
    }

    public static void tick(MinecraftServer server) {
        if (VIEWS.isEmpty()) {
            return;
        }
        try {
            int tick = server.m_129921_();
            // purge the reach cache once a minute
            if (tick % 1200 == 0) {
                TrimReach.purge(tick);
            }
            // players with queued jobs or armed cut timers
            List<UUID> busy = new ArrayList<>();
            for (Map.Entry<UUID, View> entry : VIEWS.entrySet()) {
                if (!entry.getValue().idle()) {
                    busy.add(entry.getKey());
                }
            }
            if (busy.isEmpty()) {
                return;
            }
            // round-robin from a moving offset, so the same player isn't first to be fed every tick
            long share = BUDGET_NANOS / busy.size();
            for (int i = 0; i < busy.size(); i++) {
                UUID id = busy.get((i + tick) % busy.size());
                // A UUID with no online player is skipped, but its View stays until remove.
                ServerPlayer player = server.m_6846_().m_11259_(id);
                if (player != null) {
                    View view = VIEWS.get(id);
                    startDueCuts(player, view, tick);
                    // resendPerTick caps sends per player, while the looked-at count is unbounded,
                    // so jobs that resend nothing don't use up the cap.
                    runJobs(server, player, view, StackTrimConfig.resendPerTick(), Integer.MAX_VALUE, System.nanoTime() + share);
                }
            }
        } catch (RuntimeException | LinkageError error) {
            TrimReady.fail(error);
        }
    }

    // for each dimension whose cut timer ran out, queue a cut of every column the player holds whole there
    private static void startDueCuts(ServerPlayer player, View view, int tick) {
        Iterator<Map.Entry<ResourceKey<Level>, Integer>> due = view.cutFrom.entrySet().iterator();
        while (due.hasNext()) {
            Map.Entry<ResourceKey<Level>, Integer> entry = due.next();
            // A timer not yet due stays armed. A due one is removed from cutFrom, so each timer
            // fires once.
            if (tick < entry.getValue()) {
                continue;
            }
            due.remove();
            Long2IntOpenHashMap chunks = view.sent.get(entry.getKey());
            // never cut the dimension the player is standing in
            if (chunks == null || entry.getKey() == player.m_9236_().m_46472_()) {
                continue;
            }
            for (Long2IntMap.Entry chunk : chunks.long2IntEntrySet()) {
                // Only whole columns are queued, with mayCut true, so they wait in cuts behind
                // every re-check.
                if (chunk.getIntValue() == -1) {
                    queue(view, new Job(entry.getKey(), chunk.getLongKey(), true));
                }
            }
        }
    }

    // runs queued jobs, re-checks before cuts, until a cap or the deadline is reached
    private static void runJobs(MinecraftServer server, ServerPlayer player, View view, int maxSent, int maxLooked, long deadline) {
        int sent = 0;
        int looked = 0;
        // The time check comes before each job, so the last job can run past the deadline.
        while (sent < maxSent && looked < maxLooked && System.nanoTime() < deadline) {
            Job job = !view.jobs.isEmpty() ? view.jobs.poll() : view.cuts.poll();
            if (job == null) {
                return;
            }
            // Removing the job from queued lets the same column be queued again while it runs.
            view.queued.remove(job);
            looked++;
            if (resend(server, player, view, job)) {
                sent++;
            }
        }
    }

    private static boolean resend(MinecraftServer server, ServerPlayer player, View view, Job job) {
        Long2IntOpenHashMap chunks = view.sent.get(job.dimension());
        int x = ChunkPos.m_45592_(job.pos());
        int z = ChunkPos.m_45602_(job.pos());
        // A job is dropped when the dimension's records are gone, when the column is no longer
        // recorded (as after forget), or when the tracking graph says the player no longer watches
        // it.
        if (chunks != null && chunks.containsKey(job.pos()) && NewChunkTrackingGraph.isPlayerWatchingChunk(player, job.dimension(), x, z)) {
            ServerLevel level = server.m_129880_(job.dimension());
            LevelChunk chunk = level == null ? null : level.m_7726_().m_7131_(x, z);
            if (chunk == null) {
                return false;
            }
            int old = chunks.get(job.pos());
            int band = NeighbourTrim.band(player, level, chunk);
            // lacking means TrimBand.covers says the old band doesn't hold the new one. freeing
            // means a cut job found a whole column that now gets a real band. Example: old -1 and
            // band 2 on a mayCut job is freeing, so the column is resent cut at 2.
            boolean lacking = !TrimBand.covers(old, band);
            boolean freeing = job.mayCut() && old == -1 && band != -1;
            if (!lacking && !freeing) {
                return false;
            }
            // The band is recorded before sending, so sentBand and the count match what the client
            // is about to hold.
            record(player, job.dimension(), job.pos(), band);
            PacketRedirection.sendRedirectedMessage(player, job.dimension(),
                TrimmedChunkPackets.cut(chunk, level.m_7726_().m_7827_(), band));
            return true;
        }
        return false;
    }

    public static void remove(ServerPlayer player) {
        // subtract its cut columns, or a stale count keeps anyCut() true
        View view = VIEWS.remove(player.m_20148_());
        if (view != null) {
            for (Long2IntOpenHashMap chunks : view.sent.values()) {
                dropCounts(chunks);
            }
        }
    }

    public static void clear() {
        // The count is reset directly rather than through dropCounts, because every View is
        // discarded.
        VIEWS.clear();
        cutChunks = 0;
        TrimReach.clear();
    }

    /**
     * Equality covers all three parts, so one column can be queued once as a re-check and once as
     * a cut.
     */
    private record Job(ResourceKey<Level> dimension, long pos, boolean mayCut) {
    }

    private static final class View {
        /**
         * Per dimension, maps a packed column position to its band: -1 for whole, any other value
         * for a cut band, with absent keys read as MIN_VALUE.
         */
        final Map<ResourceKey<Level>, Long2IntOpenHashMap> sent = new HashMap<>();
        final ArrayDeque<Job> jobs = new ArrayDeque<>();
        // polled only once jobs is empty
        final ArrayDeque<Job> cuts = new ArrayDeque<>();
        /**
         * Mirrors the contents of jobs and cuts for constant-time duplicate tests.
         */
        final Set<Job> queued = new HashSet<>();
        // server tick from which each dimension's whole columns get cut
        final Map<ResourceKey<Level>, Integer> cutFrom = new HashMap<>();

        /**
         * An armed timer keeps the player busy, so tick keeps visiting it until startDueCuts fires
         * the timer.
         */
        boolean idle() {
            return jobs.isEmpty() && cuts.isEmpty() && cutFrom.isEmpty();
        }
    }
}
