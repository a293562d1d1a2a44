/*
 * Finds the next block a quarry's smasher should dig and keeps the chunks of its area loaded.
 * Every highest overload funnels into the six-argument scan. It walks the loaded chunks of the
 * area section by section from the top down and hands each section to bestInSection, sharing one
 * set of capped columns between those calls so that a barrier seen higher up hides everything
 * under it. hold, preload and preloadBelow put timed tickets on the area's chunks, either in the
 * level itself or in the dimension QuarryDescent reports below it. homeWork reuses the scan to
 * tell whether the home smasher still has work.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariant;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;

/**
 * Scans of the area a quarry's smasher can reach, and chunk loading for that area.
 */
public final class QuarryDigSite {

    // Chunk ticket that keeps a quarry's area loaded.
    static final TicketType<ChunkPos> TICKET = TicketType.m_9465_("aacore_quarry",
            Comparator.comparingLong(ChunkPos::m_45588_), 100);

    private QuarryDigSite() {}

    /** A minable block the smasher accepts, or one matching the liquid target. */
    static boolean wanted(BlockState b, Predicate<BlockState> liquidTarget,
                          Predicate<BlockState> myTarget) {
        // The && binds tighter than ||, so a block matching liquidTarget is wanted even when it
        // fails minable or myTarget; a null myTarget accepts every minable block and a null
        // liquidTarget adds nothing.
        return minable(b) && (myTarget == null || myTarget.test(b))
                || liquidTarget != null && liquidTarget.test(b);
    }

    /** Not tagged unmoveable, not air, not replaceable and not unbreakable. */
    static boolean minable(BlockState b) {
        return !b.m_204336_(ACTagRegistry.UNMOVEABLE) && !b.m_60795_()
                && !b.m_247087_() && b.m_60734_().m_155943_() >= 0.0F;
    }

    /** Highest wanted block in the area, scanning down from the top of the level's stack range. */
    public static BlockPos highest(ServerLevel level, AABB area) {
        // Starts one row below element 1 of the stack range, with an empty blocked set and no
        // liquid or variant filter.
        return highest(level, area, StackSpace.range(level)[1] - 1, Set.of());
    }

    /** Highest wanted block in the area at or below {@code top}, skipping blocked columns. */
    public static BlockPos highest(ServerLevel level, AABB area, int top, Set<Long> blocked) {
        return highest(level, area, top, blocked, null);
    }

    /** As above, also accepting blocks matching the liquid target. */
    public static BlockPos highest(ServerLevel level, AABB area, int top, Set<Long> blocked,
                                   Predicate<BlockState> liquidTarget) {
        return highest(level, area, top, blocked, liquidTarget, null);
    }

