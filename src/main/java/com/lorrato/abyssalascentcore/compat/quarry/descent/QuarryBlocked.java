/*
 * Finds the columns of a quarry box that its smasher cannot work. Columns given up on because of
 * lava are remembered in BLOCKED per layer, home and quarry. Columns with blocks in the way are
 * found by scanning loaded chunks with collectBlocked and columnBlocked. upperBlockedFor walks the
 * layers above a dimension, down from the job's home, and caches a sweep in the job only when
 * every chunk was loaded. dropTargetIfBlocked makes a live smasher drop its target when a block is
 * placed above it, and forgetBlocked clears a quarry's records in every layer.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;

/**
 * Columns under a quarry that its smasher cannot work: columns given up on because of lava above
 * them, and columns with blocks in the way that the smasher may not or cannot mine.
 */
public final class QuarryBlocked {
    /** "layer|home|quarry" -> columns given up on, packed as {@link ChunkPos#m_45589_}. */
    static final Map<String, Set<Long>> BLOCKED = new ConcurrentHashMap<>();

    private QuarryBlocked() {
    }

    /**
     * The parts are joined as layer|home|quarry in that order; forgetBlocked matches on the
     * trailing "|home|quarry", so changing the order breaks it.
     */
    static String blockedKey(ResourceKey<Level> level, ResourceKey<Level> home, BlockPos quarry) {
        return level.m_135782_() + "|" + home.m_135782_() + "|" + quarry.m_121878_();
    }

    public static Set<Long> blockedColumns(ResourceKey<Level> level, ResourceKey<Level> home, BlockPos quarry) {
        Set<Long> columns = BLOCKED.get(blockedKey(level, home, quarry));
        // Returns the stored set itself, so later additions show through; the empty Set.of() is
        // immutable.
        return columns == null ? Set.of() : columns;
    }

    /**
     * Whether lava stands directly above {@code target} in {@code level}. If so, the lava is left
     * alone and this column of the quarry is recorded as given up on.
     */
    public static boolean lavaInTheWay(ServerLevel level, BlockPos target, ResourceKey<Level> home, BlockPos quarry) {
        // The block one above the target; only lava there makes the column count as given up on.
        BlockPos.MutableBlockPos above = target.m_7494_().m_122032_();
        if (!level.m_6425_(above).m_205070_(FluidTags.f_13132_)) {
            return false;
        }
        // Keyed by the level the lava was found in, so the column is given up on only in that
        // layer.
        BLOCKED.computeIfAbsent(blockedKey(level.m_46472_(), home, quarry), k -> new HashSet<>())
                .add(ChunkPos.m_45589_(target.m_123341_(), target.m_123343_()));
        QuarryLog.info("[quarry descent] lava above {} in {}: left alone, and that column of the"
                + " quarry at {} given up on", target, level.m_46472_().m_135782_(), quarry);
        return true;
    }

    /**
     * Every column the quarry's smasher cannot work in {@code level}: the columns given up on there,
     * those blocked in the layers above ({@code upper}), and, when the box is known, those blocked
     * in this layer from {@code top} down to just above {@code layerY}.
     */
    public static Set<Long> unworkableColumns(ServerLevel level, ResourceKey<Level> home, BlockPos quarry,
                                              AABB box, int layerY, int top, Predicate<BlockState> allowed,
                                              Set<Long> upper) {
        // Copied so that adding upper and scanned columns never changes the stored set.
        Set<Long> columns = new HashSet<>(blockedColumns(level.m_46472_(), home, quarry));
        columns.addAll(upper);
        if (box != null) {
            // The scan stops at layerY + 1, so the layer's own row is not checked: with layerY 40,
            // rows from top down to 41 are scanned.
            collectBlocked(level, box, top, layerY + 1, allowed, columns);
        }
        return columns;
    }

    /** {@code base} itself when {@code upper} is empty, so nothing is copied; otherwise both joined. */
    static Set<Long> withUpper(Set<Long> base, Set<Long> upper) {
        // Callers that get base back must not modify it, since it may be a stored set.
        if (upper.isEmpty()) {
            return base;
        }
        Set<Long> both = new HashSet<>(base);
        both.addAll(upper);
        return both;
    }

