/*
 * Answers a client's request for far sonar hits. onRequest checks the rider, submarine, look and a
 * per-player gap, checks the client's origin and look against the server's own, rebuilds the
 * requested rays through SonarRays with their start distances, and gathers the chunks those rays
 * cross. load fetches each chunk asynchronously into a shared map; once every future finishes,
 * trace runs on the level's executor, walk steps each ray through the block grid and note keeps
 * the nearest distance per block. send packs the result into parallel arrays for the client,
 * tagged with the client's stamp.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.visitors.CollectFields;
import net.minecraft.nbt.visitors.FieldSelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server trace for the far sonar layer: each ray the client asks for is walked through the block grid
 * from the distance the client reports, out to the sonar reach. Chunks already loaded are used as they
 * are; chunks saved at {@code FULL} status are loaded first, up to {@link #MAX_CHUNKS} per request. The
 * solid and plant blocks the rays cross are sent back to the player.
 */
public final class SonarFarTrace {
    private SonarFarTrace() {}

    /**
     * Only a vehicle whose entity type has this key is accepted.
     */
    private static final ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");
    /** Minimum spacing between requests per player, in ticks. */
    private static final int MIN_GAP = 20;
    /** How far the client's origin may be from the hull's centre and still be used. */
    private static final double ORIGIN_SLACK = 6.0;
    /** Cosine of how far the client's look may be from the player's view (about 30°). */
    private static final double LOOK_SLACK_COS = 0.866;
    /** Ray starts are limited to this many times the server's view distance, in blocks. */
    private static final double START_RADIUS_FACTOR = 1.5;
    /** The most chunks one request may try to load. */
    private static final int MAX_CHUNKS = 256;
    /**
     * Name of the saved chunk field load reads to learn a chunk's status without loading the
     * chunk.
     */
    private static final String STATUS = "Status";
    /** Distances travel as whole sixteenths of a block. */
    public static final float DISTANCE_STEP = 16f;

    /**
     * states holds one block state per packed position; solids and plants map those positions to
     * the nearest distance seen along any ray.
     */
    private record Hits(Long2ObjectOpenHashMap<BlockState> states,
                        Long2FloatOpenHashMap solids, Long2FloatOpenHashMap plants) {}

    /**
     * Game time of each player's last accepted request, checked against MIN_GAP.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    /** {@code planeIndex} holds the requested ray indices and {@code planeDistance} the distance, in
     *  {@link #DISTANCE_STEP}s, at which each of them starts. */
    public static void onRequest(ServerPlayer player, Vec3 origin, Vec3 look, long stamp,
                                 int[] planeIndex, int[] planeDistance) {
        // Every rejection before the stamp below returns silently and does not start the gap.
        Entity submarine = player.m_20202_();
        if (submarine == null || submarine.m_146895_() != player) return;
        if (!SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(submarine.m_6095_()))) return;
        if (!SubmarineTuning.working(submarine)) return;
        // A look whose m_82556_ is below 1e-6 is refused, so it can be normalised below.
        if (player.m_5833_() || look.m_82556_() < 1e-6) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        Long last = LAST.get(player.m_20148_());
        // Example with MIN_GAP 20: after a request at 500, one at 510 is dropped and one at 520
        // runs; a now below last also runs.
        if (last != null && now - last < MIN_GAP && now >= last) return;
        LAST.put(player.m_20148_(), now);

        // The client's origin is used only near the hull's centre, its look only near the player's view.
        Vec3 anchor = submarine.m_20182_().m_82520_(0, submarine.m_20206_() * 0.5, 0);
        // Example: a client origin 4 blocks from the hull centre is used, one 8 blocks away is
        // replaced by the centre.
        Vec3 from = origin.m_82554_(anchor) <= ORIGIN_SLACK ? origin : anchor;
        Vec3 axis = look.m_82541_();
        Vec3 seen = player.m_20252_(1f);
        // 0.866 ≈ cos 30°. Written as a negation, the test also falls back to the player's view
        // when the dot product is NaN.
        if (!(axis.m_82526_(seen) >= LOOK_SLACK_COS)) axis = seen;

