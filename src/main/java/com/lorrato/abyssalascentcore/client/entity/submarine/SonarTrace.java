/*
 * Casts sonar rays through the client level with a grid walk, one integer cell per step, and turns
 * what each ray meets into SonarMark entries keyed by packed block position. begin sets up a
 * Tracing sweep and a fresh mark map. advanceTracing is then called each tick and casts rays until
 * a two-millisecond budget runs out, resuming where it stopped on the next call. When the last ray
 * has cast, the map goes to SonarBake and the rays that ran into unloaded chunks go to the server.
 * All state is static and shared, so trace, blocksRay and the plant lists assume one caller at a
 * time.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.compat.submarine.SonarRays;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The sonar ray cast: steps integer cells along each ray, records the blocks it hits and the plants
 * it crosses as {@link SonarMark}s, and reports rays that ran into unloaded chunks.
 */
final class SonarTrace {

    /**
     * Kept apart from the -1.0 miss value and from hit distances, which are never negative, so one
     * double tells the three outcomes apart.
     */
    private static final double ESCAPED = -2.0;

    /**
     * Written just before trace returns ESCAPED and read by advanceTracing straight after that
     * call; the next trace may overwrite it.
     */
    private static double escapedAt; // distance the last traced ray reached before hitting an unloaded chunk

    /**
     * Marks collected by the sweep in flight. The sweep is carried across ticks so it never stalls the
     * client; once every ray has cast, the map is handed to {@link SonarBake} and a fresh one started.
     */
    private static Long2ObjectOpenHashMap<SonarMark> marks = new Long2ObjectOpenHashMap<>();
    /**
     * The wall-clock budget per advanceTracing call: 2 ms, in nanoseconds.
     */
    private static final long TRACE_NANOS = 2_000_000L;
    /**
     * Null whenever no sweep is in flight; advanceTracing then does nothing.
     */
    private static Tracing tracing;

    private SonarTrace() {}

    /** Starts a staged sweep; {@link #advanceTracing} works through it over the following ticks. */
    static void begin(ClientLevel level, Vec3 origin, Vec3 look, long now, int rays) {
        // A new begin drops any unfinished sweep and its marks, just as clear does.
        marks = new Long2ObjectOpenHashMap<>();
        tracing = new Tracing(level, origin, look, now, rays);
    }

    /** Drops any in-flight sweep, silently — no frame is baked from unfinished marks. */
    static void clear() {
        tracing = null;
        marks = new Long2ObjectOpenHashMap<>();
    }

    /**
     * True when nothing in the level stops a ray from 'from' toward 'to' before it gets within
     * half a block of 'to'. The offset is scaled by 1/distance, so trace steps along a unit
     * direction and returns distances in blocks.
     */
    static boolean reaches(ClientLevel level, Vec3 from, Vec3 to, double reach) {
        Vec3 offset = to.m_82546_(from);
        double distance = offset.m_82553_();
        if (distance < 0.001) return true;
        double hit = trace(level, from, offset.m_82490_(1 / distance), reach);
        // Example: 'to' is 10 blocks away. A hit at 9.6 passes because 9.6 >= 9.5, a hit at 4.0
        // blocks, and -1 or ESCAPED both pass.
        return hit < 0 || hit >= distance - 0.5; // a miss or an escaped ray is not blocked
    }