    /** Scans the loaded chunks of the area from {@code top} down to the build floor and returns
     *  the highest wanted block (lowest x, then lowest z on ties), or null when there is none. */
    public static BlockPos highest(ServerLevel level, AABB area, int top, Set<Long> blocked,
                                   Predicate<BlockState> liquidTarget,
                                   Predicate<BlockState> myTarget) {
        // The area's faces are excluded: an area from x 0 to 10 scans columns 1 through 9, both
        // ends inclusive.
        int x0 = (int) (area.f_82288_ + 1), x1 = (int) area.f_82291_ - 1;
        int z0 = (int) (area.f_82290_ + 1), z1 = (int) area.f_82293_ - 1;
        int bottom = level.m_141937_();
        List<LevelChunk> chunks = new ArrayList<>();
        for (ChunkPos cp : chunks(area)) {
            LevelChunk c = level.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_);
            if (c != null) chunks.add(c);          // a chunk not loaded has no block to dig here
        }
        // Columns capped by a block the smasher cannot reach past: nothing below it counts.
        Set<Long> dead = new HashSet<>();
        // dead lives for the whole scan, so a cap found in a higher section still removes that
        // column from every lower one.
        int[] bounds = {x0, x1, z0, z1};
        // Sections top-down; the first section holding a candidate decides.
        for (int y = (top >> 4); y >= bottom >> 4; y--) {
            // y counts sections, not blocks: top 70 starts at section 4 (blocks 64 to 79). best is
            // reset for each section but threaded through every chunk, so all chunks of one
            // section compete for a single result.
            BlockPos best = null;
            for (LevelChunk chunk : chunks) {
                // Sections this chunk's range does not reach give an index outside its array,
                // which the next line skips.
                int idx = chunk.m_151566_(y);
                if (idx < 0 || idx >= chunk.m_7103_().length) continue;   // outside this chunk's sections
                LevelChunkSection s = chunk.m_183278_(idx);
                if (s.m_188008_()) continue;                              // only air: nothing to find
                best = bestInSection(chunk, s, y, top, bottom, bounds, dead, blocked,
                        liquidTarget, myTarget, best);
            }
            if (best != null) return best;        // higher sections held no candidate
        }
        return null;
    }

    /** @return the updated best */
    static BlockPos bestInSection(LevelChunk chunk, LevelChunkSection s, int y, int top,
                                  int bottom, int[] bounds, Set<Long> dead, Set<Long> blocked,
                                  Predicate<BlockState> liquidTarget, Predicate<BlockState> myTarget,
                                  BlockPos best) {
        // The mutable position is reused for every write, so stored results are immutable copies
        // that later writes cannot move.
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        ChunkPos cp = chunk.m_7697_();
        // A barrier that is not minable caps its column only below the top four rows: with top 70
        // the band is 67, so one at 67 to 70 leaves the column open, while one at 66 caps it; a
        // minable barrier caps at any row.
        int band = top - 3;                          // below this row any barrier caps a column
        // Rows are clipped to both the section and the top-to-floor range, and the scan stops once
        // below best's row, since lower rows cannot win; best's own row is still read so ties can
        // be broken.
        for (int by = Math.min(top, (y << 4) + 15); by >= Math.max(bottom, y << 4)
                && (best == null || by >= best.m_123342_()); by--) {
            // Bounds are clipped to this chunk's block range, so the & 15 local coordinates below
            // always fall inside this section.
            for (int x = Math.max(bounds[0], cp.m_45604_()); x <= Math.min(bounds[1], cp.m_45608_()); x++)
            for (int z = Math.max(bounds[2], cp.m_45605_()); z <= Math.min(bounds[3], cp.m_45609_()); z++) {
                BlockState bs = s.m_62982_(x & 15, by & 15, z & 15);
                // Columns are keyed by packing block x and z as ChunkPos packs chunk coordinates;
                // the blocked set uses the same key.
                long col = ChunkPos.m_45589_(x, z);
                if (dead.contains(col)) continue;
                // A block the smasher cannot reach past caps the column.
                if (QuarryBlocked.blocksReach(bs, myTarget) && (minable(bs) || by < band)) {
                    // The capping block is itself skipped, even when it would be wanted.
                    dead.add(col);
                    continue;
                }
                if (!wanted(bs, liquidTarget, myTarget)) continue;
                if (!blocked.isEmpty() && blocked.contains(ChunkPos.m_45589_(x, z))) continue;
                // Higher y wins, then lower x, then lower z: (5, 40, 9) beats (7, 40, 2), and both
                // lose to any block at y 41.
                if (best == null || by > best.m_123342_() || (by == best.m_123342_()
                        && (x < best.m_123341_()
                        || x == best.m_123341_() && z < best.m_123343_())))
                    best = mp.m_122178_(x, by, z).m_7949_();
            }
        }
        return best;
    }

    /** First minable block on the bottom row of the area, on a server level with a dimension below it. */
    public static Optional<BlockPos> floorRow(Level level, AABB area) {
        // Only the single row at the level's minimum build height is checked.
        if (area == null || level.f_46443_ || QuarryDescent.below(level) == null) return Optional.empty();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int x = (int) (area.f_82288_ + 1); x < (int) area.f_82291_; x++)
        for (int z = (int) (area.f_82290_ + 1); z < (int) area.f_82293_; z++) {
            mp.m_122178_(x, level.m_141937_(), z);
            if (QuarryBlockEntity.isMinable(level, mp)) return Optional.of(mp.m_7949_());
        }
        return Optional.empty();
    }

    /** The chunks the area touches. */
    static Set<ChunkPos> chunks(AABB area) {
        Set<ChunkPos> cs = new HashSet<>();
        // Flooring before the shift maps negative coordinates correctly; the chunks holding both
        // faces are included, so an area from 0 to 16 touches chunk columns 0 and 1.
        for (int cx = (int) Math.floor(area.f_82288_) >> 4; cx <= (int) Math.floor(area.f_82291_) >> 4; cx++)
        for (int cz = (int) Math.floor(area.f_82290_) >> 4; cz <= (int) Math.floor(area.f_82293_) >> 4; cz++)
            cs.add(new ChunkPos(cx, cz));
        return cs;
    }

    /** Adds a quarry ticket to every chunk of the area in the level. */
    static void hold(ServerLevel level, AABB area) {
        // TICKET has a lifespan of 100 ticks, so these radius-2 tickets lapse unless this is
        // called again.
        for (ChunkPos cp : chunks(area)) level.m_7726_().m_8387_(TICKET, cp, 2, cp);
    }

    /** Holds the area loaded in the dimension below the home level, if there is one. */
    static void preload(MinecraftServer server, ServerLevel homeWorld, AABB area) {
        StackSpace.Across below = QuarryDescent.below(homeWorld);
        ServerLevel down = below == null ? null : server.m_129880_(below.dimension());
        if (down != null) hold(down, area);
    }

    /** Preloads the area below when a player is within view distance of the quarry. */
    public static void preloadBelow(ServerLevel home, BlockPos quarry, AABB area) {
        if (area == null) return;
        // View distance in chunks times 16 gives blocks: 10 chunks means 160 blocks, measured
        // horizontally to the quarry block's centre.
        double radius = home.m_7654_().m_6846_().m_184213_() * 16;
        for (ServerPlayer p : home.m_6907_()) {
            double dx = p.m_20185_() - quarry.m_123341_() - 0.5;
            double dz = p.m_20189_() - quarry.m_123343_() - 0.5;
            if (dx * dx + dz * dz > radius * radius) continue;
            // One player in range is enough; returning keeps tickets from being added once per
            // nearby player.
            preload(home.m_7654_(), home, area);
            return;
        }
    }

    /**
     * True only when every touched chunk is already loaded; the check itself loads nothing.
     */
    static boolean loaded(ServerLevel level, AABB area) {
        for (ChunkPos cp : chunks(area))
            if (level.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_) == null) return false;
        return true;
    }

    /** The quarry position while its home smasher still finds a target in the home level below
     *  the quarry, empty when it finds none, and {@code fallback} when there is no home smasher. */
    public static Optional<BlockPos> homeWork(ServerLevel home, BlockPos q, AABB area,
                                        Optional<BlockPos> fallback) {
        QuarrySmasherEntity s = area == null ? null : QuarryDescent.homeSmasher(home, area, q);
        if (s == null) return fallback;
        SmasherVariant v = SmasherVariants.of(s);
        // Scans from three rows above the quarry, using the variant's targets as the liquid target
        // and its allowed blocks as the smasher filter.
        BlockPos h = highest(home, area, q.m_123342_() + 3,
                QuarryBlocked.blockedColumns(home.m_46472_(), home.m_46472_(), q),
                v.targets(), v.allowed());
        // The found block is discarded; only whether one exists matters.
        return h != null ? Optional.of(q) : Optional.empty();
    }

}
