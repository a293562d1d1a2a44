/*
 * Manages the smasher entities of quarry jobs that dig down through a chain of stacked dimensions
 * below a home quarry. ensure rebuilds a job's view of that chain: dimensionsDownTo walks down
 * from home, alignShifts turns each dimension's height range into a vertical offset, and
 * aimTopSmasher binds the home smasher to the job. findReachTarget and reachBreak move positions
 * between the smasher's home coordinates and the working dimension with those offsets, so they do
 * nothing until ensure has filled job.shifts. Two static maps are shared by all jobs: BY_PROXY
 * ties proxy smashers to their job, and RETRACT holds smashers whose weight retract lifts a step
 * on each call. remove and quarryBroken take a job down and park any drops that could not be
 * delivered.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryBlocks;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.variant.QuarryVariantRegistry;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherTraits;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariant;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The smashers of a quarry job that digs down through stacked dimensions: the top smasher at the
 * home quarry, proxy smashers in the dimensions below, and the retract of the top smasher once
 * the job stops. */
public final class QuarrySmashers {

	/** Proxy smasher id to the job it belongs to. */
	static final Map<UUID, QuarryJob> BY_PROXY = new ConcurrentHashMap<>();

	/** Smashers whose weight is being pulled back up, keyed by entity id. */
	static final Map<UUID, Retract> RETRACT = new ConcurrentHashMap<>();

	private QuarrySmashers() {}

	/** Keeps a proxy smasher still and horizontally lined up with its job's top smasher. */
	public static void follow(QuarrySmasherEntity smasher) {
		// Proxies are only steered on the server side, and only while job data exists and the
		// proxy is registered to a job with a known top smasher.
		if (!(smasher.m_9236_() instanceof ServerLevel level)) return;
		if (QuarryJobs.current == null) return;
		QuarryJob owner = BY_PROXY.get(smasher.m_20148_());
		if (owner == null || owner.topSmasher == null) return;
		ServerLevel home = level.m_7654_().m_129880_(owner.home);
		if (home == null) return;
		// The leader is looked up in the home level, not the proxy's level; the identity check
		// keeps the top smasher from being told to follow itself.
		if (!(home.m_8791_(owner.topSmasher) instanceof QuarrySmasherEntity leader) || leader == smasher)
			return;
		// Motion is zeroed and only X and Z are copied, so the proxy keeps its own height and just
		// tracks the leader's column.
		smasher.m_20334_(0, 0, 0);
		smasher.m_6034_(leader.m_20185_(), smasher.m_20186_(), leader.m_20189_());
	}

