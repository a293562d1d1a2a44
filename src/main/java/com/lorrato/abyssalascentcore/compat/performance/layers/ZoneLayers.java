/*
 * Places each position and each player of the zone into one of three stacked layers by the Y of
 * the first solid block below, and keeps shared, concurrently readable per-player state that spawn
 * code queries. update must run each tick for the level: it detects teleports, re-reads players on
 * a staggered schedule, damps boundary flapping with settle, adds layers seen while looking down,
 * queues backfills for newly held layers and recomputes the inhabited and occupied masks.
 * maskNear, inEmptyLayer and allowsGenerated read that state; layerOf, layerAt and generatedLayer
 * classify any position from the blocks alone. A mask holds layer l in bit 1 << l.
 */
package com.lorrato.abyssalascentcore.compat.performance.layers;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Which of the zone's three layers a position belongs to, read from the floor below it, and which
 * layers the players are in or can see into.
 */
public final class ZoneLayers {
    /**
     * Layer masks use bits 0 to LAYERS - 1, so all three layers fit in 0b111.
     */
    public static final int LAYERS = 3;
    /**
     * The floor Y values separating the three layers: layer 0 is below {@code SPLIT[0]}, 1 below
     * {@code SPLIT[1]}, 2 at or above it.
     */
    private static final int[] SPLIT = {-27, 26};

    /**
     * Slack around each split: a player's floor reading within this many blocks past a split keeps the
     * layer it was last placed in, so standing on a boundary does not flap between layers.
     */
    private static final int BUFFER = 3;

    /** The Y band of each layer's floors. */
    public static final int[] FLOOR_MIN = {-56, -24, 30};
    public static final int[] FLOOR_MAX = {-30, 22, 74};

    /** Blocks to scan down for a floor. */
    private static final int SCAN = 64;

    /** Each current player's last settled layer. */
    private static final Map<UUID, Integer> PLAYER_LAYER = new ConcurrentHashMap<>();
    /** The other layers each player currently looks into. */
    private static final Map<UUID, Integer> PLAYER_SEEN = new ConcurrentHashMap<>();
    /** Where each player stood at the last update, to see a teleport without an event to hook. */
    private static final Map<UUID, Vec3> PLAYER_POS = new ConcurrentHashMap<>();
    /** Layers each player holds, its own and the ones it sees, so a newly reached layer can be
     *  backfilled as soon as it is added. */
    private static final Map<UUID, Integer> PLAYER_MASK = new ConcurrentHashMap<>();

    /** How far a player may move between two updates before it is read as a teleport. */
    private static final double TELEPORT = 12.0;
    /** How far from a player its layers count. */
    private static final double RANGE = 160.0;

    /** Layers with a player in them or in sight of one. */
    private static volatile int occupied;
    /** Layers with a player in them. */
    private static volatile int inhabited;
    /** Ticks between re-reads of a player that already has a layer. */
    private static final int EVERY = 10;

    private ZoneLayers() {
    }

    /** Whether layers are active here: server side, in the zone, and enabled in the config. */
    public static boolean applies(Level level) {
        return !level.f_46443_
                && level.m_46472_() == PackLevels.RADMAGSTORIC_ZONE
                && PerformanceConfig.zoneLayersEnabled();
    }

    /** The layers containing a player, or in sight of one. */
    public static int occupiedMask() {
        return occupied;
    }

    /** The layers containing a player, without the ones only seen. */
    public static int inhabitedMask() {
        return inhabited;
    }

    public static boolean isOccupied(int layer) {
        // Reads the volatile occupied mask as of the last update; a player only looking into the
        // layer also makes it occupied.
        return (occupied & (1 << layer)) != 0;
    }

    /**
     * The layers held by the players within {@code range} of the given x/z, or -1 when no player is
     * that near.
     */
    public static int maskNear(double x, double z, double range) {
        // -1 and 0 differ: -1 means no player is in range, 0 means players are in range but hold
        // no layer yet. Math.max turns the -1 into 0 before the first OR; two players in range
        // holding 0b001 and 0b110 give 0b111. Distance is compared squared on x and z only, so
        // height is ignored.
        int mask = -1; // -1: no player within range
        for (var e : PLAYER_POS.entrySet()) {
            var p = e.getValue();
            double dx = p.f_82479_ - x;
            double dz = p.f_82481_ - z;
            if (dx * dx + dz * dz > range * range) {
                continue;
            }
            mask = Math.max(mask, 0) | PLAYER_MASK.getOrDefault(e.getKey(), 0);
        }
        return mask;
    }