    /** Hit distance in blocks, -1 on a miss, or {@link #ESCAPED} when the ray reached an unloaded chunk. */
    private static double trace(ClientLevel level, Vec3 origin, Vec3 ray, double reach) {
        // The start cell is the floor of the origin. Each step moves one cell in the sign of the
        // matching ray component; a zero component steps -1 but is never chosen.
        int x = Mth.m_14107_(origin.f_82479_), y = Mth.m_14107_(origin.f_82480_), z = Mth.m_14107_(origin.f_82481_);
        int stepX = ray.f_82479_ > 0 ? 1 : -1, stepY = ray.f_82480_ > 0 ? 1 : -1, stepZ = ray.f_82481_ > 0 ? 1 : -1;
        // deltaX is how far along the ray one whole cell in x takes, and nextX is how far until
        // the first x boundary. Example: origin x 10.3 and ray x 0.5 give deltaX 2 and nextX (11 -
        // 10.3) * 2 = 1.4. A zero component gets infinity, so that axis never wins.
        double deltaX = ray.f_82479_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / ray.f_82479_);
        double deltaY = ray.f_82480_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / ray.f_82480_);
        double deltaZ = ray.f_82481_ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / ray.f_82481_);
        double nextX = ray.f_82479_ == 0 ? Double.POSITIVE_INFINITY
                : ((stepX > 0 ? x + 1 - origin.f_82479_ : origin.f_82479_ - x) * deltaX);
        double nextY = ray.f_82480_ == 0 ? Double.POSITIVE_INFINITY
                : ((stepY > 0 ? y + 1 - origin.f_82480_ : origin.f_82480_ - y) * deltaY);
        double nextZ = ray.f_82481_ == 0 ? Double.POSITIVE_INFINITY
                : ((stepZ > 0 ? z + 1 - origin.f_82481_ : origin.f_82481_ - z) * deltaZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The sentinel chunk coordinates force a lookup at the first cell; after that, the chunk
        // is fetched again only when the walk crosses into another 16-block column.
        int cx = Integer.MIN_VALUE, cz = Integer.MIN_VALUE;
        LevelChunk chunk = null;
        double along = 0;
        boolean first = true;
        // Every trace call, reaches included, empties the plant lists, so advanceTracing must read
        // them before tracing the next ray.
        PLANTS.clear();
        PLANTS_AT.clear();

        while (along <= reach) {
            // When the level's check on y holds, the ray ends as a miss before any chunk is
            // consulted.
            if (level.m_151562_(y)) return -1.0;
            if ((x >> 4) != cx || (z >> 4) != cz) {
                cx = x >> 4; cz = z >> 4;
                chunk = level.m_7726_().m_62227_(cx, cz, false);
            }
            // A chunk the lookup does not return ends the ray as ESCAPED, remembering how far it
            // got.
            if (chunk == null) {
                escapedAt = along;
                return ESCAPED;
            }
            // The origin cell is never tested, so a ray starting inside a block is not stopped by
            // it.
            if (!first && blocksRay(chunk, pos, x, y, z, along)) return along;
            first = false;

            // The axis with the nearest boundary is stepped, and along becomes that boundary's
            // distance, so the loop ends once a crossing lies beyond reach. On a tie with x, y or
            // z is stepped first, and x follows on the next pass.
            if (nextX < nextY && nextX < nextZ) { x += stepX; along = nextX; nextX += deltaX; }
            else if (nextY < nextZ) { y += stepY; along = nextY; nextY += deltaY; }
            else { z += stepZ; along = nextZ; nextZ += deltaZ; }
        }
        return -1.0;
    }

    /**
     * Whether this block stops the ray here. Air and water let it pass; other blocks that don't stop it
     * are recorded as plants along the way, except one excluded block type.
     */
    private static boolean blocksRay(LevelChunk chunk, BlockPos.MutableBlockPos pos,
                                     int x, int y, int z, double along) {
        BlockState state = chunk.m_8055_(pos.m_122178_(x, y, z));
        if (state.m_60795_() || state.m_60713_(Blocks.f_49990_)) return false;
        // A state passing this check ends the ray; its cell is kept in LAST_HIT for the caller to
        // pack and mark.
        if (state.m_280555_()) { LAST_HIT.m_122178_(x, y, z); return true; }
        // Any other state is crossed and recorded as a plant at this distance, so plants behind
        // the stopping block are never listed.
        if (!state.m_60713_(Blocks.f_152480_)) { PLANTS.add(BlockPos.m_121882_(x, y, z)); PLANTS_AT.add(along); }
        return false;
    }

    /** Earliest hit per cell wins; a later ray only moves an existing mark earlier. */
    private static void mark(ClientLevel level, long packed, long from, boolean plant) {
        SonarMark existing = marks.get(packed);
        if (existing == null) {
            BlockPos pos = BlockPos.m_122022_(packed);
            BlockState state = level.m_8055_(pos);
            List<AABB> boxes = plant ? List.of() : state.m_60808_(level, pos).m_83299_();
            // A solid mark whose shape yields no boxes falls back to the unit box, so only plant
            // marks are ever box-free.
            if (!plant && boxes.isEmpty()) boxes = List.of(SonarMark.Shapes.UNIT);
            // Plants keep no boxes.
            marks.put(packed, new SonarMark(from, plant, state, boxes));
        } else if (from < existing.from) {
            existing.from = from;
        }
    }

    /**
     * Works the in-flight sweep under a wall-clock budget. Marks are handed to {@link SonarBake} only
     * when every ray has cast, so a partially traced sweep is never baked; rays that reached unloaded
     * chunks are then sent to the server.
     */
    static void advanceTracing(double speed, double reach, BlockPos anchor) {
        Tracing t = tracing;
        if (t == null) return;
        // A level switch mid-sweep drops the sweep unbaked.
        if (Minecraft.m_91087_().f_91073_ != t.level) { tracing = null; return; }
        long until = System.nanoTime() + TRACE_NANOS;
        // Resumes from t.next, so each ray index is cast once across however many ticks the sweep
        // takes.
        while (t.next < t.rays) {
            int i = t.next++;
            double hit = trace(t.level, t.origin, SonarRays.ray(t.look, i, t.rays), reach);
            for (int p = 0; p < PLANTS.size(); p++) {
                // A mark's time is the send time plus distance over speed, truncated. Example:
                // sent 1000, a plant 12 blocks out and speed 0.5 give 1024. Plants are marked even
                // when the ray then escapes or misses.
                mark(t.level, PLANTS.getLong(p), t.sent + (long) (PLANTS_AT.getDouble(p) / speed), true);
            }
            if (hit == ESCAPED) {
                t.far.add(i);
                // The escape distance goes out in sixteenths of a block, truncated: 7.3 blocks
                // becomes 116. It is kept at the same index as the ray in far.
                t.farStarts.add((int) (escapedAt * 16));
            }
            if (hit >= 0) {
                mark(t.level, LAST_HIT.m_121878_(), t.sent + (long) (hit / speed), false);
            }
            // The clock is sampled every 32 rays, not every ray.
            if ((t.next & 31) == 0 && System.nanoTime() > until) return;
        }
        tracing = null;
        SonarBake.queueBake(marks, anchor);
        marks = new Long2ObjectOpenHashMap<>(); // a fresh map; the finished one now belongs to the bake
        if (!t.far.isEmpty()) {
            AbyssalNetwork.sendSonarFar(t.origin, t.look, t.sent, t.far.toIntArray(), t.farStarts.toIntArray());
        }
    }

    /** The in-flight state of one sweep, carried across ticks. */
    static final class Tracing {
        final ClientLevel level;
        final Vec3 origin;
        final Vec3 look;
        final long sent;
        final int rays;
        /**
         * Index of the next ray to cast, from 0 up to rays.
         */
        int next;
        final IntArrayList far = new IntArrayList();
        /**
         * Parallel to far: each escaped ray's index sits at the same position as where it escaped.
         */
        final IntArrayList farStarts = new IntArrayList();

        Tracing(ClientLevel level, Vec3 origin, Vec3 look, long sent, int rays) {
            this.level = level;
            this.origin = origin;
            this.look = look;
            this.sent = sent;
            this.rays = rays;
        }
    }

    /**
     * Cell of the latest hit, overwritten by each ray that stops; advanceTracing reads it right
     * after trace returns a distance.
     */
    private static final BlockPos.MutableBlockPos LAST_HIT = new BlockPos.MutableBlockPos();
    /** Plants crossed by the current ray: packed positions and distances along it, parallel and in trace order. */
    private static final LongArrayList PLANTS = new LongArrayList();
    private static final DoubleArrayList PLANTS_AT = new DoubleArrayList();
}
