/*
 * Moves a server player bot by hand each tick, with its own speed, jump and gravity. approach
 * plans a route with a helper zombie's navigation and feeds the route's nodes one at a time to
 * walk. awayFrom, flee, walk and gravityOnly all end in step, which adds the spacing push, caps
 * the speed, moves the bot and turns it to face its motion. The vertical speed, the path and node
 * index, and the stuck counters carry over between ticks, so each bot needs its own mover. flee
 * and gravityOnly clear walkingSince, so the next approach starts fresh stuck and give-up timers.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Walks a player bot across the world: walking, jumping, stuck recovery
 * and spacing, using a helper zombie's pathfinder.
 */
final class BotMover {
    /**
     * Horizontal blocks per tick. step also uses it as the cap on the move and push combined.
     */
    private static final double SPEED = 0.26;
    /**
     * Upward speed set on a jump; step's gravity then shrinks it tick by tick.
     */
    private static final double JUMP = 0.42;
    /**
     * Set as the helper's follow range, which limits how far its navigation searches for a route.
     */
    private static final double FOLLOW_RANGE = 128.0;
    /**
     * Ticks before a new path may be planned, unless checkStuck zeroes nextPath.
     */
    private static final int REPATH_EVERY = 10;
    /**
     * Blocks the destination must drift from the last planned goal before a replan. It is compared
     * squared, so 3 blocks means a squared distance of 9.
     */
    private static final double GOAL_MOVED = 3.0;
    /**
     * Ticks spent walking toward one destination before checkStuck teleports the bot there.
     */
    private static final long GIVE_UP = 300L;
    /**
     * flee hops whenever the tick number is a multiple of this, so every 12th tick while on the
     * ground.
     */
    private static final int HOP_EVERY = 12;

    /**
     * Created on the first repath and reused after that. It is not added to the level here; it is
     * only moved to the bot so routes start where the bot stands.
     */
    private Zombie helper;
    private Path path;
    /**
     * Index of the next path node to walk to; repath resets it to 0.
     */
    private int node;
    private Vec3 pathGoal;
    private long nextPath;
    /**
     * Vertical speed carried between ticks. step zeroes the entity's own motion every tick, so
     * this value is the bot's only gravity.
     */
    private double fall;
    private Vec3 lastPos = Vec3.f_82478_;
    /**
     * Tick of the next stuck check; checks run every 20 ticks.
     */
    private long nextStuckCheck;
    /**
     * Consecutive checks in which the bot moved less than 0.4 blocks horizontally.
     */
    private int stuck;
    /**
     * Heading used while fleeing: 0 goes straight away, 1 turns +60 degrees, 2 turns -60 degrees.
     * It advances on each wall hit.
     */
    private int fleeTurn;
    /** Spacing push away from nearby bots, added to every step. */
    private Vec3 push = Vec3.f_82478_;

    Vec3 push() {
        return push;
    }

    void setPush(Vec3 v) {
        this.push = v;
    }

    /**
     * Tick the current walk began, or -1 when no walk is under way. approach starts its timers
     * when it sees -1.
     */
    private long walkingSince = -1L;

    /**
     * Walks one tick toward dest. It replans when there is no path, or once the throttle has
     * passed and the goal has moved more than 3 blocks, the old path is done, or no goal is
     * stored. A node counts as reached within 0.5 blocks horizontally and 1.5 blocks vertically,
     * and then the next node becomes the target. With no usable path the bot walks straight at
     * dest.
     */
    void approach(ServerPlayer bot, Vec3 dest, long now) {
        if (walkingSince < 0L) {
            walkingSince = now;
            lastPos = bot.m_20182_();
            nextStuckCheck = now + 20L;
            stuck = 0;
        }
        // A squared distance under 0.5 means within about 0.71 blocks. Here the bot only falls,
        // and its walk timer is cleared.
        if (bot.m_20182_().m_82557_(dest) < 0.5) {
            gravityOnly(bot);
            return;
        }
        if (path == null || (now >= nextPath
                && (pathGoal == null || pathGoal.m_82557_(dest) > GOAL_MOVED * GOAL_MOVED
                || path.m_77392_()))) {
            repath(bot, dest, now);
        }
        Vec3 waypoint = dest;
        if (path != null && !path.m_77392_() && node < path.m_77398_()) {
            Node n = path.m_77375_(node);
            // Node coordinates are block corners; adding 0.5 aims at the centre of the block.
            waypoint = new Vec3(n.f_77271_ + 0.5, n.f_77272_, n.f_77273_ + 0.5);
            if (horizontal(bot.m_20182_(), waypoint) < 0.5
                    && Math.abs(bot.m_20186_() - n.f_77272_) < 1.5) {
                node++;
            }
        }
        walk(bot, waypoint);
        // Runs after the move, so a teleport in checkStuck replaces this tick's step.
        checkStuck(bot, dest, now);
    }