    /** The spawning read, over {@code RANGE}. */
    public static int maskNear(double x, double z) {
        return maskNear(x, z, RANGE);
    }

    /** A player's own layer, -1 until they have been placed. */
    public static int layerOf(UUID player) {
        return PLAYER_LAYER.getOrDefault(player, -1);
    }

    /** The layers a player holds, their own included. */
    public static int maskOf(UUID player) {
        return PLAYER_MASK.getOrDefault(player, 0);
    }

    /**
     * Whether a mob's assigned layer is held by no player near it. False when the mob has no layer
     * assigned, or when no player is within range.
     */
    public static boolean inEmptyLayer(Mob mob) {
        // A mob not implementing ZoneLayered, one never assigned a layer, and one with no player
        // in range all count as not empty. Assigned layer 2 with a nearby mask of 0b011 gives
        // true.
        if (!(mob instanceof ZoneLayered tag)) {
            return false;
        }
        int layer = tag.aacore$zoneLayer();
        if (layer < 0) {
            return false;
        }
        int near = maskNear(mob.m_20185_(), mob.m_20189_());
        return near >= 0 && (near & (1 << layer)) == 0;
    }

    /** Refreshes each player's layer and sight, and the masks of occupied layers. */
    public static void update(ServerLevel level) {
        // The world time drives the stagger below; present collects every player seen in this pass
        // so departed ones can be purged afterwards.
        long now = level.m_46467_();
        Set<UUID> present = new HashSet<>();
        for (ServerPlayer p : level.m_6907_()) {
            var id = p.m_20148_();
            present.add(id);
            // A teleport is read by distance: the player's layer and mask are dropped and read anew.
            var here = p.m_20182_();
            // The previous position is swapped out first so the jump test compares to the last
            // update; moving more than 12 blocks (squared distance over 144) drops the layer and
            // mask, which makes the player unplaced, so they are read this same tick and every
            // layer they hold is treated as new.
            var before = PLAYER_POS.put(id, here);
            if (before != null && before.m_82557_(here) > TELEPORT * TELEPORT) {
                PLAYER_LAYER.remove(id);
                PLAYER_MASK.remove(id);
            }
            // A placed player is re-read only every EVERY ticks, staggered by entity id; an unplaced
            // one is read at once.
            if ((now + p.m_19879_()) % EVERY != 0 && PLAYER_LAYER.containsKey(id)) {
                continue;
            }
            boolean newcomer = !PLAYER_LAYER.containsKey(id);
            // floorBelow gives MIN_VALUE when no floor lies within 64 blocks or the chunk is not
            // loaded; then the player's own Y, truncated to an int, is classified instead.
            int floorY = floorBelow(level, p.m_20183_());
            int raw = floorY == Integer.MIN_VALUE
                ? (int) p.m_20186_() // no floor found: read where the player is
                : floorY;
            // settle receives the previous layer or -1, so a first reading is taken as it is.
            int layer = settle(raw, PLAYER_LAYER.getOrDefault(id, -1));
            PLAYER_LAYER.put(id, layer);
            PLAYER_SEEN.put(id, sight(level, p, layer));
            backfillNew(p, layer, newcomer);
        }
        // Entries for players no longer in the level are dropped from all four maps so a departed
        // player holds no layer.
        PLAYER_LAYER.keySet().retainAll(present);
        PLAYER_SEEN.keySet().retainAll(present);
        PLAYER_MASK.keySet().retainAll(present);
        PLAYER_POS.keySet().retainAll(present);
        int standing = 0;
        int seen = 0;
        // Both masks are rebuilt from every present player on each call, including those not
        // re-read this tick, and then published through the volatile fields, inhabited first.
        for (int l : PLAYER_LAYER.values()) {
            standing |= 1 << l;
        }
        for (int s : PLAYER_SEEN.values()) {
            seen |= s;
        }
        inhabited = standing;
        occupied = standing | seen;
    }

