/*
 * Decides, tick by tick, when a Bake Kujira chasing a target should stop swimming straight at it
 * and follow a route found by a breadth-first search through water cells instead. It also pushes
 * the body out of blocks it is embedded in and frees an idle one pinned against a ceiling. steer
 * is the entry point for a caller with a target; onLivingTick runs for every living entity and
 * takes over the stuck check only when steer has been quiet for more than GOAL_GAP ticks. A
 * per-mob State in STATES carries the last position, the counters and the active route between
 * ticks. search builds routes, fits and body decide where the body can be, and swimsStraight
 * decides when a route may be dropped.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Steers Bake Kujira around underwater obstacles toward its target and out of blocks it is stuck in.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BakeKujiraRoute {

    /**
     * STUCK_TICKS counts consecutive ticks; STUCK_MOVE is the per-tick displacement in blocks
     * below which a tick counts as not moving.
     */
    private static final int     STUCK_TICKS        = 10;
    private static final double  STUCK_MOVE         = 0.05;
    private static final double  IN_FRONT           = 3.0;
    /**
     * MOST_CELLS caps how many cells one search polls; RANGE caps how far a searched cell may lie
     * from the start and how far swimsStraight samples.
     */
    private static final int     MOST_CELLS         = 1500;
    private static final int     RANGE              = 48;
    /**
     * A followed route ends after FOLLOW_TICKS ticks and may end early on a clear line only after
     * LEAST_FOLLOW_TICKS; RETRY_TICKS is the base pause between searches.
     */
    private static final int     FOLLOW_TICKS       = 100;
    private static final int     RETRY_TICKS        = 20;
    private static final int     LEAST_FOLLOW_TICKS = 10;
    private static final double  SPEED              = 2.0;
    private static final double  IDLE_SPEED         = 1.0;
    /**
     * Offsets, in blocks along the heading, at which blockedAhead tests the shifted body box.
     */
    private static final double[] AHEAD             = { 0.6, 1.2 };
    /**
     * swimsStraight samples every SWEEP_STEP blocks and stops once within SWEEP_REACH of the
     * target; MOST_SWEEPS is how many sweeps one vantage search may spend.
     */
    private static final double  SWEEP_STEP         = 0.5;
    private static final double  SWEEP_REACH        = 1.5;
    private static final int     MOST_SWEEPS        = 200;
    /**
     * EMBEDDED shrinks the box on every side for the embedded test, so a body that only touches
     * a block does not count as embedded; OUT_REACH is the half-width of the cube of cells that
     * moveOut tries.
     */
    private static final double  EMBEDDED           = 0.05;
    private static final int     OUT_REACH          = 2;

    /**
     * Keys are held weakly, so a mob's State goes away once the mob itself is no longer
     * referenced.
     */
    private static final Map<Mob, State> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * steer counts as active while it ran within GOAL_GAP ticks; beyond that onLivingTick runs
     * unstick itself.
     */
    private static final int     GOAL_GAP           = 2;

    private BakeKujiraRoute() {}

    /**
     * Returns true when this call has put the mob on a detour or is still following one, and false
     * when the caller's straight chase should go on. The position is recorded before any check, so
     * moved is the distance since the previous call; on the first call it is Double.MAX_VALUE, so
     * that tick never counts as stuck.
     */
    public static boolean steer(Mob kujira, LivingEntity target) {
        if (target == null || !target.m_6084_() || kujira.m_9236_().f_46443_) return false;
        State state = STATES.computeIfAbsent(kujira, m -> new State());
        // Stamping the tick lets onLivingTick tell that steer is driving this mob.
        state.steeredAt = kujira.f_19797_;
        Vec3 here = kujira.m_20182_();
        double moved = state.last == null ? Double.MAX_VALUE : here.m_82554_(state.last);
        state.last = here;
        if (state.retryTicks > 0) state.retryTicks--;

        boolean ceiling = onCeiling(kujira);
        state.ceilingTicks = ceiling ? state.ceilingTicks + 1 : 0;

        // An active route takes priority; no new search starts until follow drops it.
        if (state.route != null) return follow(kujira, target, state, ceiling);

        // Early detour: needs no pending retry pause, a collision within AHEAD along the heading,
        // and a blocked straight swim to the target as well.
        if (state.retryTicks == 0 && blockedAhead(kujira, target)
                && !swimsStraight(kujira, kujira.m_20182_(), target)) {
            return divert(kujira, target, state, "ahead");
        }

        // Otherwise a detour needs STUCK_TICKS consecutive calls that were blocked and moved less
        // than STUCK_MOVE, or STUCK_TICKS ceiling ticks, and no retry pause. Example: pressed
        // against a wall while drifting 0.01 per tick, stuckTicks reaches 10 on the tenth call and
        // divert runs.
        boolean blocked = ceiling || blockInFront(kujira, target);
        state.stuckTicks = blocked && moved < STUCK_MOVE ? state.stuckTicks + 1 : 0;
        if ((state.stuckTicks < STUCK_TICKS && state.ceilingTicks < STUCK_TICKS)
                || state.retryTicks > 0) return false;
        return divert(kujira, target, state,
                state.ceilingTicks >= STUCK_TICKS ? "ceiling" : "stuck");
    }

    /**
     * Counters are cleared first so a failed search cannot retrigger on the next tick; the retry
     * pause is set whether or not a route is found.
     */
    private static boolean divert(Mob kujira, LivingEntity target, State state, String why) {
        state.stuckTicks = 0;
        state.ceilingTicks = 0;
        // A one-element array lets the vantage lambda spend a shared budget: each sweep costs one,
        // and once it runs out no cell qualifies, so search falls back to the cell nearest the
        // target.
        int [] sweeps = { MOST_SWEEPS };
        Path route = search(kujira, cell -> vantage(kujira, kujira.m_9236_(), cell, target, sweeps),
                target.m_20183_());
        // The pause is RETRY_TICKS plus a random amount bounded by RETRY_TICKS / 2, which spreads
        // the searches of several mobs over different ticks.
        state.retryTicks = RETRY_TICKS + kujira.m_217043_().m_188503_(RETRY_TICKS / 2);
        if (route == null) {
            BakeKujiraDebug.say(kujira, "no_route", Component.m_237115_(
                    "message.abyssalascentcore.kujira_debug.why." + why));
            BakeKujiraDebug.mark(kujira, ParticleTypes.f_123755_, kujira.m_20182_(), 8);
            return false;
        }
        // The reported count is the budget spent; Math.max holds it at MOST_SWEEPS when the
        // counter went below zero. Example: 163 left reports 37 sweeps.
        BakeKujiraDebug.say(kujira, route.m_77403_() ? "vantage" : "nearer",
                Component.m_237115_("message.abyssalascentcore.kujira_debug.why." + why),
                route.m_77398_(), MOST_SWEEPS - Math.max(0, sweeps[0]));
        BakeKujiraDebug.route(kujira, route, ParticleTypes.f_123748_,
                route.m_77403_() ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_);
        // followTicks restarts so the timeout and the early-exit grace in follow count from this
        // route.
        state.route = route;
        state.followTicks = 0;
        kujira.m_21573_().m_26536_(route, SPEED);
        return true;
    }

    /**
     * Acts only on a Bake Kujira, server-side. An embedded body is moved out first, before the
     * AI-state check; then a mob with a live target is left to steer unless steer has been quiet
     * longer than GOAL_GAP ticks, and a mob without one is checked for being pinned on a ceiling.
     */
    @SubscribeEvent
    public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob kujira)) return;
        if (kujira.m_9236_().f_46443_ || !BakeKujiraSize.is(kujira)) return;

        // Move out of blocks the body is embedded in
        if (kujira.m_20069_() && !kujira.m_9236_()
                .m_45756_(kujira, kujira.m_20191_().m_82406_(EMBEDDED))) {
            moveOut(kujira);
        }

        if (kujira.m_21525_()) return;
        State state = STATES.computeIfAbsent(kujira, m -> new State());
        LivingEntity target = kujira.m_5448_();
        if (target != null && target.m_6084_()) {
            // Example: steer last ran at tick 100; at tick 103 the gap is 3, above 2, so unstick
            // runs. The initial steeredAt of Integer.MIN_VALUE / 2 makes the gap large from the
            // start without the subtraction overflowing.
            if (kujira.f_19797_ - state.steeredAt > GOAL_GAP) unstick(kujira, target, state);
            return;
        }
        if (state.retryTicks > 0) state.retryTicks--;
        // With no target any chase route is dropped, so a later target starts from a fresh state.
        state.route = null;
        state.ceilingTicks = onCeiling(kujira) ? state.ceilingTicks + 1 : 0;
        if (state.ceilingTicks < STUCK_TICKS || state.retryTicks > 0) return;

        state.ceilingTicks = 0;
        // With no goal, search returns a path to the first cell whose cell above also fits, or
        // null; the nearest-to-goal fallback never applies here.
        Path route = search(kujira, cell -> roomAbove(kujira, kujira.m_9236_(), cell), null);
        BakeKujiraDebug.say(kujira, route == null ? "idle_stuck" : "idle_off",
                route == null ? 0 : route.m_77398_());
        // A failed idle search waits a fixed RETRY_TICKS before the ceiling count can trigger
        // another.
        if (route == null) { state.retryTicks = RETRY_TICKS; return; }
        BakeKujiraDebug.route(kujira, route, ParticleTypes.f_123748_, ParticleTypes.f_123744_);
        kujira.m_21573_().m_26536_(route, IDLE_SPEED);
    }

    /**
     * Fallback stuck check while the target is live but steer is not being called: an active route
     * is still followed, otherwise STUCK_TICKS calls moving under STUCK_MOVE start a detour, with
     * no blocking test.
     */
    private static void unstick(Mob kujira, LivingEntity target, State state) {
        if (state.retryTicks > 0) state.retryTicks--;
        if (state.route != null) { follow(kujira, target, state, onCeiling(kujira)); return; }
        Vec3 here = kujira.m_20182_();
        double moved = state.last == null ? Double.MAX_VALUE : here.m_82554_(state.last);
        state.last = here;
        state.stuckTicks = moved < STUCK_MOVE ? state.stuckTicks + 1 : 0;
        if (state.stuckTicks >= STUCK_TICKS && state.retryTicks == 0) {
            divert(kujira, target, state, "no_path");
        }
    }

    /**
     * Tries every cell in the cube of half-width OUT_REACH around the block position, 125 cells
     * for a reach of 2, keeps the fitting one whose centre is nearest the current position, and
     * places the mob at that cell's centre on its floor.
     */
    private static void moveOut(Mob kujira) {
        Level level = kujira.m_9236_();
        BlockPos here = kujira.m_20183_();
        BlockPos best = null;
        double nearest = Double.MAX_VALUE;
        for (BlockPos cell : BlockPos.m_121940_(
                here.m_7918_(-OUT_REACH, -OUT_REACH, -OUT_REACH),
                here.m_7918_(OUT_REACH, OUT_REACH, OUT_REACH))) {
            double d = Vec3.m_82539_(cell).m_82557_(kujira.m_20182_());
            // The distance test runs first as the cheaper one; on a tie the earlier cell is kept.
            if (d >= nearest || !fits(kujira, level, cell)) continue;
            best = cell.m_7949_();
            nearest = d;
        }
        if (best != null) {
            BakeKujiraDebug.say(kujira, "moved_out", best.m_123344_());
            BakeKujiraDebug.mark(kujira, ParticleTypes.f_123796_, kujira.m_20182_(), 6);
            kujira.m_6034_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5);
            kujira.m_21573_().m_26573_();
        }
    }

    /**
     * Ends the route when state.route.m_77392_() holds, after FOLLOW_TICKS ticks, or once past
     * LEAST_FOLLOW_TICKS off the ceiling with a clear straight swim; then navigation goes back to
     * the target and false is returned.
     */
    private static boolean follow(Mob kujira, LivingEntity target, State state, boolean ceiling) {
        state.followTicks++;
        boolean free = state.followTicks > LEAST_FOLLOW_TICKS
                && !ceiling
                && swimsStraight(kujira, kujira.m_20182_(), target);
        if (state.route.m_77392_() || state.followTicks > FOLLOW_TICKS || free) {
            BakeKujiraDebug.say(kujira,
                    "ended." + (state.route.m_77392_() ? "there" : free ? "straight" : "timeout"),
                    state.followTicks);
            state.route = null;
            kujira.m_21573_().m_5624_(target, SPEED);
            return false;
        }
        // The route is reissued whenever navigation is on any other path, keeping the mob on the
        // detour.
        if (kujira.m_21573_().m_26570_() != state.route) {
            kujira.m_21573_().m_26536_(state.route, SPEED);
        }
        kujira.m_21563_().m_24960_(target, 10.0f, kujira.m_8132_());
        // Debug particles are redrawn only every tenth follow tick.
        if (state.followTicks % 10 == 0) {
            BakeKujiraDebug.route(kujira, state.route, ParticleTypes.f_123748_,
                    state.route.m_77403_()
                            ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_);
        }
        return true;
    }

    /**
     * Blocked when the entity's own collision flag is set, or the eye-to-eye ray to the target,
     * which ignores fluids, hits a collider within the mob's width plus IN_FRONT; a width of 1
     * would give a reach of 4 blocks.
     */
    private static boolean blockInFront(Mob kujira, LivingEntity target) {
        if (kujira.f_19862_) return true;
        BlockHitResult hit =
                clip(kujira.m_9236_(), kujira.m_146892_(), target, kujira);
        if (hit.m_6662_() == HitResult.Type.MISS) return false;
        return hit.m_82450_().m_82554_(kujira.m_146892_())
                <= kujira.m_20205_() + IN_FRONT;
    }

    private static BlockHitResult clip(Level level, Vec3 from, LivingEntity target, Mob kujira) {
        return level.m_45547_(new ClipContext(from, target.m_146892_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, kujira));
    }

    /**
     * Breadth-first over the six neighbours of each cell, keeping cells where the body fits and
     * within RANGE of start, polling at most MOST_CELLS. The first polled cell other than start
     * that passes wanted gives a path marked reached; otherwise the path leads, unreached, to the
     * visited cell nearest goal, or is null when that cell is start or goal is null. from is both
     * the visited set and the back-links.
     */
    private static Path search(Mob kujira, Predicate<BlockPos> wanted, BlockPos goal) {
        Level level = kujira.m_9236_();
        BlockPos start = kujira.m_20183_();
        Map<BlockPos, BlockPos> from = new HashMap<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        from.put(start, null);
        open.add(start);
        BlockPos nearest = start;
        int looked = 0;
        while (!open.isEmpty() && looked++ < MOST_CELLS) {
            BlockPos at = open.poll();
            if (!at.equals(start) && wanted.test(at)) {
                return path(from, start, at, goal == null ? at : goal, true);
            }
            if (goal != null && at.m_123331_(goal) < nearest.m_123331_(goal)) nearest = at;
            for (Direction dir : Direction.values()) {
                BlockPos next = at.m_121945_(dir);
                if (from.containsKey(next) || next.m_123333_(start) > RANGE) continue;
                if (!fits(kujira, level, next)) continue;
                from.put(next, at);
                open.add(next);
            }
        }
        if (nearest.equals(start)) return null;
        return path(from, start, nearest, goal, false);
    }

    /**
     * Cheap tests run first, room above and an unobstructed eye ray from the cell; only then is a
     * sweep spent on the body sweep from the cell's floor centre.
     */
    private static boolean vantage(Mob kujira, Level level, BlockPos cell,
            LivingEntity target, int [] sweeps) {
        if (!roomAbove(kujira, level, cell)) return false;
        Vec3 eyes = new Vec3(cell.m_123341_() + 0.5,
                cell.m_123342_() + kujira.m_20192_(), cell.m_123343_() + 0.5);
        if (clip(level, eyes, target, kujira).m_6662_() != HitResult.Type.MISS) return false;
        if (sweeps[0]-- <= 0) return false;
        return swimsStraight(kujira,
                new Vec3(cell.m_123341_() + 0.5, cell.m_123342_(), cell.m_123343_() + 0.5), target);
    }

    /**
     * Samples the body box every SWEEP_STEP along the line to the target's position, stopping
     * within SWEEP_REACH of it or after RANGE blocks; a sample outside water counts as clear
     * unless the body there hits a block.
     * Example: 10 blocks away gives 17 samples, the last 8.5 blocks out.
     */
    private static boolean swimsStraight(Mob kujira, Vec3 from, LivingEntity target) {
        Level level = kujira.m_9236_();
        Vec3 to = target.m_20182_();
        double distance = from.m_82554_(to);
        if (distance < 1.0E-6) return true;
        Vec3 step = to.m_82546_(from).m_82541_().m_82490_(SWEEP_STEP);
        Vec3 at = from;
        double gone = 0;
        while (distance - gone > SWEEP_REACH && gone <= RANGE) {
            at = at.m_82549_(step);
            if (!level.m_45756_(kujira, body(kujira, at))) return false;
            if (!level.m_6425_(BlockPos.m_274446_(at)).m_205070_(FluidTags.f_13131_)) return true;
            gone += SWEEP_STEP;
        }
        return true;
    }

    /**
     * Uses the current motion as heading unless its squared length is under 0.0004, a speed under
     * 0.02, then the direction to the target; a zero heading counts as not blocked.
     */
    private static boolean blockedAhead(Mob kujira, LivingEntity target) {
        Vec3 heading = kujira.m_20184_();
        if (heading.m_82556_() < 0.0004) heading = target.m_20182_().m_82546_(kujira.m_20182_());
        if (heading.m_82556_() < 1.0E-6) return false;
        heading = heading.m_82541_();
        for (double ahead : AHEAD) {
            AABB box = kujira.m_20191_().m_82383_(heading.m_82490_(ahead));
            if (!kujira.m_9236_().m_45756_(kujira, box)) {
                BakeKujiraDebug.mark(kujira, ParticleTypes.f_123792_, box.m_82399_(), 1);
                return true;
            }
        }
        return false;
    }

    private static boolean roomAbove(Mob kujira, Level level, BlockPos cell) {
        return fits(kujira, level, cell.m_7494_());
    }

    private static boolean onCeiling(Mob kujira) {
        return kujira.f_19863_ && !kujira.f_201939_ && kujira.m_20069_();
    }

    /**
     * A cell fits when it is loaded, holds water, and the body box placed on its floor centre is
     * clear.
     */
    private static boolean fits(Mob kujira, Level level, BlockPos cell) {
        if (!level.m_46749_(cell) || !level.m_6425_(cell).m_205070_(FluidTags.f_13131_)) return false;
        return level.m_45756_(kujira, body(kujira,
                new Vec3(cell.m_123341_() + 0.5, cell.m_123342_(), cell.m_123343_() + 0.5)));
    }

    /**
     * Moves the current box so its bottom centre lands on at, keeping its size.
     */
    private static AABB body(Mob kujira, Vec3 at) {
        AABB box = kujira.m_20191_();
        Vec3 feet = new Vec3((box.f_82288_ + box.f_82291_) / 2, box.f_82289_, (box.f_82290_ + box.f_82293_) / 2);
        return box.m_82383_(at.m_82546_(feet));
    }

    /**
     * Walks the back-links from end toward start, leaving start out, then reverses so the first
     * node is next to the mob.
     */
    private static Path path(Map<BlockPos, BlockPos> from, BlockPos start, BlockPos end,
            BlockPos goal, boolean wanted) {
        List<Node> nodes = new ArrayList<>();
        for (BlockPos at = end; at != null && !at.equals(start); at = from.get(at)) {
            nodes.add(new Node(at.m_123341_(), at.m_123342_(), at.m_123343_()));
        }
        Collections.reverse(nodes);
        return new Path(nodes, goal, wanted);
    }

    /**
     * Per-mob memory between ticks: last is the previous position, the counters count ticks or
     * calls, and route is the active detour or null.
     */
    private static final class State {
        Vec3 last;
        int stuckTicks, ceilingTicks, followTicks, retryTicks;
        int steeredAt = Integer.MIN_VALUE / 2;
        Path route;
    }
}