    /** Steps away from a point at reduced speed. */
    void awayFrom(ServerPlayer bot, Vec3 point) {
        // The y factor of 0 keeps the escape direction horizontal.
        Vec3 away = bot.m_20182_().m_82546_(point).m_82542_(1, 0, 1);
        // Standing exactly on the point falls back to +x, so normalizing never divides by zero.
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(1, 0, 0);
        }
        Vec3 move = away.m_82541_().m_82490_(SPEED * 0.8);
        // Jumps only when blocked sideways while on the ground.
        step(bot, move, bot.f_19862_ && bot.m_20096_());
    }

    /**
     * Runs away from a point at full speed, turning to a new direction
     * when it hits a wall and hopping every few ticks.
     */
    void flee(ServerPlayer bot, Vec3 from, long now) {
        walkingSince = -1L;
        Vec3 away = bot.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(1, 0, 0);
        }
        if (bot.f_19862_) {
            // Each wall contact moves to the next of the three headings.
            fleeTurn = (fleeTurn + 1) % 3;
        }
        float turn = fleeTurn == 0 ? 0f
                : fleeTurn == 1 ? (float) (Math.PI / 3) : (float) (-Math.PI / 3);
        Vec3 move = away.m_82541_().m_82524_(turn).m_82490_(SPEED);
        // On the ground, the bot jumps when it hits a wall and on every 12th tick.
        boolean jump = bot.m_20096_()
                && (bot.f_19862_ || (now % HOP_EVERY == 0L));
        step(bot, move, jump);
    }

    void gravityOnly(ServerPlayer bot) {
        walkingSince = -1L;
        step(bot, Vec3.f_82478_, false);
    }

    /**
     * Sets the throttle and goal and resets the node index, then plans from the bot's position to
     * the block holding dest. The path may be null. approach then walks straight at dest and calls
     * this again on every tick, because the null check skips the throttle.
     */
    private void repath(ServerPlayer bot, Vec3 dest, long now) {
        nextPath = now + REPATH_EVERY;
        pathGoal = dest;
        node = 0;
        if (helper == null) {
            helper = EntityType.f_20501_.m_20615_((ServerLevel) bot.m_9236_());
            helper.m_21051_(Attributes.f_22277_).m_22100_(FOLLOW_RANGE);
        }
        helper.m_6034_(bot.m_20185_(), bot.m_20186_(), bot.m_20189_());
        path = helper.m_21573_().m_7864_(BlockPos.m_274446_(dest), 0);
    }

    /**
     * Steps toward waypoint at SPEED, or by the remaining distance when closer, so the bot never
     * overshoots: 0.1 blocks away gives a 0.1 step. It jumps when on the ground and either the
     * waypoint is more than 0.6 above the feet or a wall blocks the way.
     */
    private void walk(ServerPlayer bot, Vec3 waypoint) {
        Vec3 to = new Vec3(waypoint.f_82479_ - bot.m_20185_(), 0, waypoint.f_82481_ - bot.m_20189_());
        double length = to.m_82553_();
        Vec3 move = length < 1.0E-3 ? Vec3.f_82478_
                : to.m_82490_(Math.min(SPEED, length) / length);
        boolean jump = bot.m_20096_()
                && (waypoint.f_82480_ > bot.m_20186_() + 0.6 || bot.f_19862_);
        step(bot, move, jump);
    }

    private void step(ServerPlayer bot, Vec3 move, boolean jump) {
        // Add the spacing push, then cap the horizontal speed.
        Vec3 shove = move.m_82549_(push.m_82490_(SPEED * 0.8));
        // Example: 0.26 east plus 0.208 north gives a length of about 0.333, which is scaled back
        // to 0.26.
        if (shove.m_165925_() > SPEED * SPEED) {
            shove = shove.m_82541_().m_82490_(SPEED);
        }
        move = shove;
        if (bot.m_20069_()) {
            // In water the bot bobs upward instead of falling.
            fall = 0.05;
        } else if (jump) {
            fall = JUMP;
        }
        // fall is set before the move, so a jump or water bob takes effect this tick; gravity is
        // applied afterwards.
        bot.m_6478_(MoverType.SELF, new Vec3(move.f_82479_, fall, move.f_82481_));
        // Hitting a ceiling while rising cancels the upward speed.
        if (bot.f_19863_ && fall > 0) {
            fall = 0;
        }
        // On the ground fall resets to -0.0784, a small pull that keeps the bot on the floor. In
        // the air fall loses 0.08 and then 2 percent each tick, so a 0.42 jump becomes 0.3332 on
        // the next tick.
        fall = bot.m_20096_() ? -0.0784 : (fall - 0.08) * 0.98;
        bot.m_20256_(Vec3.f_82478_);
        // Clears the fall distance the entity has built up.
        bot.f_19789_ = 0;

        if (move.m_165925_() > 1.0E-4) {
            // atan2(z, x) in degrees minus 90 turns the move into a yaw: moving +z gives 0 and
            // moving +x gives -90.
            float yaw = (float) (Mth.m_14136_(move.f_82481_, move.f_82479_) * 57.295776F) - 90f;
            bot.m_146922_(yaw);
            bot.m_5618_(yaw);
            bot.m_5616_(yaw);
        }
    }

    /**
     * Every 20 ticks this compares the horizontal position with the last check. One check with
     * less than 0.4 blocks of progress forces a replan on the next approach. Two such checks in a
     * row, or more than GIVE_UP ticks since the walk began, teleport the bot to dest and drop the
     * path.
     */
    private void checkStuck(ServerPlayer bot, Vec3 dest, long now) {
        if (now < nextStuckCheck) {
            return;
        }
        nextStuckCheck = now + 20L;
        if (horizontal(bot.m_20182_(), lastPos) < 0.4) {
            stuck++;
        } else {
            stuck = 0;
        }
        lastPos = bot.m_20182_();
        if (stuck >= 1) {
            nextPath = 0L;
            pathGoal = null;
        }
        if (stuck >= 2 || now - walkingSince > GIVE_UP) {
            bot.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
            walkingSince = now;
            path = null;
            stuck = 0;
        }
    }

    private static double horizontal(Vec3 a, Vec3 b) {
        return Math.sqrt((a.f_82479_ - b.f_82479_) * (a.f_82479_ - b.f_82479_)
                + (a.f_82481_ - b.f_82481_) * (a.f_82481_ - b.f_82481_));
    }
}