    /**
     * The columns blocked in the layers of the stack above {@code dimension}, walked down from the
     * job's home. Only a sweep that saw every chunk is cached per dimension; an incomplete one holds
     * the missing dig site and marks the job as incomplete.
     */
    static Set<Long> upperBlockedFor(MinecraftServer server, QuarryJob job, ResourceKey<Level> dimension) {
        // Any change marked dirty throws away every cached dimension at once.
        if (job.upperDirty) {
            job.upperCache.clear();
            job.upperDirty = false;
        }
        Set<Long> cached = job.upperCache.get(dimension);
        if (cached != null) {
            return cached;
        }
        Set<Long> found = new HashSet<>();
        boolean complete = true;
        Predicate<BlockState> allowed = SmasherVariants.byId(job.variant).allowed();
        ServerLevel level = server.m_129880_(job.home);
        ResourceKey<Level> current = job.home;
        int depth = 0;
        // Walks layer by layer until it reaches the requested dimension, runs out of levels or a
        // box, or has taken 16 steps.
        while (level != null && job.box != null && !current.equals(dimension)
                && depth < 16) {
            // In the home layer the scan starts three rows above the quarry. In lower layers it
            // starts one below StackSpace's upper bound. Integer.MIN_VALUE as lowest leaves the
            // level's minimum build height as the only floor.
            if (!collectBlocked(level, job.box, current.equals(job.home)
                            ? job.quarry.m_123342_() + 3 // in its home, from just above the quarry
                            : StackSpace.range(level)[1] - 1,
                    Integer.MIN_VALUE, allowed, found)) {
                complete = false;
                QuarryDigSite.hold(level, job.box);
            }
            // No way down from this layer means the stack ends here, even if the requested
            // dimension was never reached.
            StackSpace.Across way = QuarryDescent.below(level);
            if (way == null) {
                break;
            }
            current = way.dimension();
            level = server.m_129880_(current);
            depth++;
        }
        // Only set when a sweep actually runs; a cached result leaves the flag as it was.
        job.upperIncomplete = !complete;
        // Only a sweep that saw the whole box is kept.
        if (complete) {
            // An incomplete result is still returned but not cached, so the next call sweeps
            // again.
            job.upperCache.put(dimension, found);
        }
        return found;
    }

    /**
     * Adds to {@code out} the columns inside the box's walls that are blocked between {@code top}
     * and {@code lowest}, clamped to the level's build height. Chunks that are not loaded are
     * skipped.
     *
     * @return whether every chunk of the box was loaded
     */
    static boolean collectBlocked(ServerLevel level, AABB box, int top, int lowest,
                                  Predicate<BlockState> allowed, Set<Long> out) {
        boolean complete = true;
        // Inner bounds inclusive: with minX 10.0 and maxX 20.0 the columns run from x 11 to 19,
        // matching IdleQuarry.covers.
        int minX = (int) (box.f_82288_ + 1.0);
        int maxX = (int) box.f_82291_ - 1;
        int minZ = (int) (box.f_82290_ + 1.0);
        int maxZ = (int) box.f_82293_ - 1;
        int bottom = level.m_141937_();
        int floor = StackSpace.range(level)[0];
        for (ChunkPos chunkPos : QuarryDigSite.chunks(box)) {
            LevelChunk chunk = level.m_7726_().m_7131_(chunkPos.f_45578_, chunkPos.f_45579_);
            if (chunk == null) {
                complete = false;
                continue;
            }
            // Only the part of the box that lies in this chunk is scanned, so each column is
            // visited once across all chunks.
            for (int x = Math.max(minX, chunkPos.m_45604_()); x <= Math.min(maxX, chunkPos.m_45608_()); x++) {
                for (int z = Math.max(minZ, chunkPos.m_45605_()); z <= Math.min(maxZ, chunkPos.m_45609_()); z++) {
                    long column = ChunkPos.m_45589_(x, z);
                    // Columns already known are not scanned again. The scan range is clamped to
                    // the build height, while the unclamped top is still passed for the top-rows
                    // rule.
                    if (!out.contains(column)
                            && columnBlocked(chunk, x, z,
                            Math.min(top, level.m_151558_() - 1),
                            Math.max(bottom, lowest), top, floor, allowed)) {
                        out.add(column);
                    }
                }
            }
        }
        return complete;
    }