	/** Brings a job up to date with its chain of dimensions: holds the working dig site, recomputes
	 * the shifts, aims the top smasher, rebuilds the list of dimensions above the working one and
	 * discards proxies of dimensions that are no longer in the chain. */
	static void ensure(MinecraftServer server, QuarryJob job) {
		ServerLevel homeLevel = server.m_129880_(job.home);
		// With an unloaded home the chain comes back empty, so the proxy loop below then discards
		// every proxy of the job.
		List<ResourceKey<Level>> chain = dimensionsDownTo(server, homeLevel, job.working);
		QuarrySmasherEntity top = homeLevel != null && job.box != null
				? QuarryDescent.homeSmasher(homeLevel, job.box, job.quarry) : null;
		for (ResourceKey<Level> dimension : chain) {
			ServerLevel level = server.m_129880_(dimension);
			if (level == null) continue;
			// Only the working dimension's dig site is held; dimensions above it in the chain are
			// merely passed through.
			if (dimension.equals(job.working)) QuarryDigSite.hold(level, job.box);
		}
		alignShifts(server, homeLevel, job, chain);
		if (top != null) aimTopSmasher(job, top);
		// The home and every chained dimension except the working one.
		job.above.clear();
		job.above.add(job.home);
		for (ResourceKey<Level> dimension : chain) {
			if (!dimension.equals(job.working)) job.above.add(dimension);
		}
		// Drop proxy smashers of dimensions no longer chained.
		Iterator<Map.Entry<ResourceKey<Level>, UUID>> it = job.proxies.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ResourceKey<Level>, UUID> entry = it.next();
			if (chain.contains(entry.getKey())) continue;
			discard(server, entry.getKey(), entry.getValue());
			BY_PROXY.remove(entry.getValue());
			it.remove();
		}
	}

	/** The dimensions below home down to and including {@code working}; empty if home unloaded. */
	static List<ResourceKey<Level>> dimensionsDownTo(MinecraftServer server, ServerLevel home,
													 ResourceKey<Level> working) {
		// Example: home A with B below and C below B, working C, gives [B, C]. A dimension is
		// added before its level is checked, so an unloaded one still ends the list as its last
		// entry; with a null or unreached working dimension the walk goes on until nothing lies
		// below.
		List<ResourceKey<Level>> chain = new ArrayList<>();
		StackSpace.Across across = home == null ? null : QuarryDescent.below(home);
		while (across != null) {
			chain.add(across.dimension());
			if (across.dimension().equals(working)) break;
			ServerLevel next = server.m_129880_(across.dimension());
			across = next == null ? null : QuarryDescent.below(next);
		}
		return chain;
	}

	/** Computes each chained dimension's vertical shift so its top sits right under the bottom of
	 * the dimension above. Stops at a dimension that isn't loaded. */
	static void alignShifts(MinecraftServer server, ServerLevel home, QuarryJob job,
							List<ResourceKey<Level>> chain) {
		job.shifts.clear();
		if (home == null) return;
		// Index 0 of a range is used as a dimension's bottom and index 1 as its top.
		double plane = StackSpace.range(home)[0];
		for (ResourceKey<Level> dimension : chain) {
			ServerLevel level = server.m_129880_(dimension);
			// Stopping here leaves every deeper dimension without a shift, and findReachTarget and
			// reachBreak give up for a working dimension that has none.
			if (level == null) return;
			// Example: home range [-64, 320] and a level with [0, 256] give shift -64 - 256 =
			// -320, putting the level's top at -64; the next plane becomes 0 - 320 = -320.
			double shift = plane - StackSpace.range(level)[1]; // its top meets the plane
			job.shifts.put(dimension, (float) shift);
			plane = StackSpace.range(level)[0] + shift;
		}
	}

	/** Records the top smasher, cancels its retract and, when the working dimension changed, clears
	 * its target and delays the next target search. */
	static void aimTopSmasher(QuarryJob job, QuarrySmasherEntity top) {
		job.topSmasher = top.m_20148_();
		// Taking the smasher out of RETRACT lets a resumed job reclaim a weight that was still
		// being pulled up.
		RETRACT.remove(top.m_20148_()); // cancels any pending retract
		// Without a working dimension, or with the same one as before, the current target and
		// search timer are left alone.
		if (job.working == null || job.working.equals(job.targetDim)) return;
		job.targetDim = job.working;
		top.setTargetPos(null);
		// The next search waits 30 ticks of game time; findReachTarget returns null until then.
		job.nextTargetSearch = top.m_9236_().m_46467_() + 30;
	}

	/** The proxy smasher in {@code dimension}, if present and not removed. */
	static QuarrySmasherEntity proxy(ServerLevel level, QuarryJob job, ResourceKey<Level> dimension) {
		UUID id = job.proxies.get(dimension);
		if (id == null) return null;
		// An entity that is already removed counts as no proxy.
		return level.m_8791_(id) instanceof QuarrySmasherEntity e && !e.m_213877_() ? e : null;
	}

	/**
	 * Does nothing when the dimension is not loaded or the entity is not found there.
	 */
	static void discard(MinecraftServer server, ResourceKey<Level> dimension, UUID id) {
		ServerLevel level = server.m_129880_(dimension);
		Entity entity = level == null ? null : level.m_8791_(id);
		if (entity != null) entity.m_146870_();
	}

	/**
	 * Every proxy of the job is discarded and unregistered, then the map is emptied in one step
	 * rather than per entry.
	 */
	static void discardProxies(MinecraftServer server, QuarryJob job) {
		for (Map.Entry<ResourceKey<Level>, UUID> entry : job.proxies.entrySet()) {
			discard(server, entry.getKey(), entry.getValue());
			BY_PROXY.remove(entry.getValue());
		}
		job.proxies.clear();
	}

	/** True while the smasher is being retracted. */
	public static boolean retracting(UUID smasher) {
		return RETRACT.containsKey(smasher);
	}

	/** Puts the home smasher back to normal mode. If it is in mode 1 with its weight more than three
	 * blocks below it, a retract is started instead and the mode is left as it is. */
	static void resetSmasher(MinecraftServer server, QuarryJob job) {
		ServerLevel home = server.m_129880_(job.home);
		if (home == null || job.box == null) return;
		QuarrySmasherEntity smasher = QuarryDescent.homeSmasher(home, job.box, job.quarry);
		if (smasher == null) return;
		// A retract only starts in mode 1 with the weight more than three blocks below the smasher
		// and known shifts, which the retract needs for its broadcasts.
		if (((QuarryMode) smasher).aacore$mode() == 1 && smasher.headPart != null
				&& smasher.headPart.m_20186_() < smasher.m_20186_() - 3 && !job.shifts.isEmpty()) {
			// A retract already running is not restarted, so its age keeps counting toward the
			// give-up.
			if (!RETRACT.containsKey(smasher.m_20148_())) {
				QuarryLog.info("[quarry debug] retract started for {}: weight at y={} in {} heights, smasher y={}",
						job.quarry, smasher.headPart.m_20186_(), job.home.m_135782_(), smasher.m_20186_());
				// The shifts are copied so that later changes to the job's map do not alter what
				// the retract broadcasts; age is a one-element array because record fields cannot
				// be reassigned.
				RETRACT.put(smasher.m_20148_(), new Retract(job.home,
						job.quarry.m_121878_(), new HashMap<>(job.shifts), new int[]{0}));
			}
			return;
		}
		// The chain-gone message is only sent when the smasher was not already in mode 0.
		if (((QuarryMode) smasher).aacore$mode() != 0) chainGone(server, job.home, job.quarry.m_121878_());
		((QuarryMode) smasher).aacore$setMode(0);
	}

	/** Tells every player that this quarry's chain is gone, by sending a line of NaN values. */
	static void chainGone(MinecraftServer server, ResourceKey<Level> home, long quarry) {
		// The six values match the two-point line shape that retract broadcasts: start x, y, z and
		// end x, y, z.
		float nan = Float.NaN;
		for (ServerPlayer player : server.m_6846_().m_11314_())
			AbyssalNetwork.sendQuarryChain(player, home.m_135782_(), quarry,
					new float[]{nan, nan, nan, nan, nan, nan}, 0.0F, Map.of(), "");
	}

	/** One smasher whose weight is coming back up. {@code age} counts up to the give-up. */
	record Retract(ResourceKey<Level> home, long quarry, Map<ResourceKey<Level>, Float> shifts, int[] age) {}

	/** The quarry block was broken: its claim is released, every smasher linked to it drops as its
	 * item and is discarded, and the job (if any) is removed. */
	public static void quarryBroken(ServerLevel home, BlockPos quarry) {
		QuarryClaims.release(home, quarry);
		// Smashers are found within 96 blocks sideways and 400 up or down of the quarry, and only
		// those linked to this exact quarry position are dropped.
		for (QuarrySmasherEntity smasher : home.m_45976_(QuarrySmasherEntity.class,
				new AABB(quarry).m_82377_(96, 400, 96))) {
			BlockPos linked = smasher.getQuarryPos();
			if (smasher.m_213877_() || linked == null || !linked.equals(quarry)) continue;
			QuarryLog.info("[quarry debug] the quarry block at {} was broken: its smasher is taken off as its item", quarry);
			// The smasher item is dropped one block above the quarry block.
			Block.m_49840_(home, quarry.m_7494_(), QuarryVariantRegistry.stackFor(smasher));
			smasher.m_146870_();
		}
		QuarryJobs all = QuarryJobs.current;
		QuarryJob job = all == null ? null : all.map.get(new QuarryKey(home.m_46472_(), quarry));
		// remove runs after the smashers are gone, so resetSmasher finds no home smasher to
		// retract.
		if (job != null) remove(home.m_7654_(), job);
	}

	/** A quarry smasher was removed: its retract ends, and if it was not in normal mode the players
	 * are told its chain is gone. */
	public static void smasherRemoved(QuarrySmasherEntity smasher) {
		if (!(smasher.m_9236_() instanceof ServerLevel level)) return;
		if (smasher.getQuarryPos() == null) return;
		// A removed smasher cannot be retracted, so its entry is dropped whatever its mode.
		RETRACT.remove(smasher.m_20148_());
		if (((QuarryMode) smasher).aacore$mode() != 0) {
			QuarryLog.info("[quarry debug] quarry smasher of {} removed: chain gone", smasher.getQuarryPos());
			chainGone(level.m_7654_(), level.m_46472_(), smasher.getQuarryPos().m_121878_());
		}
	}

	/** Moves every retracting smasher's weight one step up and broadcasts its line; ends a retract
	 * once the weight is back under the smasher, it has run too long, the job works again or the
	 * smasher is gone. */
	static void retract(MinecraftServer server) {
		Iterator<Map.Entry<UUID, Retract>> it = RETRACT.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, Retract> entry = it.next();
			Retract r = entry.getValue();
			ServerLevel home = server.m_129880_(r.home());
			// The retract ends, with a chain-gone message, when home is unloaded, the smasher is
			// gone or removed, it left mode 1, or it has no head part.
			if (home == null || !(home.m_8791_(entry.getKey()) instanceof QuarrySmasherEntity s) || s.m_213877_()
					|| ((QuarryMode) s).aacore$mode() != 1 || s.headPart == null) {
				chainGone(server, r.home(), r.quarry());
				it.remove();
				continue;
			}
			QuarryJob job = QuarryJobs.current == null ? null : QuarryJobs.current.map.get(new QuarryKey(r.home(), BlockPos.m_122022_(r.quarry())));
			// Here the entry is dropped without resetting the mode or clearing the chain, since
			// the working job takes the smasher back.
			if (job != null && job.working != null) { // the job has a working dimension again
				it.remove();
				continue;
			}
			Vec3 head = s.headPart.m_20182_();
			double floor = StackSpace.range(home)[0];
			// The weight rises 6% of its gap to the smasher, at least 0.6 blocks: smasher y 100
			// and weight y 0 give y 6; a 5-block gap gives 0.3, so 0.6 is used.
			double y = head.f_82480_ + Math.max(0.6, (s.m_20186_() - head.f_82480_) * 0.06); // 6% of the gap, at least 0.6 blocks
			// The weight counts as back within 1.5 blocks of the smasher; age advances twice per
			// call here and below, so the 4000 cap is reached after about 2000 calls.
			if (y >= s.m_20186_() - 1.5 || ++r.age()[0] > 4000) { // weight back under the smasher, or given up
				QuarryLog.info("[quarry debug] retract finished for {}: weight back at y={} (smasher y={}, dimension floor {}) after {} ticks, smasher normal again", BlockPos.m_122022_(r.quarry()), y, s.m_20186_(), floor, r.age()[0]);
				chainGone(server, r.home(), r.quarry());
				((QuarryMode) s).aacore$setMode(0);
				it.remove();
				continue;
			}
			if (r.age()[0]++ % 20 == 0)
				QuarryLog.info("[quarry debug] retracting {}: weight at y={} of smasher y={}", BlockPos.m_122022_(r.quarry()), y, s.m_20186_());
			s.headPart.m_146867_();
			// The weight is put back in the smasher's column at the new height.
			s.headPart.m_6034_(s.m_20185_(), y, s.m_20189_());
			// The line runs from 0.25 above the smasher down to 0.75 above the weight, in home
			// coordinates; the stored shifts go with it for the clients.
			float[] line = new float[]{(float) s.m_20185_(), (float) s.m_20186_() + 0.25F, (float) s.m_20189_(),
					(float) s.m_20185_(), (float) y + 0.75F, (float) s.m_20189_()};
			QuarryUpkeep.broadcast(server, r.home(), r.quarry(), r.shifts(), line, 0.0F, s);
		}
	}

	/** Takes a job down: proxies are discarded, the home smasher is reset and the drops delivered;
	 * drops that could not be delivered are parked under the quarry's key. */
	static void remove(MinecraftServer server, QuarryJob job) {
		// Proxies go first, then the home smasher is reset while job.shifts is still filled, which
		// resetSmasher needs to start a retract.
		discardProxies(server, job);
		resetSmasher(server, job);
		QuarryDrops.deliverDrops(server, job);
		QuarryJobs all = QuarryJobs.of(server);
		if (!job.drops.isEmpty()) {
			// Leftover drops are appended to any already parked for the same home and quarry, then
			// cleared from the job.
			all.parked.computeIfAbsent(new QuarryKey(job.home, job.quarry), k -> new ArrayList<>())
					.addAll(job.drops);
			job.drops.clear();
		}
		// The job is removed by value, so any key mapping to this job is dropped; the job data is
		// then marked dirty so it gets saved.
		all.map.values().remove(job);
		all.m_77762_();
	}

	/** The next slam target for a quarry smasher in the job's working dimension, shifted into the
	 * smasher's own dimension, or null. Searches at most every 5 ticks (20 when nothing was found),
	 * only when the dig site is loaded and the job was not just re-evaluated; marks the working
	 * dimension exhausted when nothing is left. */
	public static BlockPos findReachTarget(QuarrySmasherEntity smasher) {
		if (QuarryJobs.current == null || smasher.getQuarryPos() == null) return null;
		if (!(smasher.m_9236_() instanceof ServerLevel home)) return null;
		QuarryJob job = QuarryJobs.current.map.get(new QuarryKey(home.m_46472_(), smasher.getQuarryPos()));
		if (job == null || job.box == null || job.working == null) return null;
		MinecraftServer server = home.m_7654_();
		ServerLevel level = server.m_129880_(job.working);
		Float shift = job.shifts.get(job.working);
		if (level == null || shift == null) return null;
		long now = home.m_46467_();
		// The timer set below and by aimTopSmasher throttles the search.
		if (now < job.nextTargetSearch) return null;
		if (!QuarryDigSite.loaded(level, job.box)) return null;
		// A re-evaluation on this call skips the search; the next attempt finds the job's new
		// state.
		if (QuarryDescent.reevaluate(server, job)) return null;
		// The search starts one block under the working dimension's top, with this job's blocked
		// columns joined with those carried down from dimensions above.
		BlockPos found = QuarryDigSite.highest(level, job.box, StackSpace.range(level)[1] - 1,
				QuarryBlocked.withUpper(QuarryBlocked.blockedColumns(level.m_46472_(), job.home, job.quarry),
						QuarryBlocked.upperBlockedFor(server, job, job.working)),
				SmasherVariants.of(smasher).targets(), SmasherVariants.of(smasher).allowed());
		// The used-up message is logged only when the dimension first becomes exhausted.
		if (found == null && !job.workingExhausted)
			QuarryLog.info("[quarry descent] {} used up for the quarry at {}", level.m_46472_().m_135782_(), job.quarry);
		if (found == null) job.workingExhausted = true;
		job.nextTargetSearch = now + (found == null ? 20 : 5);
		if (found != null && now % 20 == 0)
			QuarryLog.info("[quarry debug] reach target in {}: {} ({})", level.m_46472_().m_135782_(), found, level.m_8055_(found));
		// The hit is moved into home coordinates: shift -320 and y 200 give -120. intValue
		// truncates, and reachBreak subtracts the same int, so the two agree.
		return found == null ? null : found.m_7918_(0, shift.intValue(), 0);
	}

	/** The variant's target in the smasher's own quarry box, searched from three blocks above the
	 * quarry; null when the smasher has no quarry, is not on the server or the quarry has no box. */
	public static Optional<BlockPos> variantTarget(QuarrySmasherEntity smasher) {
		SmasherVariant variant = SmasherVariants.of(smasher);
		// Targets and allowed states come from the smasher's variant.
		Predicate<BlockState> liquid = variant.targets(); Predicate<BlockState> allowed = variant.allowed(); BlockPos quarry = smasher.getQuarryPos();
		if (quarry == null || !(smasher.m_9236_() instanceof ServerLevel level)) return null;
		if (!(level.m_7702_(quarry) instanceof QuarryBlockEntity block) || block.getMiningBox() == null) return null;
		// The search starts three blocks above the quarry, and blocked columns are looked up with
		// this level as both dimension and home.
		BlockPos found = QuarryDigSite.highest(level, block.getMiningBox(), quarry.m_123342_() + 3,
				QuarryBlocked.blockedColumns(level.m_46472_(), level.m_46472_(), quarry), liquid, allowed);
		return Optional.ofNullable(found);
	}

	/** Handles a slam of the top smasher in the working dimension: the variant may clear the layer
	 * instead, lava in the way stops it, otherwise the block is broken and its drops pop out at the
	 * quarry or, while the quarry block is not loaded, are kept on the job. Returns false when the
	 * slam is not part of a descent job. */
	public static boolean reachBreak(QuarrySmasherEntity smasher, BlockPos slammed) {
		if (QuarryJobs.current == null || smasher.getQuarryPos() == null) return false;
		if (!(smasher.m_9236_() instanceof ServerLevel home)) return false;
		QuarryJob job = QuarryJobs.current.map.get(new QuarryKey(home.m_46472_(), smasher.getQuarryPos()));
		if (job == null || job.working == null) return false;
		ServerLevel level = home.m_7654_().m_129880_(job.working);
		Float shift = job.shifts.get(job.working);
		if (level == null || shift == null) return false;
		// Undoes the shift that findReachTarget added: slammed y -120 with shift -320 gives y 200
		// in the working dimension.
		BlockPos pos = slammed.m_7918_(0, -shift.intValue(), 0);
		// A slam on an unloaded position is still reported as handled, so nothing is broken.
		if (!level.m_46805_(pos)) return true;
		// The home quarry block is set to spin for 13.
		if (home.m_7702_(job.quarry) instanceof QuarryBlockEntity spinning) spinning.spinFor = 13;
		level.m_5594_(null, pos, ACSoundRegistry.BOUNDROID_SLAM.get(), SoundSource.BLOCKS, 1.5F, 1F);
		SmasherVariant variant = SmasherVariants.of(smasher);
		// The aimed state is read before clearLayer may change the block, so quick retract depends
		// on what was hit.
		BlockState aimed = level.m_8055_(pos);
		// When the variant clears the layer, no block is broken and nothing is dropped.
		if (variant.clearLayer(level, pos, job.box, StackSpace.range(level)[1] - 1,
				QuarryBlocked.unworkableColumns(level, job.home, job.quarry, job.box, pos.m_123342_(),
						StackSpace.range(level)[1] - 1, variant.allowed(),
						QuarryBlocked.upperBlockedFor(home.m_7654_(), job, job.working)), false)) {
			((QuarryMode) smasher).aacore$setQuick(variant.quickRetract(aimed)); return true;
		}
		// The lava check only applies to variants that are not lava-proof and have no target
		// predicate; the slam is then handled without breaking anything.
		if (!variant.lavaProof() && variant.targets() == null
				&& QuarryBlocked.lavaInTheWay(level, pos, job.home, job.quarry)) return true;
		List<ItemStack> drops = breakSlammed(level, pos, variant);
		variant.afterSmash(level, pos, job.box,
				QuarryBlocked.unworkableColumns(level, job.home, job.quarry, job.box, pos.m_123342_(),
						StackSpace.range(level)[1] - 1, variant.allowed(),
						QuarryBlocked.upperBlockedFor(home.m_7654_(), job, job.working)), false);
		// Drops pop out only while the quarry position is loaded and still holds a quarry block;
		// otherwise they are kept on the job and the data is marked dirty.
		if (home.m_46805_(job.quarry) && QuarryBlocks.isQuarry(home.m_8055_(job.quarry))) {
			QuarryDrops.popOut(home, job.quarry, drops);
			return true;
		}
		for (ItemStack drop : drops) QuarryDrops.addDrop(job, drop);
		QuarryJobs.of(home.m_7654_()).m_77762_();
		QuarryLog.info("[quarry debug] quarry block at {} not loaded: {} drop stack(s) from {} kept to deliver later", job.quarry, drops.size(), level.m_46472_().m_135782_());
		return true;
	}

	/** Breaks the slammed block and, within the variant's reach, the minable loaded blocks below it;
	 * the drops are collected before each break and then processed by the variant. */
	static List<ItemStack> breakSlammed(ServerLevel level, BlockPos pos, SmasherVariant variant) {
		BlockState state = level.m_8055_(pos); BlockEntity blockEntity = level.m_7702_(pos);
		// Drops are gathered from the state and block entity before the break, since the block is
		// destroyed without dropping items.
		List<ItemStack> drops = new ArrayList<>(Block.m_49869_(state, level, pos, blockEntity));
		level.m_46961_(pos, false);
		SmasherTraits.drainBroken(level, pos, state);
		// The loop starts at 1, so reach 1 breaks only the slammed block and reach 3 breaks two
		// more below it; it stops at the first position below the build floor, unloaded, or not
		// minable.
		for (int i = 1; i < variant.reach(); i++) {
			BlockPos below = pos.m_6625_(i);
			if (below.m_123342_() < level.m_141937_() || !level.m_46805_(below)
					|| !QuarryBlockEntity.isMinable(level, below)) break;
			BlockState belowState = level.m_8055_(below);
			drops.addAll(Block.m_49869_(belowState, level, below, level.m_7702_(below)));
			level.m_46961_(below, false);
			SmasherTraits.drainBroken(level, below, belowState);
		}
		// The variant's processed drops are copied into a new list.
		return new ArrayList<>(variant.processDrops(level, drops));
	}

}
