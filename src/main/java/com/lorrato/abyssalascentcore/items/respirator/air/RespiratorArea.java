/*
 * Keeps one Respirator's breathable region as a weighted shortest-path tree over packed block
 * positions, and repairs it piece by piece instead of rebuilding it. Callers queue work through
 * searchPending, the changed set and the loaded set, then call step repeatedly while busy is true.
 * Each step runs the first flood, retries one loaded chunk or repairs one changed block. dist and
 * byDist always hold the same entries. Every block that joins or leaves is passed to
 * Respirators.cover or uncover, and cost entries are dropped once no settled block and not the
 * Respirator borders them.
 */
package com.lorrato.abyssalascentcore.items.respirator.air;

import com.lorrato.abyssalascentcore.items.respirator.Respirators;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Comparator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * One Respirator's breathable area: a Dijkstra flood outward from the Respirator over passable
 * blocks, weighted by each block's entry cost, where a cost of 0 means impassable.
 *
 * <p>Only the distance from the Respirator is kept for each reached block. At most {@link #CAP}
 * blocks are kept; when full, the farthest block gives way to a nearer one.
 */
final class RespiratorArea {

    /**
     * Upper bound on dist.size(): spread evicts from the largest byDist bucket to stay within it,
     * and closed rescans every read block when the area was at this size before a cut.
     */
    static final int CAP = 500;

    /**
     * Default return of both dist and cost, so a get on an absent key yields -1; in dist any
     * negative value means not reached, in cost it means never read.
     */
    private static final byte UNKNOWN = -1;
    /** Nearest first. */
    private static final Comparator<Step> NEAREST = Comparator.comparingInt(Step::dist);

    final ServerLevel level;
    final BlockPos respirator;
    /**
     * The Respirator's position in the same packed form as every key, compared against neighbours
     * so a flood never enters the Respirator's own block.
     */
    private final long origin;

    /**
     * Settled blocks mapped to their shortest distance, the sum of entry costs along the route
     * including the first step off the Respirator.
     */
    private final Long2IntOpenHashMap dist = new Long2IntOpenHashMap();
    /** The reached blocks grouped by distance, so the far edge sheds without a scan. */
    private final TreeMap<Integer, LongOpenHashSet> byDist = new TreeMap<>();
    /** Entry cost of every block read so far; 0 is impassable. */
    private final Long2ByteOpenHashMap cost = new Long2ByteOpenHashMap();
    /** Chunks a flood has needed that were not loaded — retried when one arrives. */
    private final LongOpenHashSet waitingChunks = new LongOpenHashSet();

    /**
     * Blocks reported as changed, handled one per step in insertion order; the set ignores a
     * repeated add, so a block changed twice before its turn is checked once.
     */
    final LongLinkedOpenHashSet changed = new LongLinkedOpenHashSet();
    /**
     * Chunk keys reported as loaded, each handled in its own step ahead of any entry in changed.
     */
    final LongLinkedOpenHashSet loaded = new LongLinkedOpenHashSet();
    /**
     * True at creation so the first step runs the full flood.
     */
    boolean searchPending = true;
    /**
     * Set whenever a block joins the area, moves to a new distance or leaves it.
     */
    boolean unsent;
    long sentAt = Long.MIN_VALUE;

    /**
     * Reset at the start of each step and returned from it; counts level reads, settles, unsettles
     * and neighbour checks.
     */
    private int work;

    RespiratorArea(ServerLevel level, BlockPos respirator) {
        this.level = level;
        this.respirator = respirator.m_7949_();
        this.origin = respirator.m_121878_();
        // Both defaults are -1, so a missing key reads as not reached or not read without a
        // containsKey check.
        dist.defaultReturnValue(UNKNOWN);
        cost.defaultReturnValue(UNKNOWN);
    }

    /**
     * Never above CAP, since spread evicts one block for each new one once full and settle is only
     * called from spread.
     */
    int size() { return dist.size(); }

    /**
     * A new array of the settled positions; later changes to the area don't alter it.
     */
    long[] blocks() { return dist.keySet().toLongArray(); }

    /** Has this area read the cost of this block? */
    boolean watches(long pos) { return cost.containsKey(pos); }

    /** Is this chunk one the area needed but could not read? */
    boolean waitsFor(long chunk) { return waitingChunks.contains(chunk); }

    /**
     * True while any of the three kinds of work handled by step remains.
     */
    boolean busy() { return searchPending || !changed.isEmpty() || !loaded.isEmpty(); }

    /** One queued item's worth of work; returns the work done, at least 1. */
    int step() {
        work = 0;
        // The first flood runs before loaded chunks, and loaded chunks before block changes;
        // searchPending is cleared before searching so the same flood is not run twice.
        if (searchPending) {
            searchPending = false;
            search();
        } else if (!loaded.isEmpty()) {
            chunkLoaded(loaded.removeFirstLong());
        } else if (!changed.isEmpty()) {
            changedAt(changed.removeFirstLong());
        }
        return Math.max(1, work);
    }

    /** Uncovers every reached block and forgets everything this area knows. */
    void clear() {
        // dist is the only record of what was covered, so uncovering has to happen before the maps
        // are dropped. searchPending is left as it is.
        for (LongIterator it = dist.keySet().iterator(); it.hasNext(); ) {
            Respirators.uncover(level, it.nextLong());
        }
        dist.clear();
        byDist.clear();
        cost.clear();
        waitingChunks.clear();
        changed.clear();
        loaded.clear();
    }

    /** The first flood, starting from the Respirator's neighbours. */
    private void search() {
        // Seeds the frontier with each passable neighbour of the Respirator at a distance equal to
        // its entry cost: a neighbour of cost 3 starts at 3, and a cost-2 block beyond it settles
        // at 5. Neighbours in unread chunks come back as 0 and are left for chunkLoaded.
        PriorityQueue<Step> frontier = new PriorityQueue<>(NEAREST);
        for (Direction direction : Direction.values()) {
            long pos = BlockPos.m_121915_(origin, direction);
            byte c = costAt(pos);
            if (c != 0) {
                frontier.add(new Step(c, pos));
            }
        }
        spread(frontier);
    }

    /** A block we have read just changed. */
    private void changedAt(long pos) {
        // A block never read can't be part of any route, so its change needs no repair.
        byte was = cost.get(pos);
        if (was == UNKNOWN) {
            return;
        }
        byte to = AirPassage.cost(level, BlockPos.m_122022_(pos));
        work++;
        // -2 is the same result costAt treats as an unreadable chunk, so the cached cost is kept.
        if (to == -2 || to == was) {
            return;
        }
        // Stored before the repair so reach, cutOff and carried all see the new cost.
        cost.put(pos, to);
        // Cases: 0 to 4 opens, 4 to 2 opens, 2 to 4 closes, 4 to 0 closes. A cheaper block can
        // only shorten routes, so spreading from it is enough. A dearer one may have carried
        // routes that have to be torn down and rebuilt.
        if (to != 0 && (was == 0 || to <= was)) {
            opened(pos);  // passable now, or no dearer than before
        } else {
            closed(pos);  // impassable now, or dearer than before
        }
    }

    /** A block became passable or cheaper: it joins if a settled neighbour reaches it, and spreads. */
    private void opened(long pos) {
        // -1 when no settled neighbour touches the block and it is not next to the Respirator. A
        // settled block at 7 whose cost drops from 3 to 1 gets 5 here, and spread then lowers it
        // and every route through it.
        int arrival = reach(pos);
        if (arrival < 0) {
            return;
        }
        PriorityQueue<Step> frontier = new PriorityQueue<>(NEAREST);
        frontier.add(new Step(arrival, pos));
        spread(frontier);
    }

    /** A block became impassable or dearer. Only the blocks whose routes ran through it can be wrong. */
    private void closed(long pos) {
        // A block outside the area carries no routes, so nothing needs repair; its new cost is
        // already cached for later floods.
        if (dist.get(pos) < 0) {
            return;
        }
        // Read before the unsettle loop shrinks dist.
        boolean wasFull = dist.size() >= CAP;
        LongOpenHashSet cut = cutOff(pos);

        for (LongIterator it = cut.iterator(); it.hasNext(); ) {
            unsettle(it.nextLong());
        }

        // Re-attach the cut blocks through their settled neighbours. When the area was full,
        // blocks beyond the cap were dropped too, so every read block is reconsidered.
        PriorityQueue<Step> frontier = new PriorityQueue<>(NEAREST);
        for (LongIterator it = (wasFull ? cost.keySet() : cut).iterator(); it.hasNext(); ) {
            long pos2 = it.nextLong();
            // Blocks still settled keep their distances; only the ones now missing are offered
            // back.
            if (dist.containsKey(pos2)) {
                continue;
            }
            // reach sees only neighbours still settled, so a cut block whose every route ran
            // through the cut gets -1 here. It can still rejoin as spread settles its neighbours.
            int arrival = reach(pos2);
            work++;
            if (arrival >= 0) {
                frontier.add(new Step(arrival, pos2));
            }
        }
        spread(frontier);
    }

    /**
     * {@code pos} and the settled blocks whose shortest route depended on it, checked nearest first
     * so a block's possible carriers have all been judged before it is.
     */
    private LongOpenHashSet cutOff(long pos) {
        LongOpenHashSet cut = new LongOpenHashSet();
        PriorityQueue<Step> queue = new PriorityQueue<>(NEAREST);
        // pos itself is always cut, without the carried check, because its own cost is what
        // changed.
        queue.add(new Step(dist.get(pos), pos));
        while (!queue.isEmpty()) {
            Step step = queue.poll();
            work++;
            // Nearest-first order means every neighbour with a smaller distance has already been
            // decided, so carried sees the final cut state of each possible predecessor.
            if (cut.contains(step.pos) || (step.pos != pos && carried(step.pos, step.dist, cut))) {
                continue;
            }
            cut.add(step.pos);
            for (Direction direction : Direction.values()) {
                long neighbour = BlockPos.m_121915_(step.pos, direction);
                int there = dist.get(neighbour);
                // A neighbour whose distance fits a route through this block may depend on it.
                if (there >= 0 && !cut.contains(neighbour) && there == step.dist + cost.get(neighbour)) {
                    // Suppose pos sits at 5: a neighbour of cost 2 settled at 7 is queued, while a
                    // neighbour at 7 with cost 3 is not, since its distance came from elsewhere.
                    queue.add(new Step(there, neighbour));
                }
            }
        }
        return cut;
    }

    /** Does this block still have a route of length {@code dist} that avoids {@code cut}? */
    private boolean carried(long pos, int dist, LongOpenHashSet cut) {
        // here is the block's own entry cost, so a route of length dist has to arrive from a
        // neighbour settled at dist minus here.
        int here = cost.get(pos);
        // Straight from the Respirator.
        if (nextToRespirator(pos) && here == dist) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            long neighbour = BlockPos.m_121915_(pos, direction);
            int there = this.dist.get(neighbour);
            if (there >= 0 && !cut.contains(neighbour) && there + here == dist) {
                return true;
            }
        }
        return false;
    }

    /** A chunk the area was waiting for has loaded: unread blocks in it next to the area may join. */
    private void chunkLoaded(long chunk) {
        // Chunks this area never waited on are skipped, and removing the entry makes a repeated
        // load of the same chunk do nothing.
        if (!waitingChunks.remove(chunk)) {
            return;
        }
        LongArrayList edge = new LongArrayList();
        // Unread blocks around the Respirator, then around every settled block.
        for (Direction direction : Direction.values()) {
            collectIn(chunk, BlockPos.m_121915_(origin, direction), edge);
        }
        // Checks all six neighbours of every settled block, up to CAP times six checks, each
        // counted as work.
        for (LongIterator it = dist.keySet().iterator(); it.hasNext(); ) {
            long pos = it.nextLong();
            for (Direction direction : Direction.values()) {
                collectIn(chunk, BlockPos.m_121915_(pos, direction), edge);
            }
        }
        PriorityQueue<Step> frontier = new PriorityQueue<>(NEAREST);
        for (int i = 0; i < edge.size(); i++) {
            long pos = edge.getLong(i);
            // Reads the cost now that the chunk has arrived. A block that still reads -2 goes back
            // into waitingChunks with nothing stored, so reach gives -1 for it.
            costAt(pos);
            int arrival = reach(pos);
            if (arrival >= 0) {
                frontier.add(new Step(arrival, pos));
            }
        }
        spread(frontier);
    }

    /**
     * Keeps only unread blocks inside the given chunk. A block bordering two settled blocks can be
     * added twice; its second frontier entry is skipped by spread as no shorter.
     */
    private void collectIn(long chunk, long pos, LongArrayList out) {
        work++;
        if (cost.get(pos) == UNKNOWN && chunkOf(pos) == chunk) {
            out.add(pos);
        }
    }

    /** Dijkstra outward from the frontier, keeping at most {@link #CAP} blocks. */
    private void spread(PriorityQueue<Step> frontier) {
        while (!frontier.isEmpty()) {
            Step step = frontier.poll();
            // A block already settled at this distance or less keeps it, which is how duplicate
            // and outdated queue entries are discarded.
            int known = dist.get(step.pos);
            if (known >= 0 && known <= step.dist) {
                continue;
            }

            // Only a block not yet settled can need room; lowering a settled block's distance
            // never grows the area.
            if (known < 0 && dist.size() >= CAP) {
                Map.Entry<Integer, LongOpenHashSet> farthest = byDist.lastEntry();
                // Once full, with the farthest bucket at 12, a step at 12 or more ends the whole
                // flood, while a step at 9 evicts one block from bucket 12. byDist is not empty
                // here because dist holds CAP blocks.
                if (step.dist >= farthest.getKey()) {
                    // Everything left is at least as far as the farthest kept block.
                    return;
                }
                // Any member of the farthest bucket; removeFromDist drops the bucket once it
                // empties.
                unsettle(farthest.getValue().iterator().nextLong());
            }

            settle(step.pos, step.dist);

            for (Direction direction : Direction.values()) {
                long neighbour = BlockPos.m_121915_(step.pos, direction);
                if (neighbour == origin) {
                    continue;  // the Respirator's own block
                }
                byte entry = costAt(neighbour);
                if (entry == 0) {
                    continue;
                }
                int there = dist.get(neighbour);
                // Queued only when this route beats the neighbour's known distance.
                if (there < 0 || there > step.dist + entry) {
                    frontier.add(new Step(step.dist + entry, neighbour));
                }
            }
        }
    }

    /** The best distance for a read, passable block through its settled neighbours, or -1. */
    private int reach(long pos) {
        // Unread and impassable blocks can't be entered.
        byte here = cost.get(pos);
        if (here == UNKNOWN || here == 0) {
            return -1;
        }
        int best = Integer.MAX_VALUE;
        // A cost-2 block next to the Respirator with a neighbour settled at 1 gets min(2, 1 + 2) =
        // 2.
        if (nextToRespirator(pos)) {
            // Entered straight from the Respirator.
            best = here;
        }
        for (Direction direction : Direction.values()) {
            int there = dist.get(BlockPos.m_121915_(pos, direction));
            if (there >= 0) {
                best = Math.min(best, there + here);
            }
        }
        return best == Integer.MAX_VALUE ? -1 : best;
    }

    private void settle(long pos, int at) {
        work++;
        // put returns the old distance, or -1 by default: a moved block only changes bucket, while
        // a new one is covered.
        int was = dist.put(pos, at);
        if (was >= 0) {
            removeFromDist(was, pos);
        } else {
            Respirators.cover(level, pos);
        }
        byDist.computeIfAbsent(at, d -> new LongOpenHashSet()).add(pos);
        unsent = true;
    }

    private void unsettle(long pos) {
        work++;
        // -1 when the block was not settled, so calling this for an absent block changes nothing.
        int was = dist.remove(pos);
        if (was < 0) {
            return;
        }
        removeFromDist(was, pos);
        Respirators.uncover(level, pos);
        unsent = true;
        // Costs are only kept for blocks next to the area or the Respirator.
        forgetIfAlone(pos);
        for (Direction direction : Direction.values()) {
            forgetIfAlone(BlockPos.m_121915_(pos, direction));
        }
    }

    private void forgetIfAlone(long pos) {
        // Blocks next to the Respirator keep their cost so search and reach can reuse it.
        if (!dist.containsKey(pos) && !nextToRespirator(pos)) {
            // A settled neighbour still needs this block's cost.
            for (Direction direction : Direction.values()) {
                if (dist.containsKey(BlockPos.m_121915_(pos, direction))) {
                    return;
                }
            }
            cost.remove(pos);
        }
    }

    /**
     * Empty buckets are removed so byDist.lastEntry is always a distance some block holds.
     */
    private void removeFromDist(int at, long pos) {
        LongOpenHashSet bucket = byDist.get(at);
        if (bucket == null) {
            return;
        }
        bucket.remove(pos);
        if (bucket.isEmpty()) {
            byDist.remove(at);
        }
    }

    /**
     * A cached cost is returned without counting work. A -2 read is not cached, so that block is
     * read again on the next call.
     */
    private byte costAt(long pos) {
        byte known = cost.get(pos);
        if (known != UNKNOWN) {
            return known;
        }
        work++;
        byte read = AirPassage.cost(level, BlockPos.m_122022_(pos));
        if (read == -2) {
            waitingChunks.add(chunkOf(pos));
            // Impassable until the chunk loads.
            return 0;
        }
        cost.put(pos, read);
        return read;
    }

    private boolean nextToRespirator(long pos) {
        // True for exactly the six face neighbours: distance 1 summed over the three axes, one
        // step along a single axis.
        return Math.abs(BlockPos.m_121983_(pos) - respirator.m_123341_())
                + Math.abs(BlockPos.m_122008_(pos) - respirator.m_123342_())
                + Math.abs(BlockPos.m_122015_(pos) - respirator.m_123343_()) == 1;
    }

    private static long chunkOf(long pos) {
        // The chunk key in the form kept in waitingChunks and passed to waitsFor and chunkLoaded.
        return ChunkPos.m_45589_(SectionPos.m_123171_(BlockPos.m_121983_(pos)),
                SectionPos.m_123171_(BlockPos.m_122015_(pos)));
    }

    /**
     * Frontier and cut-queue entry, ordered by dist through NEAREST, with no set order among equal
     * distances.
     */
    private record Step(int dist, long pos) {}
}
