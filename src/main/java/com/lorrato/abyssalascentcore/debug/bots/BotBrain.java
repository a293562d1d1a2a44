/*
 * Runs one decision step per server tick for a bot. It first marks a dead bot and stops. It then
 * re-picks the boss and the nearby add when the lock is lost or the search timer runs out, and
 * chooses the boss over the add. It sets the spacing push and runs spells, then either retreats to
 * heal or hands the tick to BotCombat. All memory between ticks lives in the BotState that create
 * builds, so create must run before the first tick, and reset runs before any bot is created.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import com.lorrato.abyssalascentcore.pack.bosses.BossScaling;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * One tick of bot behaviour, in priority order. The boss is the main focus; a visible nearby add
 * is the target only when no boss is near, and is also struck or shot when it is the easier hit.
 * It only uses the player's own actions (melee, draws, casts, pathing, eating).
 */
public final class BotBrain {

    /**
     * Radius for picking up a new boss; KEEP is wider, so a boss that drifts out past REACH stays
     * locked.
     */
    private static final double REACH = 30.0;
    private static final double KEEP = 60.0;       // target loss range, wider than acquire so lock is sticky
    private static final double ADD_RANGE = 10.0;
    /**
     * Base number of ticks between target searches; tick adds a small random offset to it for each
     * bot.
     */
    private static final int SEARCH_EVERY = 10;
    // Distance from the boss a healing bot flees to before it settles to eat.
    private static final double SAFE = 14.0;
    // Ticks a healing bot flees before it settles anyway.
    private static final long RUN_TICKS = 4L * 20L;

    private BotBrain() {
    }

    /** Run once per server before the bots are created. */
    public static void reset() {
        BotSpells.reset();
    }

    /** Force a bot onto a specific boss (debug aid); normal selection resumes on target loss. */
    public static void setBoss(BotState s, LivingEntity boss) {
        s.boss = boss;
    }

    public static BotState create(final ServerPlayer bot, final String name, final int index,
            final int count) {
        BotState state = new BotState(name, index, count);
        state.style = BotLoadout.prepare(bot);
        // The first swing and the first spell are set relative to the current server tick with
        // random offsets, and the spell is always at least 20 ticks later, so bots created
        // together do not all act on the same tick.
        state.nextAttack = bot.m_20194_().m_129921_() + bot.m_217043_().m_188503_(20);
        state.nextSpell = bot.m_20194_().m_129921_() + 20 + bot.m_217043_().m_188503_(60);
        return state;
    }

    /**
     * @param peers all live fighting bots; used to keep the bots spaced apart
     */
    public static void tick(final BotState s, final ServerPlayer bot, final long now,
            final List<ServerPlayer> peers) {
        // Once flagged dead, the bot is reported as dead by describe; the rest of the tick is
        // skipped.
        if (!bot.m_6084_()) {
            s.dead = true;
            return;
        }

        // Re-selects when the boss is gone, not live, or in another level, and also when the timer
        // runs out; pickBoss keeps a still-valid lock, so the timed pass mostly refreshes the add.
        if (s.boss == null || !s.boss.m_6084_() || s.boss.m_9236_() != bot.m_9236_()
                || now >= s.nextBossSearch) {
            s.boss = pickBoss(s, bot);
            // The boss is passed as the excluded entity, so the add is never the boss itself.
            s.add = nearestAdd(bot, s.boss);
            s.nextBossSearch = now + SEARCH_EVERY + bot.m_217043_().m_188503_(5);
        }

        // Boss first; without a boss nearby, the nearest visible add.
        LivingEntity target = s.boss != null ? s.boss : s.add;
        // With nothing to fight, only gravity is applied: no spacing push, spells or combat this
        // tick.
        if (target == null) {
            s.mover.gravityOnly(bot);
            return;
        }
        // Spread out from the other bots.
        s.mover.setPush(BotSpacing.push(bot, peers));
        BotSpells.tick(s, bot, target, now); // spells run even while retreating
        if (!retreat(s, bot, target, now)) {
            BotCombat.tick(s, bot, target, now);
        }
    }