    /** Records the layers a player now holds and queues a backfill for each one newly added. */
    private static void backfillNew(ServerPlayer p, int layer, boolean newcomer) {
        // Only bits present now and absent before trigger a backfill: a previous mask of 0b010 and
        // a new one of 0b011 queue layer 0 alone. The mask is stored before queuing, and a layer
        // dropped from the mask is never queued.
        int mask = (1 << layer) | PLAYER_SEEN.getOrDefault(p.m_20148_(), 0);
        int prev = PLAYER_MASK.getOrDefault(p.m_20148_(), 0);
        PLAYER_MASK.put(p.m_20148_(), mask);
        for (int l = 0; l < LAYERS; l++) {
            if ((mask & ~prev & (1 << l)) != 0) {
                ZoneLayerBackfill.queue(p, l, newcomer);
            }
        }
    }

    /**
     * The layers between a player's own and the one their view ends in, their own excluded. Only read
     * while the player looks steeply down.
     */
    private static int sight(ServerLevel level, ServerPlayer p, int own) {
        // A pitch below 60 degrees, or a player with no layer yet, yields no seen layers.
        if (own < 0 || p.m_146909_() < 60.0F) {
            return 0;
        }
        var eye = p.m_146892_();
        var look = p.m_20154_();
        var hit = rayEnd(level, eye, look);
        int target = hit == null ? -1 : layerOf(level, BlockPos.m_274446_(hit));
        if (target < 0 || target == own) {
            return 0;
        }
        int mask = 0;
        // Every layer between own and target is set, then own is removed: own 2 and target 0 give
        // 0b111 without 0b100, that is 0b011.
        for (int l = Math.min(own, target); l <= Math.max(own, target); l++) {
            mask |= 1 << l;
        }
        return mask & ~(1 << own);
    }

    /** How far ahead the view is walked, and how finely. */
    private static final double SIGHT = 96.0;
    private static final float VERTICAL = 30.0f;
    private static final double STEP = 0.5;

    /**
     * Where the view stops: the last point before the first solid block or the world's edge, or the far
     * end. Null when the view reaches a chunk that is not loaded.
     */
    private static Vec3 rayEnd(ServerLevel level, Vec3 eye, Vec3 look) {
        // Samples every 0.5 blocks up to 96 blocks, 192 points; a returned point is the sample
        // before the first solid block, so it lies in open space in front of the surface that
        // stopped the view.
        var cursor = new BlockPos.MutableBlockPos();
        Vec3 last = eye;
        for (double t = STEP; t <= SIGHT; t += STEP) {
            var at = eye.m_82549_(look.m_82490_(t));
            cursor.m_122178_(Mth.m_14107_(at.f_82479_), Mth.m_14107_(at.f_82480_), Mth.m_14107_(at.f_82481_));
            // Leaving the build height ends the view at the last sample; an unloaded chunk returns
            // null, which sight treats as no target.
            if (cursor.m_123342_() < level.m_141937_() || cursor.m_123342_() >= level.m_151558_()) {
                return last;
            }
            LevelChunk chunk = level.m_7726_().m_7131_(cursor.m_123341_() >> 4, cursor.m_123343_() >> 4);
            if (chunk == null) {
                return null;
            }
            if (chunk.m_8055_(cursor).m_280555_()) {
                return last;
            }
            last = at;
        }
        return last;
    }

    /** The layer a floor at this Y belongs to. */
    private static int layerOfFloor(int floorY) {
        // With SPLIT = {-27, 26}: a floor at -28 gives layer 0, -27 and 25 give 1, and 26 gives 2.
        return floorY < SPLIT[0] ? 0 : floorY < SPLIT[1] ? 1 : 2;
    }

    /**
     * Which layer a reading belongs to, given where it was last confirmed. Inside the {@code BUFFER} band
     * around a split the previous layer holds, so a boundary straddle stops flapping.
     */
    private static int settle(int floorY, int previous) {
        // Moving up, the reading must reach the split plus BUFFER: from layer 1 a floor at 27
        // stays 1 while 29 becomes 2 (26 + 3). Moving down it must fall below the split minus
        // BUFFER: from layer 2 a floor at 23 stays 2 and 22 becomes 1. A jump across two layers
        // always clears the nearer split by far more than BUFFER.
        int raw = layerOfFloor(floorY);
        if (previous < 0 || raw == previous) {
            return raw;
        }
        if (raw > previous) {
            return floorY >= SPLIT[previous] + BUFFER ? raw : previous;
        }
        return floorY < SPLIT[previous - 1] - BUFFER ? raw : previous;
    }

