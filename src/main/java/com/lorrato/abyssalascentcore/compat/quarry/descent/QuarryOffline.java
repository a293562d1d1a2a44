/*
 * Plans and carries out quarry work that builds up while the dig site is not being run live.
 * addCredit turns elapsed ticks into owed smashes. startRemoval copies the dig-site chunk sections
 * on the server thread, and the single worker thread runs order over those copies to choose
 * targets from the top down. acceptOrder then queues the result on the job, back on the server
 * thread. pump carries out up to REMOVE_PER_TICK queued targets per call through carryOut, and
 * once the queue is empty and the plan fell short, finishDimension moves the job to the dimension
 * below or finishes it. ensureGenerated tracks which dig-site chunks exist and puts tickets on the
 * rest, while the job's calculating flag keeps at most one plan in flight.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariant;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.phys.AABB;

public final class QuarryOffline {
	/**
	 * Caps how many queued targets one pump call handles, so world edits are spread across ticks.
	 */
	static final int REMOVE_PER_TICK = 32;
	/**
	 * One daemon thread at the lowest priority: plans are computed one after another, and the
	 * thread never keeps the JVM from exiting.
	 */
	static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AA quarry calculation");
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		return t;
	});

	/* Outcomes of carrying out one target: nothing done, a liquid layer cleared, a block broken. */
	static final int LEFT = 0;
	static final int CLEARED = 1;
	/**
	 * carryOut returns these values. pump counts only BROKEN as done, and any result other than
	 * LEFT makes it report the job as changed.
	 */
	static final int BROKEN = 2;
	/* What is known about a dig-site chunk while waiting for it to exist. */
	static final int UNKNOWN = 0, PENDING = 1, GENERATED = 2, MISSING = 3;

	private QuarryOffline() {}

	/* Highest y worked: just above the quarry in its home level, the top of the level elsewhere. */
	static int reachTop(QuarryJob job, ServerLevel level) {
		// In the home level the limit is the quarry's y plus 3, so a quarry at y 60 works up to
		// 63; elsewhere it is one less than the second value StackSpace.range returns.
		return level.m_46472_().equals(job.home) ? job.quarry.m_123342_() + 3 : StackSpace.range(level)[1] - 1;
	}

	/* Copies the dig site's sections on the server thread and works out the removal order on the
	   worker; the result is handed back to the server thread. */
	static void startRemoval(MinecraftServer server, QuarryJob job, boolean hold) {
		// Stops if reevaluate returns true, if a plan is already being worked out, if earlier
		// targets are still queued, if nothing is owed, or if there is no working level or box;
		// this keeps one plan at a time.
		if (QuarryDescent.reevaluate(server, job) || job.calculating || !job.removing.isEmpty() || job.owed <= 0 || job.working == null || job.box == null) {
			return;
		}
		ServerLevel level = server.m_129880_(job.working);
		if (level == null) {
			return;
		}
		if (hold) {
			// hold runs before the loaded check, so when it is asked for it happens even if this
			// call then stops because the site is not loaded.
			QuarryDigSite.hold(level, job.box);
		}
		if (!QuarryDigSite.loaded(level, job.box)) {
			return;
		}
		int top = reachTop(job, level), bottom = level.m_141937_();
		// All reads of the level happen here on the server thread; the worker only reads these
		// snapshots.
		List<Snapshot> snaps = snapshotDigSite(level, job.box, top, bottom);
		if (snaps == null) {
			return;
		}
		Set<Long> elsewhere = QuarryBlocked.upperBlockedFor(server, job, job.working);
		// Checked only after the upperBlockedFor call, so no plan is built while the columns
		// blocked from above are not fully known.
		if (job.upperIncomplete) {
			return;
		}
		// Set before the task is submitted, so later calls stop at the early check until
		// acceptOrder clears it.
		job.calculating = true;
		AABB box = job.box;
		int owed = job.owed;
		SmasherVariant pattern = SmasherVariants.byId(job.variant);
		Set<Long> blocked = new HashSet<>(QuarryBlocked.blockedColumns(job.working, job.home, job.quarry));
		blocked.addAll(elsewhere);
		ResourceKey<Level> lvl = job.working;
		// sealed is true for lava-proof variants or ones with their own targets, and it turns off
		// lava marking in takeInOrder. Success and failure both go back through server.execute, so
		// the job is only changed on the server thread.
		CompletableFuture.supplyAsync(
				() -> order(snaps, box, bottom, top, owed, blocked,
						pattern.lavaProof() || pattern.targets() != null, pattern.reach(), pattern), WORKER)
				.whenComplete((order, error) -> server.execute(() -> acceptOrder(server, job, lvl, owed, order, error)));
	}

	/* Copies of every non-empty section of the dig site's chunks that overlaps the worked range;
	   null if a chunk is not loaded. */
	static List<Snapshot> snapshotDigSite(ServerLevel level, AABB box, int top, int bottom) {
		List<Snapshot> snaps = new ArrayList<>();
		for (ChunkPos pos : QuarryDigSite.chunks(box)) {
			LevelChunk chunk = level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_);
			if (chunk == null) {
				// One unloaded chunk gives null for the whole site, so no plan is made from a
				// partial copy.
				return null;
			}
			for (int index = 0; index < chunk.m_7103_().length; index++) {
				LevelChunkSection section = chunk.m_183278_(index);
				// Empty sections are not copied; later lookups that find no snapshot treat the
				// spot as nothing to take and never as lava.
				if (section.m_188008_()) {
					continue;
				}
				// Section index to block y: an index of -4 gives a base of -64.
				int baseY = chunk.m_151568_(index) << 4;
				// Keeps sections overlapping bottom..top: with a top of 70, the section at base 64
				// (64..79) stays and the one at 80 is dropped.
				if (baseY > top || baseY + 15 < bottom) {
					continue;
				}
				snaps.add(new Snapshot(pos.f_45578_, pos.f_45579_, baseY, section.m_63019_().m_199931_()));
			}
		}
		return snaps;
	}

	static void acceptOrder(MinecraftServer server, QuarryJob job, ResourceKey<Level> lvl, int owed, Ordered order, Throwable error) {
		// Cleared on every path, failure included, so startRemoval can plan again.
		job.calculating = false;
		if (error != null || order == null || !lvl.equals(job.working)) {
			return; // failed, or the job moved to another dimension meanwhile
		}
		for (long packed : order.targets) {
			// Queued in plan order, which is highest layer first.
			job.removing.add(BlockPos.m_122022_(packed));
		}
		for (long packed : order.lava) {
			job.lavaTargets.add(packed);
		}
		job.layerUsedUp = order.smashes < owed; // the plan ran out before the work did
		QuarryLog.info("[quarry descent] offline work out for the quarry at {} in {}: {} block(s) to take for {} smash(es) owed{}",
				job.quarry, job.working.m_135782_(), order.targets.length, order.smashes, job.layerUsedUp ? ", this dimension is used up" : "");
		// Reads job.owed again rather than the planned owed, so credit added while planning is
		// kept; owed 12 with 7 spent leaves 5, and a result below zero is clamped to 0.
		job.owed = Math.max(0, job.owed - order.smashes);
		QuarryJobs.of(server).m_77762_();
	}

	/* Works out, from the snapshots alone, which blocks are taken and in what order, spending at
	   most the given number of smashes. */
	static Ordered order(List<Snapshot> snaps, AABB box, int bottom, int top, int budget, Set<Long> blocked, boolean sealed, int reach, SmasherVariant pattern) {
		// Keyed the same way as the lookups in takeInOrder and lavaAt, so any block position finds
		// its section directly.
		Map<Long, Snapshot> bySection = new HashMap<>();
		for (Snapshot s : snaps) {
			bySection.put(sectionKey(s.chunkX, s.chunkZ, s.baseY >> 4), s);
		}
		List<BlockPos> reachable = reachableTargets(snaps, box, bottom, top, pattern);
		return takeInOrder(reachable, bySection, bottom, budget, blocked, sealed, reach, pattern);
	}

	static List<BlockPos> reachableTargets(List<Snapshot> snaps, AABB box, int bottom, int top, SmasherVariant pattern) {
		Predicate<BlockState> targets = pattern.targets();
		// The box's outer ring is left out: a box from x 0 to 16 gives columns 1 through 15.
		int minX = (int) (box.f_82288_ + 1), maxX = (int) box.f_82291_ - 1;
		int minZ = (int) (box.f_82290_ + 1), maxZ = (int) box.f_82293_ - 1;
		List<BlockPos> reachable = new ArrayList<>();
		/* Highest blocking y per column: wanted blocks beneath it are out of reach. */
		Map<Long, Integer> capped = new HashMap<>();
		for (Snapshot s : snaps) {
			// Clipped to the part of this chunk that lies inside the box.
			int sx0 = Math.max(minX, s.chunkX * 16), sx1 = Math.min(maxX, s.chunkX * 16 + 15);
			int sz0 = Math.max(minZ, s.chunkZ * 16), sz1 = Math.min(maxZ, s.chunkZ * 16 + 15);
			for (int lay = 0; lay < 16; lay++) {
				int y = s.baseY + lay;
				if (y < bottom || y > top) {
					continue; // outside the worked range
				}
				for (int x = sx0; x <= sx1; x++) {
					for (int z = sz0; z <= sz1; z++) {
						BlockState state = s.states.m_63087_(x & 15, lay, z & 15);
						// A blocker caps its column only if it is minable or more than 3 below
						// top; a non-minable blocker in the top four layers falls through to the
						// wanted check instead.
						if (QuarryBlocked.blocksReach(state, pattern.allowed()) && (QuarryDigSite.minable(state) || y < top - 3)) {
							// Keeps the highest cap per x/z column across all sections.
							capped.merge(ChunkPos.m_45589_(x, z), y, Math::max);
						} else if (QuarryDigSite.wanted(state, targets, pattern.allowed())) {
							reachable.add(new BlockPos(x, y, z));
						}
					}
				}
			}
		}
		if (!capped.isEmpty()) {
			// Drops targets below their column's cap: a cap at y 40 removes a target at 30 and
			// keeps one at 45. Columns with no cap use MIN_VALUE, so nothing is removed from them.
			reachable.removeIf(p -> capped.getOrDefault(ChunkPos.m_45589_(p.m_123341_(), p.m_123343_()), Integer.MIN_VALUE) > p.m_123342_());
		}
		// Highest y first, then x, then z, so the plan always runs top layer down in a fixed
		// order.
		reachable.sort(Comparator.comparingInt((BlockPos p) -> -p.m_123342_()).thenComparingInt(BlockPos::m_123341_).thenComparingInt(BlockPos::m_123343_));
		return reachable;
	}

	static Ordered takeInOrder(List<BlockPos> reachable, Map<Long, Snapshot> bySection, int bottom, int budget, Set<Long> blocked, boolean sealed, int reach, SmasherVariant pattern) {
		Predicate<BlockState> targets = pattern.targets();
		// Copied so that columns given up during this plan leave the caller's set untouched.
		Set<Long> blocked2 = new HashSet<>(blocked);
		List<Long> taken = new ArrayList<>(), lava = new ArrayList<>();
		Set<Long> skip = new HashSet<>(), spills = new HashSet<>();
		int smashes = 0;
		for (BlockPos pos : reachable) {
			// The budget is checked before each target, never in the middle of one.
			if (smashes >= budget) {
				break;
			}
			long column = ChunkPos.m_45589_(pos.m_123341_(), pos.m_123343_());
			if (blocked2.contains(column) || skip.contains(pos.m_121878_())) {
				continue; // column given up, or block already taken along with another target
			}
			Snapshot section = bySection.get(sectionKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4, pos.m_123342_() >> 4));
			BlockState state = section == null ? null : section.states.m_63087_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
			// A liquid target needs the variant to have targets, a non-minable state, and a state
			// those targets accept; every other target costs a normal smash.
			boolean liquid = targets != null && state != null && !QuarryDigSite.minable(state) && targets.test(state);
			if (!liquid) {
				smashes++;
				taken.add(pos.m_121878_());
				skip.add(pos.m_121878_());
				/* Lava right above: this target is marked and its column given up. */
				if (!sealed && lavaAt(bySection, pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_())) {
					lava.add(pos.m_121878_());
					blocked2.add(column);
				} else {
					/* The same smash takes the wanted blocks straight below, up to the reach. */
					for (int depth = 1; depth < reach; depth++) {
						// Walks down depths 1 to reach-1 and stops at the first spot below bottom,
						// without a snapshot, or not wanted. With reach 3, one smash takes the
						// target plus up to two blocks under it.
						BlockPos part = pos.m_6625_(depth);
						Snapshot ps = bySection.get(sectionKey(part.m_123341_() >> 4, part.m_123343_() >> 4, part.m_123342_() >> 4));
						if (part.m_123342_() < bottom || ps == null
							|| !QuarryDigSite.wanted(ps.states.m_63087_(part.m_123341_() & 15, part.m_123342_() & 15, part.m_123343_() & 15), null, pattern.allowed())) {
							break;
						}
						taken.add(part.m_121878_());
						// Marked in skip so the sorted loop does not charge for these again when
						// it reaches them.
						skip.add(part.m_121878_());
					}
				}
			} else {
				// The key puts y in the high 32 bits and the block's hash, masked first, in the
				// low bits, so each liquid block kind is charged once per layer, and only for
				// whole-layer liquids.
				boolean fresh = pattern.wholeLayer(state) && spills.add(((long) pos.m_123342_() << 32) ^ state.m_60734_().hashCode() & 0xffffffffL);
				if (fresh) {
					smashes++; // first smash on this layer of this liquid
					taken.add(pos.m_121878_());
				}
				// Added even when no smash was charged, so later positions on the same layer are
				// left alone.
				skip.add(pos.m_121878_());
				// A plug costs one more smash, and the position appears in taken once more.
				if (pattern.leavesPlug(state)) {
					smashes++;
					taken.add(pos.m_121878_());
				}
			}
		}
		return new Ordered(taken.stream().mapToLong(Long::longValue).toArray(), lava.stream().mapToLong(Long::longValue).toArray(), smashes);
	}

	static long sectionKey(int cx, int cz, int sy) {
		// 26 bits of chunk x, 26 of chunk z and 12 of section y. For cx 1, cz 2, sy -4 the result
		// is 1<<38 | 2<<12 | 0xFFC; negative values wrap within their fields.
		return ((long) cx & 0x3FFFFFFL) << 38 | ((long) cz & 0x3FFFFFFL) << 12 | sy & 0xFFFL;
	}

	static boolean lavaAt(Map<Long, Snapshot> bySection, int x, int y, int z) {
		Snapshot s = bySection.get(sectionKey(x >> 4, z >> 4, y >> 4));
		// False when the section was not copied.
		return s != null && s.states.m_63087_(x & 15, y & 15, z & 15).m_60819_().m_205070_(FluidTags.f_13132_);
	}

	/* Carries out up to REMOVE_PER_TICK planned removals; when nothing is planned and the
	   dimension is used up, moves on. */
	static void pump(MinecraftServer server, QuarryJob job) {
		// reevaluate is only consulted when the job reports changes.
		if (!job.changed.isEmpty() && QuarryDescent.reevaluate(server, job)) {
			return;
		}
		ServerLevel level = job.working == null ? null : server.m_129880_(job.working);
		if (level == null) {
			return;
		}
		// While the site is not loaded, the call only holds it and waits for a later call.
		if (job.box != null && !QuarryDigSite.loaded(level, job.box)) {
			QuarryDigSite.hold(level, job.box);
			return;
		}
		if (job.box != null) {
			QuarryDigSite.hold(level, job.box);
		}
		SmasherVariant pattern = SmasherVariants.byId(job.variant);
		int top = reachTop(job, level);
		if (job.removing.isEmpty()) {
			// Waits for any running plan, because its result may refill the queue.
			if (job.layerUsedUp && !job.calculating) {
				finishDimension(server, job, level, pattern, top);
			}
			return;
		}
		boolean any = false;
		int done = 0, total = job.removing.size();
		for (int i = 0; i < REMOVE_PER_TICK && !job.removing.isEmpty(); i++) {
			// poll removes the target even when carryOut does nothing, so each target is tried
			// once.
			int removed = carryOut(server, job, level, pattern, top, job.removing.poll());
			if (removed != 0) {
				any = true;
			}
			if (removed == 2) {
				done++;
			}
		}
		// Logs only on the call that empties a batch.
		if (total > 0 && job.removing.isEmpty()) {
			QuarryLog.info("[quarry descent] offline batch finished for the quarry at {} in {}: last {} taken/converted of this batch's {} target(s), {} stack(s) of drops kept, {} smash(es) still owed",
					job.quarry, job.working.m_135782_(), done, total, job.drops.size(), job.owed);
		}
		if (any) {
			QuarryJobs.of(server).m_77762_();
		}
	}

	/* Once nothing workable is left in the current dimension, moves the job to the one below, or
	   finishes it when there is none. */
	static void finishDimension(MinecraftServer server, QuarryJob job, ServerLevel level, SmasherVariant pattern, int top) {
		// Cleared first, so pump does not call this again until a new plan sets it.
		job.layerUsedUp = false;
		Set<Long> blocked = new HashSet<>(QuarryBlocked.blockedColumns(job.working, job.home, job.quarry));
		blocked.addAll(QuarryBlocked.upperBlockedFor(server, job, job.working));
		// A non-null result from highest means work remains here, and the job stays for the next
		// plan.
		if (job.box != null && QuarryDigSite.highest(level, job.box, top, blocked, pattern.targets(), pattern.allowed()) != null) {
			return; // something workable is still there
		}
		StackSpace.Across way = QuarryDescent.below(level);
		ServerLevel home = server.m_129880_(job.home);
		if (way == null) {
			// If the home level is not available, nothing is done.
			if (home != null) {
				QuarryDescent.finish(server, job, home); // no dimension below
			}
			return;
		}
		QuarryLog.info("[quarry descent] offline: {} used up for the quarry at {}, {} smash(es) owed carry on to {}",
				job.working.m_135782_(), job.quarry, job.owed, way.dimension().m_135782_());
		// A new working level makes ensureGenerated reset its chunk states and acceptOrder drop
		// plans made for the old level.
		job.working = way.dimension();
		QuarryJobs.of(server).m_77762_();
	}

	static int carryOut(MinecraftServer server, QuarryJob job, ServerLevel level, SmasherVariant pattern, int top, BlockPos pos) {
		// A lava mark is used once, being removed here; when lavaInTheWay also holds, the target
		// is left (0).
		if (job.lavaTargets.remove(pos.m_121878_()) && QuarryBlocked.lavaInTheWay(level, pos, job.home, job.quarry)) {
			return 0;
		}
		BlockState state = level.m_8055_(pos);
		// Worked out again for each target from the live level, not from the snapshots.
		Set<Long> ceilings = QuarryBlocked.unworkableColumns(level, job.home, job.quarry, job.box, pos.m_123342_(), top, pattern.allowed(),
				QuarryBlocked.upperBlockedFor(server, job, job.working));
		if (pattern.targets() != null && !QuarryDigSite.minable(state) && pattern.targets().test(state)) {
			// Liquid targets go to clearLayer, and success returns CLEARED.
			return pattern.clearLayer(level, pos, job.box, top, ceilings, true) ? 1 : 0;
		}
		// An allowed predicate of null lets any state pass that QuarryBlockEntity.isMinable
		// accepts.
		if (QuarryBlockEntity.isMinable(level, pos) && (pattern.allowed() == null || pattern.allowed().test(state))) {
			for (ItemStack drop : pattern.processDrops(level, new ArrayList<>(Block.m_49869_(state, level, pos, level.m_7702_(pos))))) {
				QuarryDrops.addDrop(job, drop);
			}
			// LiquidBlock states are replaced by a state taken from the fluid at that spot, all
			// others by the default state of Blocks.f_50016_; flag 3 is passed through.
			level.m_7731_(pos, state.m_60734_() instanceof LiquidBlock ? level.m_6425_(pos).m_76188_() : Blocks.f_50016_.m_49966_(), 3);
			pattern.afterSmash(level, pos, job.box, ceilings, true);
			return 2;
		}
		return 0;
	}

	/* Turns elapsed ticks into owed smashes, one per cycle; the remainder is kept for later. */
	static void addCredit(QuarryJob job, long ticks) {
		if (ticks <= 0) {
			return;
		}
		job.credit += ticks;
		// At least 1, so a zero cycle never divides by zero.
		long cycle = Math.max(1, SmasherVariants.byId(job.variant).cycleTicks());
		// With owed 0, credit 250 and a cycle of 100, owed becomes 2 and 50 credit is carried
		// over; owed never goes past Integer.MAX_VALUE / 2.
		job.owed = (int) Math.min(Integer.MAX_VALUE / 2, job.owed + job.credit / cycle);
		job.credit %= cycle;
	}

	/* Tracks whether each dig-site chunk exists: loaded chunks count as generated, unknown ones are
	   looked up on disk once, and the rest get a ticket so they load or generate. */
	static void ensureGenerated(MinecraftServer server, QuarryJob job) {
		// When nothing is owed, no chunk is looked up or given a ticket.
		if (job.working == null || job.box == null || job.owed <= 0) {
			return;
		}
		ServerLevel level = server.m_129880_(job.working);
		if (level == null) {
			return;
		}
		// Chunk states belong to one level and are cleared when the working level changes.
		if (!job.working.equals(job.knownFor)) {
			job.knownFor = job.working;
			job.chunkState.clear();
		}
		for (ChunkPos chunk : QuarryDigSite.chunks(job.box)) {
			long key = chunk.m_45588_();
			int state = job.chunkState.getOrDefault(key, UNKNOWN);
			// PENDING chunks wait for their disk answer, and GENERATED ones need nothing more.
			if (state == GENERATED || state == PENDING) {
				continue;
			}
			if (level.m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_) != null) {
				job.chunkState.put(key, GENERATED);
				continue;
			}
			if (state == UNKNOWN) {
				job.chunkState.put(key, PENDING);
				ResourceKey<Level> lvl = job.working;
				// The disk lookup runs asynchronously; its answer is written on the server thread.
				level.m_7726_().f_8325_.m_223454_(chunk).whenComplete((data, error) -> server.execute(() -> {
					/* An answer for a dimension the job has since left is dropped. */
					if (lvl.equals(job.knownFor)) {
						// Only stored data whose Status contains "full" counts as generated, and
						// errors or empty data count as MISSING.
						boolean exists = error == null && data != null && data.isPresent() && data.get().m_128461_("Status").contains("full");
						job.chunkState.put(key, exists ? GENERATED : MISSING);
					}
				}));
				continue;
			}
			// Reached for MISSING chunks that are not loaded, and puts a ticket on them each call
			// until they load.
			level.m_7726_().m_8387_(QuarryDigSite.TICKET, chunk, 1, chunk);
		}
	}

	/**
	 * baseY is the block y of the section's lowest layer; states holds that section's 16×16×16
	 * block states.
	 */
	record Snapshot(int chunkX, int chunkZ, int baseY, PalettedContainer<BlockState> states) {}
	/**
	 * targets holds packed positions in the order they are taken, lava holds the lava-marked
	 * targets, and smashes is what the plan spent.
	 */
	record Ordered(long[] targets, long[] lava, int smashes) {}

}
