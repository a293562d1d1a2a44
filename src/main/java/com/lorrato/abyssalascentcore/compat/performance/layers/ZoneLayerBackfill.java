/*
 * Queues a job for each player covering the 9 by 9 chunks around them for one layer, and tick
 * works on the head job, at most six chunks per call. A chunk is populated only if it is loaded,
 * not an open cave, not yet handled for that layer, wins a 30% roll, and has no mob from outside
 * the "minecraft" namespace in the layer band. Unloaded chunks mark the round for a retry after
 * ROUND_WAIT ticks, up to the job's round limit. JOBS and DONE are plain collections shared by all
 * calls.
 */
package com.lorrato.abyssalascentcore.compat.performance.layers;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.worldgen.feature.CaveCreaturesFeature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

public final class ZoneLayerBackfill {

    private static final int RADIUS = 4;
    private static final int PER_TICK = 6;
    private static final float PACK_CHANCE = 0.3f;
    private static final int ABOVE = 6;
    /**
     * Keys of chunk and layer pairs already handled; it is cleared all at once past DONE_MAX,
     * after which chunks can be handled again.
     */
    private static final Set<Long> DONE = new HashSet<>();
    private static final int DONE_MAX = 200_000;
    private static final int ROUND_WAIT = 40;
    private static final int MAX_ROUNDS = 6;
    /**
     * Arriving jobs get 30 rounds instead of 6, each round waiting ROUND_WAIT ticks before it
     * runs.
     */
    private static final int ARRIVAL_ROUNDS = 30;
    private static final Queue<Job> JOBS = new ArrayDeque<>();

    private ZoneLayerBackfill() {}

    public static void queue(ServerPlayer player, int layer, boolean arriving) {
        if (!PerformanceConfig.zoneLayerGenerationSpawns()) {
            return;
        }
        // The job holds the player by UUID, and tick drops it once the level no longer finds that
        // UUID.
        Job job = new Job(player.m_20148_(), layer, arriving ? ARRIVAL_ROUNDS : MAX_ROUNDS);
        ChunkPos centre = player.m_146902_();
        // Radius 4 gives 81 chunks, sorted by squared distance: (1,1) at 2 comes before (2,0) at
        // 4, and ties keep their order.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                job.chunks.add(new ChunkPos(centre.f_45578_ + dx, centre.f_45579_ + dz));
            }
        }
        // Nearest chunks first
        job.chunks.sort(Comparator.comparingInt((ChunkPos c) -> (c.f_45578_ - centre.f_45578_)
                * (c.f_45578_ - centre.f_45578_)
                + (c.f_45579_ - centre.f_45579_) * (c.f_45579_ - centre.f_45579_)));
        JOBS.add(job);
    }

    public static void tick(ServerLevel level) {
        // Only the head job is served each tick; the rest wait their turn.
        Job job = JOBS.peek();
        if (job == null) {
            return;
        }
        if (level.m_46003_(job.player) == null) {
            JOBS.poll();
            return;
        }
        if (job.wait > 0) {
            job.wait--;
            // A waiting job moves to the back so others can run, and its wait drops only on ticks
            // when it is at the head.
            JOBS.add(JOBS.poll());
            return;
        }
        for (int i = 0; i < PER_TICK && job.next < job.chunks.size(); i++) {
            // unloaded gathers over the whole round; at six per tick, 81 chunks take 14 ticks.
            job.unloaded |= !fill(level, job, job.chunks.get(job.next++));
        }
        if (job.next >= job.chunks.size()) {
            JOBS.poll();
            // Retry later if some chunks were not loaded yet
            if (job.unloaded && ++job.rounds < job.maxRounds) {
                // The pre-increment counts the finished round, so maxRounds 6 allows at most six
                // rounds in all.
                job.next = 0;
                job.unloaded = false;
                job.wait = ROUND_WAIT;
                JOBS.add(job);
            }
        }
    }

    /** Returns false only when the chunk is not loaded yet. */
    private static boolean fill(ServerLevel level, Job job, ChunkPos chunk) {
        // Only this branch returns false, which marks the job for a retry.
        if (!level.m_7232_(chunk.f_45578_, chunk.f_45579_)
                || level.m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_) == null) {
            return false;
        }
        // A chunk counts as open cave if either the world bottom or the middle of the layer's
        // floor range is one.
        if (ZoneLayers.inOpenCave(level,
                new BlockPos(chunk.m_151390_(), level.m_141937_(), chunk.m_151393_()))) {
            return true;
        }
        if (ZoneLayers.inOpenCave(level, new BlockPos(chunk.m_151390_(),
                (ZoneLayers.FLOOR_MIN[job.layer] + ZoneLayers.FLOOR_MAX[job.layer]) / 2,
                chunk.m_151393_()))) {
            return true;
        }
        if (DONE.size() > DONE_MAX) {
            DONE.clear();
        }
        // One entry per chunk and layer
        if (!DONE.add(chunk.m_45588_() * 3L + job.layer)) {
            // Multiplying by 3 and adding the layer keeps layers 0 to 2 apart: key 10 with layer 2
            // gives 32. The entry is added before the chance roll, so a chunk that loses the roll
            // is not tried again until DONE is cleared.
            return true;
        }
        // 70% of eligible chunks get nothing.
        if (level.f_46441_.m_188501_() >= PACK_CHANCE) {
            return true;
        }
        // With FLOOR_MIN 10 and FLOOR_MAX 20 the band is 11 to 26.
        int minY = ZoneLayers.FLOOR_MIN[job.layer] + 1;
        int maxY = ZoneLayers.FLOOR_MAX[job.layer] + ABOVE;
        // The +1 on the maximum X and Z makes the box cover the last block column of the chunk.
        AABB layerArea = new AABB(chunk.m_45604_(), minY, chunk.m_45605_(),
                chunk.m_45608_() + 1, maxY, chunk.m_45609_() + 1);
        if (!level.m_6443_(Mob.class, layerArea,
                mob -> !"minecraft".equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_())
                        .m_135827_())).isEmpty()) {
            return true;
        }
        CaveCreaturesFeature.populateLayer(level, chunk, minY, maxY, level.f_46441_);
        return true;
    }

    private static final class Job {
        final UUID player;
        final int layer;
        final List<ChunkPos> chunks = new ArrayList<>();
        int next;
        boolean unloaded;
        int rounds;
        int wait;
        final int maxRounds;

        Job(UUID player, int layer, int maxRounds) {
            this.player = player;
            this.layer = layer;
            this.maxRounds = maxRounds;
        }
    }
}
