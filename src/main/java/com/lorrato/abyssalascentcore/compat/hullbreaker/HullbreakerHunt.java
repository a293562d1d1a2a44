/*
 * Runs a hullbreaker's hunting behaviour on the server. An alert score from 0 to 100 rises on
 * pings and sensed players and decays otherwise, and its thresholds choose between roaming,
 * drifting at a distance, circling and targeting a player. Each tick() runs behave(), then terrain
 * clearance and turn limiting. behave() gives priority to a cinematic lure, then a timed retreat,
 * then a player lock, and only then to chasing or noticing. The retreat calls switch off the goal
 * selector's MOVE and LOOK flags until the retreat ends, and interest levels 0, 1, 3 or 5 are
 * pushed through the IntConsumer as the mood changes.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import com.github.alexmodguy.alexscaves.server.entity.ai.HullbreakerInspectMobGoal;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.creatures.SarcosuchusStalker;
import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;

import java.util.function.IntConsumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class HullbreakerHunt {
    private static final double FULL = 100.0, CURIOUS = 25.0;
    private static final double STALKING = 55.0, HUNTING = 90.0;
    private static final double DECAY = 3.0;
    /**
     * A ping adds 70 alert within 40 blocks and 56 (70 × 0.8) beyond that. One near ping takes a
     * calm mob from 0 to 70, past stalking at 55, and a second one reaches the 100 cap.
     */
    private static final double PING = FULL * 0.7, PING_NEAR = 40.0, PING_FAR_SHARE = 0.8;
    private static final int PING_WARY = 300;
    private static final double SEARCHING = 35.0;
    private static final double CURIOUS_KEEP = 32.0;
    private static final double CIRCLE_WIDE = 26.0, CIRCLE_NARROW = 14.0, CIRCLE_STEP = 0.5;
    private static final double CURIOUS_SPEED = 0.7, STALK_SPEED = 1.0;
    private static final int INTEREST_CURIOUS = 1, INTEREST_STALKING = 3, INTEREST_HUNTING = 5;
    private static final double STRIKE_RANGE = 10.0;
    private static final double LIGHT_BOOST = 1.03;
    private static final double LOSE_DARK = 32.0, LOSE_LIT = 64.0;
    public static final int GRACE_TICKS = 160;
    private static final int RETREAT_TICKS = 80;
    private static final int DARK_FORGET = 140;
    private static final double QUIET = 0.35;
    private static final double SENSE_CLOSE = 14.0;
    private static final int SIGHT_FORGET = 120;
    private static final double SIGHT_LOST_FAR = 24.0, LOSE_UNLIT = 24.0;
    private static final int CHECK_TICKS = 10;
    private static final int CHASE_TIRES = 240;
    private static final double TIRED_DRAG = 0.6;
    static final double CLOSE = 8.0;
    private static final int IGNORE_TICKS = 600;
    private static final double LOCK_LOST = 96.0;
    private static final double APART_WANDER = 32.0;

    private final Mob mob;
    private final GoalSelector goals;
    private final IntConsumer interest;
    private final HullbreakerTurning turning;
    private final HullbreakerTerrain terrain;
    private final HullbreakerStuck stuck;

    /**
     * Entity ids use -1 for none. The Until fields are deadlines compared with the mob's tick
     * counter.
     */
    private int locked = -1;
    private Vec3 apart = Vec3.f_82478_;
    private int chaseTicks;
    private int ignoring = -1;
    private int ignoreUntil;
    private int retreatUntil = -1;
    private int graceUntil = -1;
    private boolean cinematic;
    private int fleeingFrom = -1;
    private int comeBackFor = -1;
    private double alert;
    private int focus = -1;
    private Vec3 focusAt = Vec3.f_82478_;
    private int waryUntil;
    /**
     * Fixed at construction from the mob's random source, so each mob always circles its focus the
     * same way.
     */
    private final boolean clockwise;
    private int darkTarget = -1;
    private int darkFor;
    private int unseenFor;
    private boolean beamed;

    public HullbreakerHunt(Mob mob, GoalSelector goals, IntConsumer interest) {
        this.mob = mob;
        this.goals = goals;
        this.interest = interest;
        this.turning = new HullbreakerTurning(mob);
        this.terrain = new HullbreakerTerrain(mob);
        this.stuck = new HullbreakerStuck(mob);
        this.clockwise = mob.m_217043_().m_188499_();
        // Removes every goal of these three kinds from the selector, so none of them remain to run
        // alongside this class's own looking and movement.
        goals.m_262460_(goal -> goal instanceof HullbreakerInspectMobGoal
                || goal instanceof LookAtPlayerGoal || goal instanceof RandomLookAroundGoal);
    }

    public void retreatFrom(Entity submarine) {
        LivingEntity target = mob.m_5448_();
        // Falls back to an entity taken from the submarine when the mob had no target, so a
        // retreat from an occupied submarine still remembers whom to come back for.
        Entity prey = target != null ? target : submarine.m_146895_();
        this.comeBackFor = prey != null ? prey.m_19879_() : -1;
        this.fleeingFrom = submarine.m_19879_();
        this.retreatUntil = mob.f_19797_ + RETREAT_TICKS;
        // With no grace window, retreating() may resume the hunt on its first tick if the
        // remembered prey is already swimming outside a submarine.
        this.graceUntil = -1;
        this.chaseTicks = 0;
        mob.m_6710_(null);
        interest.accept(0);
        // Disabling MOVE and LOOK keeps the selector's goals from overriding the flee path.
        // endRetreat or the end of the retreat timer must re-enable both.
        goals.m_25355_(Goal.Flag.MOVE);
        goals.m_25355_(Goal.Flag.LOOK);
        swimAway(submarine);
    }

    public void graceAfterBreak(Entity submarine, Entity crew) {
        this.comeBackFor = crew.m_19879_();
        this.fleeingFrom = submarine.m_19879_();
        // Grace and retreat end on the same tick, 160 ticks from now, so the crew can't be
        // re-targeted mid-retreat even if they swim out of the wreck.
        this.graceUntil = mob.f_19797_ + GRACE_TICKS;
        this.retreatUntil = graceUntil;
        this.chaseTicks = 0;
        mob.m_6710_(null);
        interest.accept(0);
        goals.m_25355_(Goal.Flag.MOVE);
        goals.m_25355_(Goal.Flag.LOOK);
        swimAway(submarine);
    }

    public boolean isRetreating() {
        return retreatUntil >= 0 && mob.f_19797_ < retreatUntil;
    }

    public void provoke(Player player) {
        // Provoking cancels any retreat and any ignore. Alert goes to the cap, so notice() won't
        // immediately drop the player again.
        endRetreat();
        ignoring = -1;
        chaseTicks = 0;
        alert = FULL;
        focus = player.m_19879_();
        mob.m_6710_(player);
        interest.accept(INTEREST_HUNTING);
    }

    public void ping(Player player, double distance) {
        if (ignoring == player.m_19879_()) {
            ignoring = -1;
        }
        // For example, alert 30 and a ping at 60 blocks gives min(100, 30 + 56) = 86, which is
        // stalking but not hunting.
        alert = Math.min(FULL, alert + PING * (distance <= PING_NEAR ? 1.0 : PING_FAR_SHARE));
        // A ping during a retreat ends it and maxes alert. retreatUntil is then -1, so the branch
        // below takes the player as target.
        if (retreatUntil >= 0) {
            endRetreat();
            alert = FULL;
        }
        focus = player.m_19879_();
        focusAt = HullbreakerSenses.body(player).m_20191_().m_82399_();
        waryUntil = mob.f_19797_ + PING_WARY;
        // Pinging the current target only resets the chase counters, which keeps an active pursuit
        // from tiring or losing the player.
        if (mob.m_5448_() == player) {
            chaseTicks = 0;
            darkFor = 0;
            unseenFor = 0;
        } else if (alert >= HUNTING && retreatUntil < 0) {
            mob.m_6710_(player);
            interest.accept(INTEREST_HUNTING);
        } else {
            interest.accept(alert >= STALKING ? INTEREST_STALKING : alert >= CURIOUS ? INTEREST_CURIOUS
                    : 0);
        }
    }

    public void lockOn(Player player) {
        provoke(player);
        locked = player.m_19879_();
    }

    public int lockedOn() {
        return locked;
    }

    /**
     * Does nothing while locked, so a lock can only be released by holdLock or by the cinematic
     * ending.
     */
    public void calm() {
        if (locked < 0) {
            mob.m_6710_(null);
            interest.accept(0);
            chaseTicks = 0;
            darkTarget = -1;
            // Alert is capped rather than zeroed, so the mob keeps searching (35 sits above
            // curious at 25) until decay brings it down.
            alert = Math.min(alert, SEARCHING);
        }
    }

    private boolean holdLock() {
        if (locked < 0) {
            return false;
        }
        // Distances are compared squared: the lock breaks once the player is more than 96 blocks
        // away, dead, in creative or spectating, or no longer in the level.
        Player player = mob.m_9236_().m_6815_(locked) instanceof Player candidate
                && candidate.m_6084_() && !candidate.m_7500_() && !candidate.m_5833_()
                && mob.m_20280_(candidate) <= LOCK_LOST * LOCK_LOST ? candidate : null;
        if (player == null) {
            locked = -1;
            alert = Math.min(alert, SEARCHING);
            return false;
        }
        if (mob.m_5448_() != player) {
            mob.m_6710_(player);
            interest.accept(INTEREST_HUNTING);
        }
        return true;
    }

    /**
     * The guard keeps a call outside a retreat from touching the control flags or the remembered
     * prey.
     */
    private void endRetreat() {
        if (retreatUntil >= 0) {
            retreatUntil = -1;
            graceUntil = -1;
            comeBackFor = -1;
            goals.m_25374_(Goal.Flag.MOVE);
            goals.m_25374_(Goal.Flag.LOOK);
        }
    }

    /**
     * True only for a live survival player who is in water and not riding a submarine, i.e. prey
     * that has left the protection of a hull.
     */
    private static boolean swimming(Entity prey) {
        return prey instanceof Player candidate && candidate.m_6084_() && !candidate.m_7500_()
                && !candidate.m_5833_() && !(candidate.m_20202_() instanceof SubmarineEntity)
                && candidate.m_20069_();
    }

    public void tick() {
        // Runs only on the server side of the level. Terrain and turning act after behave() so
        // that they see this tick's target and motion.
        if (!mob.m_9236_().f_46443_) {
            behave();
            terrain.clearOfTerrain();
            turning.limit(mob.m_5448_() != null);
        }
    }

    private void behave() {
        if (cinematic()) {
            return;
        }
        if (retreatUntil >= 0) {
            retreating();
            return;
        }
        // The lock is re-validated every 10 ticks. While it holds, roaming, chasing and noticing
        // are all skipped.
        if (locked >= 0) {
            if (mob.f_19797_ % CHECK_TICKS == 0) {
                holdLock();
            }
            if (locked >= 0) {
                return;
            }
        }
        LivingEntity target = mob.m_5448_();
        if (target == null) {
            roam();
            chaseTicks = 0;
        }
        if (target != null && ++chaseTicks > CHASE_TIRES && mob.m_20280_(target) > CLOSE * CLOSE) {
            mob.m_20256_(mob.m_20184_().m_82490_(TIRED_DRAG));
        } else if (beamed && (target != null || alert >= CURIOUS) && mob.m_20069_()) {
            mob.m_20256_(mob.m_20184_().m_82490_(LIGHT_BOOST));
        }
        // Unsticking and the chase or notice decisions run every 10 ticks. The velocity changes
        // above apply every tick.
        if (mob.f_19797_ % CHECK_TICKS == 0) {
            stuck.unstick();
            if (target != null) {
                chase(target);
            } else {
                notice();
            }
        }
    }

    private boolean cinematic() {
        // While a cinematic lure exists it overrides retreat, lock and alert. When it disappears,
        // the lock and target are cleared once on the transition.
        ServerPlayer lure = mob.m_9236_() instanceof ServerLevel level ? HullbreakerCinematic.target(level) : null;
        if (lure == null) {
            if (cinematic) {
                cinematic = false;
                locked = -1;
                mob.m_6710_(null);
                interest.accept(0);
            }
            return false;
        }
        if (!cinematic) {
            cinematic = true;
            endRetreat();
        }
        locked = lure.m_19879_();
        if (mob.m_5448_() != lure) {
            mob.m_6710_(lure);
            interest.accept(INTEREST_HUNTING);
        }
        // Only repaths toward the lure every 10 ticks and only beyond 8 blocks, leaving the final
        // approach to other code.
        if (mob.f_19797_ % CHECK_TICKS == 0 && mob.m_20280_(lure) > CLOSE * CLOSE) {
            mob.m_21573_().m_5624_(lure, STALK_SPEED);
        }
        return true;
    }

    private void retreating() {
        Entity quarry = mob.m_9236_().m_6815_(comeBackFor);
        // The grace deadline is checked first: with graceUntil at -1, any swimming prey ends the
        // retreat at once.
        if (mob.f_19797_ >= graceUntil && swimming(quarry)) {
            endRetreat();
            mob.m_6710_((Player) quarry);
            interest.accept(INTEREST_HUNTING);
        } else if (mob.f_19797_ < retreatUntil) {
            mob.m_6710_(null);
            Entity from = mob.m_9236_().m_6815_(fleeingFrom);
            if (from != null && mob.f_19797_ % CHECK_TICKS == 0) {
                swimAway(from);
            }
        } else {
            // The retreat timer has run out. The flags come back, and the remembered player is
            // hunted only if they are still in a submarine in water and within 64 blocks (lights
            // on) or 32 (dark).
            retreatUntil = -1;
            goals.m_25374_(Goal.Flag.MOVE);
            goals.m_25374_(Goal.Flag.LOOK);
            Entity prey = mob.m_9236_().m_6815_(comeBackFor);
            comeBackFor = -1;
            Player player = prey instanceof Player candidate
                    && huntable(candidate) && withinReach(candidate, (SubmarineEntity) candidate.m_20202_())
                    ? candidate : null;
            if (player != null) {
                mob.m_6710_(player);
                interest.accept(INTEREST_HUNTING);
            }
        }
    }

    private void roam() {
        if (mob.f_19797_ % CHECK_TICKS == 0) {
            // The push away from other hullbreakers is recomputed every 10 ticks but added to
            // velocity every tick in water. A 32-block wander is issued only when navigation is
            // idle and alert is below curious.
            apart = HullbreakerApart.awayFromOthers(mob);
            if (apart != Vec3.f_82478_ && mob.m_21573_().m_26571_() && alert < CURIOUS) {
                moveTo(mob.m_20182_().m_82549_(apart.m_82541_().m_82490_(APART_WANDER)), STALK_SPEED);
            }
        }
        if (apart != Vec3.f_82478_ && mob.m_20069_()) {
            mob.m_20256_(mob.m_20184_().m_82549_(apart));
        }
    }

    private void chase(LivingEntity target) {
        SubmarineEntity submarine = target.m_20202_() instanceof SubmarineEntity sub ? sub : null;
        // A player counts as lit by the submarine's lights when riding one, or otherwise by a
        // shining flashlight.
        boolean lit = submarine != null ? submarine.areLightsOn()
                : target instanceof Player player && UnderwaterFlashlightItem.shining(player);
        // The dark and unseen counters restart whenever the target changes, so time hidden from
        // one player never counts against another.
        if (target.m_19879_() != darkTarget) {
            darkTarget = target.m_19879_();
            darkFor = 0;
            unseenFor = 0;
        }
        beamed = target instanceof ServerPlayer shone && SarcosuchusStalker.lightOn(shone, mob) != null;
        double distanceSqr = mob.m_20280_(target);
        boolean quiet = !lit && (!(target instanceof Player noisyPlayer)
                || HullbreakerSenses.noise(noisyPlayer) < QUIET);
        // Both counters advance by 10 per call because chase runs every 10 ticks. darkFor grows
        // only while the target is quiet and farther than 14 blocks.
        darkFor = quiet && distanceSqr > SENSE_CLOSE * SENSE_CLOSE ? darkFor + CHECK_TICKS : 0;
        unseenFor = mob.m_142582_(target) ? 0 : unseenFor + CHECK_TICKS;
        // A rider escapes past the submarine's reach. A player on foot escapes past 32 blocks when
        // lit or 24 when unlit.
        boolean escaped = submarine != null ? !withinReach(target, submarine)
                : target instanceof Player && distanceSqr
                > (lit ? LOSE_DARK : LOSE_UNLIT) * (lit ? LOSE_DARK : LOSE_UNLIT);
        // The target is lost after 140 ticks quiet in the dark, or after 120 ticks out of sight if
        // it is also quiet or beyond 24 blocks.
        boolean lost = target instanceof Player
                && (darkFor >= DARK_FORGET
                || unseenFor >= SIGHT_FORGET && (quiet || distanceSqr > SIGHT_LOST_FAR * SIGHT_LOST_FAR));
        if (escaped || lost) {
            beamed = false;
            mob.m_6710_(null);
            interest.accept(0);
            darkTarget = -1;
            chaseTicks = 0;
            alert = Math.min(alert, SEARCHING);
            // The escaped player is ignored for 600 ticks, so notice() won't re-acquire them
            // straight away, though a ping clears the ignore.
            ignoring = target.m_19879_();
            ignoreUntil = mob.f_19797_ + IGNORE_TICKS;
        } else {
            alert = FULL;
            SubmarineEntity.alertSubmarineMountOf(target);
        }
    }

    private void notice() {
        HullbreakerSenses.Sensed sensed = HullbreakerSenses.strongest(mob,
                candidate -> ignores(candidate) && mob.m_20280_(candidate) > STRIKE_RANGE * STRIKE_RANGE);
        // A sensed point within 10 blocks (100 squared) provokes at once, skipping the gradual
        // alert build-up.
        if (sensed != null && mob.m_20191_().m_82399_().m_82557_(sensed.at()) < STRIKE_RANGE * STRIKE_RANGE) {
            provoke(sensed.player());
            return;
        }
        // Decay is 3 per check, halved to 1.5 for 300 ticks after a ping, so a pinged player keeps
        // attention longer.
        double decay = mob.f_19797_ < waryUntil ? DECAY / 2 : DECAY;
        alert = Mth.m_14008_(alert + (sensed == null ? 0 : sensed.gain()) - decay, 0, FULL);
        // Focus moves to a new player only when there is no focus or the new signal outweighs this
        // check's decay. Otherwise a stronger-sounding player can't steal it.
        if (sensed != null && (focus < 0 || sensed.player().m_19879_() == focus || sensed.gain() > decay)) {
            focus = sensed.player().m_19879_();
            focusAt = sensed.at();
        }
        // Below 25 alert there is no player to follow. The focus itself is then cleared just
        // below.
        Player player = (alert < CURIOUS ? null : focus >= 0 ? mob.m_9236_().m_6815_(focus) : null)
                instanceof Player candidate && !ignores(candidate) ? candidate : null;
        if (alert < CURIOUS) {
            focus = -1;
        }
        if (player == null) {
            beamed = false;
            interest.accept(0);
            return;
        }
        beamed = player instanceof ServerPlayer shone && SarcosuchusStalker.lightOn(shone, mob) != null;
        if (alert >= HUNTING) {
            mob.m_6710_(player);
            interest.accept(INTEREST_HUNTING);
            return;
        }
        boolean stalking = alert >= STALKING;
        interest.accept(stalking ? INTEREST_STALKING : INTEREST_CURIOUS);
        // True on every other 10-tick check, so circling and drifting issue a new path every 20
        // ticks.
        boolean moveNow = mob.f_19797_ / CHECK_TICKS % 2 == 0;
        if (stalking) {
            SubmarineEntity.alertSubmarineMountOf(player);
            if (moveNow) {
                circle();
            }
        } else if (moveNow) {
            drift();
        }
    }

    private void drift() {
        Vec3 away = mob.m_20182_().m_82546_(focusAt);
        double distance = away.m_82553_();
        // Holds 32 blocks from the focus point with 2 blocks of slack. For example, at 50 blocks
        // away the goal is the point 32 blocks out along the same line.
        if (distance <= CURIOUS_KEEP + 2) {
            return;
        }
        moveTo(focusAt.m_82549_(away.m_82490_(CURIOUS_KEEP / distance)), CURIOUS_SPEED);
    }

    private void circle() {
        // Alert maps from the 55–90 band to 0–1. At alert 72.5 this gives 0.5 and a radius of 20,
        // tightening from 26 blocks to 14 as alert rises.
        double surer = Mth.m_14008_((alert - STALKING) / (HUNTING - STALKING), 0, 1);
        double radius = Mth.m_14139_(surer, CIRCLE_WIDE, CIRCLE_NARROW);
        // Each path steps 0.5 radians around the focus from the mob's current bearing, at the
        // focus point's height.
        double bearing = Math.atan2(mob.m_20189_() - focusAt.f_82481_, mob.m_20185_() - focusAt.f_82479_)
                + (clockwise ? CIRCLE_STEP : -CIRCLE_STEP);
        moveTo(new Vec3(focusAt.f_82479_ + Math.cos(bearing) * radius, focusAt.f_82480_,
                focusAt.f_82481_ + Math.sin(bearing) * radius), STALK_SPEED);
    }

    private boolean ignores(Player player) {
        return player.m_19879_() == ignoring && mob.f_19797_ < ignoreUntil;
    }

    /**
     * Requires the player to be riding a submarine that is in water, alive and not in creative or
     * spectator.
     */
    private static boolean huntable(Player player) {
        return player.m_6084_() && !player.m_7500_() && !player.m_5833_()
                && player.m_20202_() instanceof SubmarineEntity submarine && submarine.m_20069_();
    }

    private boolean withinReach(Entity prey, SubmarineEntity submarine) {
        double lose = submarine.areLightsOn() ? LOSE_LIT : LOSE_DARK;
        return mob.m_20280_(prey) <= lose * lose;
    }

    private void swimAway(Entity from) {
        HullbreakerSwim.swimAway(mob, from, beamed);
    }

    private void moveTo(Vec3 to, double speed) {
        HullbreakerSwim.moveTo(mob, to, speed, beamed);
    }
}