        double reach = SubmarineUpgrades.sonarReach(submarine);
        // The count depends only on reach, so an index names the same spiral direction here as for
        // a sender using the same reach.
        int rays = SonarRays.count(reach);
        // Example: if m_11312_ returns 10, the cap is 11 × 16 × 1.5 = 264 blocks, so with reach 96
        // the reach stays the limit. This bounds only where rays start; each walk still runs to
        // the full reach.
        double clamp = Math.min(reach,
                (player.f_8924_.m_6846_().m_11312_() + 1) * 16.0 * START_RADIUS_FACTOR);
        List<Ray> wanted = rays(axis, rays, clamp, planeIndex, planeDistance);
        // With no valid ray, no chunk is loaded and no reply is sent.
        if (wanted.isEmpty()) return;
        // Load every chunk the rays cross, then trace on the server thread once all are in.
        LongSet need = chunks(from, wanted, reach);
        // Filled from future callbacks, hence a concurrent map.
        Map<Long, ChunkAccess> loaded = new ConcurrentHashMap<>();
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (long c : need) futures.add(load(level, c, loaded));
        // If any load completes exceptionally, allOf does too and the trace never runs, so no
        // reply is sent.
        CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenRunAsync(() -> {
            // The loads finish later; a player failing m_9232_ or now in another level gets
            // nothing.
            if (player.m_9232_() || player.m_284548_() != level) return;
            send(player, stamp, trace(level, loaded, from, wanted, reach));
        }, level.m_7654_());
    }

    /** Puts chunk {@code c} into {@code loaded}: a loaded chunk as-is, a chunk saved at {@code FULL}
     *  status after loading it. Any other chunk is left out. */
    private static CompletableFuture<?> load(ServerLevel level, long c, Map<Long, ChunkAccess> loaded) {
        // c is a packed chunk key; these two unpack its x and z.
        int cx = ChunkPos.m_45592_(c);
        int cz = ChunkPos.m_45602_(c);
        ChunkAccess now = level.m_7726_().m_7131_(cx, cz);
        // A chunk m_7131_ already returns is used without waiting.
        if (now != null) { loaded.put(c, now); return CompletableFuture.completedFuture(null); }
        // The selector collects only the string field named STATUS while the saved chunk is
        // scanned.
        CollectFields status = new CollectFields(new FieldSelector(StringTag.f_129288_, STATUS));
        return level.m_7726_().f_8325_.m_196922_().m_196358_(new ChunkPos(cx, cz), status)
                .thenComposeAsync(ignored -> {
                    Tag tag = status.m_197713_();
                    // No collected tag, a non-compound tag or a status other than f_62326_
                    // completes empty, leaving the chunk out of loaded.
                    if (!(tag instanceof CompoundTag sub)
                            || ChunkStatus.m_62397_(sub.m_128461_(STATUS)) != ChunkStatus.f_62326_)
                        return CompletableFuture.completedFuture(null);
                    return level.m_7726_().m_8431_(cx, cz, ChunkStatus.f_62326_, true)
                            .thenAccept(e -> e.left().ifPresent(ch -> loaded.put(c, ch)));
                }, level.m_7654_());
    }

    /** The requested rays with their start distances; invalid indices and starts outside
     *  {@code [0, clampReach)} are dropped. */
    private static List<Ray> rays(Vec3 axis, int rays, double clampReach,
                                  int[] planeRay, int[] planeDistance) {
        List<Ray> out = new ArrayList<>();
        // Arrays of unequal length are paired only up to the shorter one.
        int n = Math.min(planeRay.length, planeDistance.length);
        for (int i = 0; i < n; i++) {
            // Example: 480 sixteenths give a start of 30 blocks.
            double start = planeDistance[i] / DISTANCE_STEP;
            // Example with 3400 rays and clampReach 64: index 3400 or -1, and a start of -0.5 or
            // of 64, are each dropped.
            if (planeRay[i] < 0 || planeRay[i] >= rays || start < 0 || start >= clampReach) continue;
            // The direction is taken about the checked axis, not the client's raw look.
            out.add(new Ray(SonarRays.ray(axis, planeRay[i], rays), start));
        }
        return out;
    }

    /** Every chunk the rays cross between their start and the reach, up to {@link #MAX_CHUNKS}. */
    private static LongSet chunks(Vec3 origin, List<Ray> axes, double reach) {
        LongSet out = new LongOpenHashSet();
        for (Ray ray : axes) {
            // Samples every half block from the start to the reach; only x and z enter the chunk
            // key.
            for (double t = ray.start(); t <= reach; t += 0.5) {
                Vec3 p = origin.m_82549_(ray.direction().m_82490_(t));
                // Flooring then shifting by 4 maps x = -0.3 to chunk -1 and x = 31.9 to chunk 1.
                out.add(ChunkPos.m_45589_(Mth.m_14107_(p.f_82479_) >> 4, Mth.m_14107_(p.f_82481_) >> 4));
                // The cap ends sampling for all rays at once, so later rays may get no chunks of
                // their own.
                if (out.size() >= MAX_CHUNKS) return out;
            }
        }
        return out;
    }

    /** Walks every ray over the loaded chunks, collecting solid and plant blocks. */
    private static Hits trace(ServerLevel level, Map<Long, ChunkAccess> loaded,
                              Vec3 origin, List<Ray> axes, double reach) {
        // All rays share one Hits, so a block crossed by several rays is stored once with its
        // nearest distance.
        Hits out = new Hits(new Long2ObjectOpenHashMap<>(),
                new Long2FloatOpenHashMap(), new Long2FloatOpenHashMap());
        for (Ray ray : axes) walk(level, loaded, origin, ray, reach, out);
        return out;
    }

    /** Grid walk of one ray, block by block, until it hits a solid block, leaves the build height or
     *  the loaded chunks, or passes the reach. */
    private static void walk(ServerLevel level, Map<Long, ChunkAccess> loaded,
                             Vec3 origin, Ray ray, double reach, Hits out) {
        Vec3 d = ray.direction();
        // Enter the grid at the ray's start.
        Vec3 start = origin.m_82549_(d.m_82490_(ray.start()));
        // x, y, z name the cell holding the start point.
        int x = Mth.m_14107_(start.f_82479_), y = Mth.m_14107_(start.f_82480_), z = Mth.m_14107_(start.f_82481_);
        // A zero component still gets step -1, but its boundary distance is infinite, so that axis
        // is never stepped.
        int sx = d.f_82479_ > 0 ? 1 : -1, sy = d.f_82480_ > 0 ? 1 : -1, sz = d.f_82481_ > 0 ? 1 : -1;
        // adx is the ray length that crosses one whole cell in x; tx is the length to the first x
        // boundary. Example: start x 3.25 with direction x 0.5 gives adx 2 and tx (4 − 3.25) × 2 =
        // 1.5.
        double adx = d.f_82479_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.f_82479_);
        double ady = d.f_82480_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.f_82480_);
        double adz = d.f_82481_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.f_82481_);
        double tx = d.f_82479_ == 0 ? Double.POSITIVE_INFINITY
                : (sx > 0 ? x + 1 - start.f_82479_ : start.f_82479_ - x) * adx;
        double ty = d.f_82480_ == 0 ? Double.POSITIVE_INFINITY
                : (sy > 0 ? y + 1 - start.f_82480_ : start.f_82480_ - y) * ady;
        double tz = d.f_82481_ == 0 ? Double.POSITIVE_INFINITY
                : (sz > 0 ? z + 1 - start.f_82481_ : start.f_82481_ - z) * adz;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // t is the distance from origin at which the current cell was entered; the first cell
        // counts at the start distance.
        double t = ray.start();
        // Each cell is examined before t is compared again, so the last cell entered at or before
        // the reach is still checked.
        while (t <= reach) {
            // The walk ends at the first y that m_151562_ flags, or the first cell in a chunk
            // missing from loaded.
            if (level.m_151562_(y)) break;
            ChunkAccess chunk = loaded.get(ChunkPos.m_45589_(x >> 4, z >> 4));
            if (chunk == null) break;
            BlockState state = chunk.m_8055_(pos.m_122178_(x, y, z));
            // Cells passing m_60795_ or holding Blocks.f_49990_ are neither noted nor stop the
            // ray.
            if (!state.m_60795_() && !state.m_60713_(Blocks.f_49990_)) {
                long id = pos.m_121878_();
                // A solid block ends the ray; other blocks are noted as plants and let it through.
                if (state.m_280555_()) {
                    note(out, out.solids(), id, state, t);
                    break;
                }
                // f_152480_ blocks let the ray through without being noted at all.
                boolean structural = state.m_60713_(Blocks.f_152480_);
                if (!structural) note(out, out.plants(), id, state, t);
            }
            // Advance to the next boundary.
            if (tx < ty && tx < tz) { x += sx; t = ray.start() + tx; tx += adx; }
            else if (ty < tz)        { y += sy; t = ray.start() + ty; ty += ady; }
            else                     { z += sz; t = ray.start() + tz; tz += adz; }
        }
    }

    /** Records a hit, keeping the nearest distance per block. */
    private static void note(Hits out, Long2FloatOpenHashMap into,
                             long id, BlockState state, double distance) {
        // The first state recorded for a position is the one kept.
        out.states().putIfAbsent(id, state);
        float d = (float) distance;
        // Distances are narrowed to float; a nearer hit replaces a farther one, an equal or
        // farther one is ignored.
        if (!into.containsKey(id) || d < into.get(id)) into.put(id, d);
    }

    private static void send(ServerPlayer player, long stamp, Hits hits) {
        int n = hits.solids().size() + hits.plants().size();
        // With no hits, no packet is sent.
        if (n == 0) return;
        long[] blocks = new long[n];
        int[] states = new int[n];
        int[] distances = new int[n];
        boolean[] plants = new boolean[n];
        int i = 0;
        // Solids first, then plants.
        for (boolean foliage : new boolean[]{false, true})
            for (var e : (foliage ? hits.plants() : hits.solids()).long2FloatEntrySet()) {
            // All four arrays share index i, so entry i of each describes one block.
            blocks[i] = e.getLongKey();
            // States travel as the number Block.m_49956_ gives for them.
            states[i] = Block.m_49956_(hits.states().get(e.getLongKey()));
            // Example: 12.34 blocks becomes round(197.44) = 197 sixteenths.
            distances[i] = Math.round(e.getFloatValue() * DISTANCE_STEP);
            plants[i] = foliage;
            i++;
        }
        AbyssalNetwork.sendSonarFarHits(player, stamp, blocks, states, distances, plants);
    }

    /** One requested ray and the distance along it where the trace starts. */
    private record Ray(Vec3 direction, double start) {}
}