    /** The biome tag of the open caves, which belong to no layer. */
    private static final TagKey<Biome> OPEN_CAVES =
        TagKey.m_203882_(Registries.f_256952_,
            new ResourceLocation("abyssal_ascent", "radmagstoric/cave_biomes"));

    /** Whether a position sits in an open-cave biome. */
    public static boolean inOpenCave(LevelReader level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(OPEN_CAVES);
    }

    /** Which layer a position is in, or -1 where there is no floor under it, or it is in an open cave. */
    public static int layerOf(Level level, BlockPos pos) {
        // Open caves are checked first, so a position there has no layer even with a floor under
        // it; this path also needs the chunk loaded, through floorBelow.
        if (inOpenCave(level, pos)) {
            return -1;
        }
        int floorY = floorBelow(level, pos);
        return floorY == Integer.MIN_VALUE ? -1 : layerOfFloor(floorY);
    }

    /**
     * Whether chunk generation may place a creature at a position: always where it has no layer or no
     * player is within {@code GEN_RANGE}, else only in a layer a near player stands in or sees.
     */
    public static boolean allowsGenerated(ServerLevel level, LevelReader reader, BlockPos pos) {
        // generatedLayer reads through the reader handed in by generation, not through the level's
        // loaded chunks.
        int layer = generatedLayer(reader, pos);
        if (layer < 0) {
            return true;
        }
        int mask = 0;
        boolean any = false;
        for (ServerPlayer p : level.m_6907_()) {
            double dx = p.m_20185_() - pos.m_123341_();
            double dz = p.m_20189_() - pos.m_123343_();
            if (dx * dx + dz * dz > GEN_RANGE * GEN_RANGE) {
                continue;
            }
            any = true;
            // A near player's own layer here is taken from the block below their feet (their Y
            // floored, minus one), not from the settled layer, so it holds even before update has
            // placed them; seen layers still come from the last sight reading.
            mask |= 1 << layerOfFloor((int) Math.floor(p.m_20186_()) - 1);
            mask |= PLAYER_SEEN.getOrDefault(p.m_20148_(), 0);
        }
        // With no player within 320 blocks on x and z the placement is allowed; otherwise the
        // position's layer must be in the combined mask.
        return !any || (mask & (1 << layer)) != 0;
    }

    /** How far from a player a generated creature is judged. */
    private static final double GEN_RANGE = 320.0;

    /** A position's layer by its floor, or -1 in an open cave or where there is no floor. */
    public static int layerAt(LevelReader reader, BlockPos pos) {
        // Gives callers that have only a LevelReader the same reading generation uses.
        return generatedLayer(reader, pos);
    }

    /** The layer by the first solid block at or below the point, within {@code SCAN} blocks; -1 in an
     *  open cave or where none is found. */
    private static int generatedLayer(LevelReader reader, BlockPos from) {
        if (inOpenCave(reader, from)) {
            return -1;
        }
        var cursor = from.m_122032_();
        // The scan starts at the point, capped one below the build top, and goes down at most 64
        // blocks, never under the build bottom.
        int bottom = Math.max(reader.m_141937_(), from.m_123342_() - SCAN);
        for (int y = Math.min(from.m_123342_(), reader.m_151558_() - 1); y >= bottom; y--) {
            if (reader.m_8055_(cursor.m_142448_(y)).m_280555_()) {
                return layerOfFloor(y);
            }
        }
        return -1;
    }

    /** The Y of the first solid block at or below {@code from}, within {@code SCAN} blocks, or MIN_VALUE
     *  when there is none or the chunk is not loaded. */
    private static int floorBelow(Level level, BlockPos from) {
        // Reads only a chunk that is already loaded; an unloaded one gives MIN_VALUE instead of a
        // load. The whole scan stays in this one column.
        LevelChunk chunk = level.m_7726_().m_7131_(from.m_123341_() >> 4, from.m_123343_() >> 4);
        if (chunk == null) {
            return Integer.MIN_VALUE;
        }
        var cursor = new BlockPos.MutableBlockPos(from.m_123341_(), from.m_123342_(), from.m_123343_());
        int bottom = Math.max(level.m_141937_(), from.m_123342_() - SCAN);
        for (int y = Math.min(from.m_123342_(), level.m_151558_() - 1); y >= bottom; y--) {
            BlockState state = chunk.m_8055_(cursor.m_142448_(y));
            if (state.m_280555_()) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }
}