    /**
     * Survival override: a bot that needs healing and has food stops fighting, moves away from
     * the boss and eats. Returns true when this tick is spent healing / disengaging and combat
     * must not run.
     */
    private static boolean retreat(final BotState s, final ServerPlayer bot, final LivingEntity boss,
            final long now) {
        // Low health alone does not trigger a retreat: the bot must already be eating or carry an
        // edible, harmless food; otherwise it keeps fighting.
        boolean needs = BotSurvival.needsHealing(bot) && (s.eating || BotLoadout.bestFood(bot) >= 0);
        if (!needs) {
            // Clearing the start time means the next retreat gets a fresh flee timer.
            s.retreatSince = -1L;
            return false;
        }
        if (s.retreatSince < 0L) {
            s.retreatSince = now;
        }
        if (!s.eating) {
            // Flee until far enough from the boss, or until fleeing has taken too long.
            boolean far = boss.m_20280_(bot) >= SAFE * SAFE || now - s.retreatSince >= RUN_TICKS;
            if (!far) {
                s.mover.flee(bot, boss.m_20182_(), now);
                return true;
            }
        }
        // Once settled, the bot steps away from the boss when BotSurvival.tick returns true and
        // keeps fleeing otherwise; either way the tick counts as healing.
        if (BotSurvival.tick(s, bot, now)) {
            s.mover.awayFrom(bot, boss.m_20182_());
        } else {
            s.mover.flee(bot, boss.m_20182_(), now);
        }
        return true;
    }

    /** Nearest live fight-scaled boss within reach; the lock is kept until it is clearly lost. */
    private static LivingEntity pickBoss(final BotState s, final ServerPlayer bot) {
        // The current boss is kept while it is live, in the bot's level and within KEEP; only then
        // is a new search made within REACH.
        LivingEntity cur = s.boss;
        if (cur != null && cur.m_6084_() && cur.m_9236_() == bot.m_9236_()
                && cur.m_20280_(bot) <= KEEP * KEEP) {
            return cur;
        }
        return nearest(bot, REACH, e -> BossScaling.isScaled(e), null);
    }

    private static LivingEntity nearestAdd(final ServerPlayer bot, final LivingEntity boss) {
        // Adds are Enemy entities that are neither players nor fight-scaled, within ADD_RANGE, and
        // pass the bot's sight check.
        return nearest(bot, ADD_RANGE,
                e -> e instanceof Enemy && !(e instanceof Player) && !BossScaling.isScaled(e)
                        && bot.m_142582_(e),
                boss);
    }

    private static LivingEntity nearest(final ServerPlayer bot, final double range,
            final Predicate<LivingEntity> pred, final LivingEntity except) {
        LivingEntity best = null;
        // The query box is a cube, so starting at range squared also drops corner hits. Example:
        // range 10, an entity at offset (8, 0, 8) has 128 > 100 and is skipped; ties keep the
        // first found.
        double bestSq = range * range;
        for (LivingEntity e : bot.m_9236_().m_6443_(LivingEntity.class,
                bot.m_20191_().m_82400_(range), pred)) {
            double sq = e.m_20280_(bot);
            if (e != except && e.m_6084_() && sq < bestSq) {
                bestSq = sq;
                best = e;
            }
        }
        return best;
    }

    /** Status-line summary of one bot. */
    public static String describe(final BotState s, final ServerPlayer bot) {
        // A null player is reported the same way as a dead bot.
        if (s.dead || bot == null) {
            return s.name + ": dead";
        }
        // Locale.ROOT keeps the number formatting the same on every server locale.
        return String.format(Locale.ROOT,
                "%s: %s, %.0f/%.0f health, %s, food %d (%d stacks)%s, %s, %d attacks",
                s.name, s.style.name().toLowerCase(Locale.ROOT),
                bot.m_21223_(), bot.m_21233_(), BotSpells.mana(bot),
                bot.m_36324_().m_38702_(), BotLoadout.foodStacks(bot),
                s.outOfFood ? " OUT OF FOOD" : "",
                bot.m_21205_().m_41786_().getString(), s.hits);
    }
}