    /**
     * Whether one column, scanned down from {@code from} to {@code to}, holds a block in the way: a
     * minable block the smasher may not take, anywhere, or any other solid block below the top three
     * rows and at least five above {@code floor}.
     */
    static boolean columnBlocked(LevelChunk chunk, int x, int z, int from, int to,
                                 int top, int floor, Predicate<BlockState> allowed) {
        for (int y = from; y >= to; y--) {
            int index = chunk.m_151564_(y);
            LevelChunkSection section = chunk.m_183278_(index);
            // Example: a y of 70 in an empty section is set to 64, and after y-- the scan
            // continues at 63, the top of the section below.
            if (section.m_188008_()) { // an empty section: skip the rest of it
                y = y >> 4 << 4; // the loop's y-- then moves into the section below
                continue;
            }
            // x, y and z are masked to their positions within the 16-block section.
            BlockState state = section.m_62982_(x & 15, y & 15, z & 15);
            // A minable block that is not allowed blocks at any height. Any other blocking block
            // counts only when y < top - 3 and y >= floor + 5. With top 100 and floor 0, that
            // means rows 5 to 96.
            if (blocksReach(state, allowed) && (QuarryDigSite.minable(state)
                    || y < top - 3 && y >= floor + 5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether {@code state} stands in the smasher's way: neither air nor replaceable, and either not
     * minable or not allowed for this smasher.
     */
    static boolean blocksReach(BlockState state, Predicate<BlockState> allowed) {
        // A null predicate allows every minable block, so only unminable blocks stand in the way.
        return !state.m_60795_() && !state.m_247087_()
                && (!QuarryDigSite.minable(state) || allowed != null && !allowed.test(state));
    }

    /**
     * A block placed in the column of a live smasher's target, above the target and in its way,
     * makes the smasher let go of the target and look again. Placements in another layer of the
     * stack are shifted by the job's offset for that layer first.
     */
    static void dropTargetIfBlocked(ServerLevel home, QuarryKey key, ServerLevel placedIn, BlockPos pos,
                                    BlockState placed) {
        // Only quarries listed in QuarryWake.LIVE are considered, and the smasher is looked up in
        // the home level.
        AABB box = QuarryWake.LIVE.get(key);
        QuarrySmasherEntity smasher = box == null ? null : QuarryDescent.homeSmasher(home, box, key.pos());
        BlockPos target = smasher == null ? null : smasher.getTargetPos();
        // Only a placement in the target's own x/z column, of a block that blocksReach rejects,
        // goes any further.
        if (target != null && target.m_123341_() == pos.m_123341_() && target.m_123343_() == pos.m_123343_()
                && blocksReach(placed, SmasherVariants.of(smasher).allowed())) {
            QuarryJob job = QuarryJobs.current == null ? null : QuarryJobs.current.map.get(key);
            // The offset applies only when the block was placed in another dimension than the
            // quarry's. It is 0 when there is no current job or no entry, and the float is
            // truncated: a shift of 320.0 with y -50 compares 270 against the target's y.
            int shift = !placedIn.m_46472_().equals(key.dimension()) && job != null
                    ? job.shifts.getOrDefault(placedIn.m_46472_(), 0.0F).intValue() : 0;
            // Strictly above: a block placed at the target's own height does not release the
            // smasher.
            if (pos.m_123342_() + shift > target.m_123342_()) {
                smasher.setTargetPos(null);
                smasher.setSlamming(false);
                QuarryLog.info("[quarry descent] {} placed at {} in {} is in the way of the smasher of the quarry at {}: it lets go of {} and looks again",
                        placed.m_60734_(), pos, placedIn.m_46472_().m_135782_(), key.pos(), target);
            }
        }
    }

    /** Forgets the columns given up on for one quarry, in every layer. */
    static void forgetBlocked(ResourceKey<Level> home, BlockPos quarry) {
        // Matches on the key's trailing home|quarry part, so the entries for every layer go at
        // once.
        BLOCKED.keySet()
                .removeIf(key -> key.endsWith("|" + home.m_135782_() + "|" + quarry.m_121878_()));
    }
}
