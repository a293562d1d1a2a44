/*
 * Runs the attack part of a bot's tick for the target that BotBrain chose. The bot's style picks
 * between two paths. Melee selects the melee slot, strikes the boss or an in-reach add, or walks
 * to a point on a ring around the boss. Ranged selects the bow or staff slot, keeps inside a
 * distance window and holds use for a fixed number of ticks before release. Both paths share the
 * BotState timers (nextAttack, hits) and move through its mover; a bow bot with no arrows is
 * switched to melee for good.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** How a bot engages a boss: weapon choice, stand-off range, and the attack pattern. */
final class BotCombat {

    /**
     * Compared against the square root of the distance measured in inReach.
     */
    private static final double MELEE_REACH = 2.8;

    /**
     * Ranged window: a bot closer than RANGED_MIN backs off, and one farther than RANGED_MAX or
     * out of sight moves toward a ring point.
     */
    private static final double RANGED_MIN = 6.0;
    private static final double RANGED_MAX = 18.0;
    private static final double RANGED_STAND = 12.0;
    /**
     * Ticks the use action is held before release: DRAW_TICKS for a bow, CAST_TICKS for a staff.
     */
    private static final int DRAW_TICKS = 20;
    private static final int CAST_TICKS = 30;

    private BotCombat() {
    }

    static void tick(final BotState s, final ServerPlayer bot, final LivingEntity boss,
            final long now) {
        // Any style other than BOW or CASTER, including MELEE, takes the melee path.
        switch (s.style) {
            case BOW -> ranged(s, bot, boss, now, BotLoadout.BOW_SLOT, DRAW_TICKS);
            case CASTER -> ranged(s, bot, boss, now, BotLoadout.STAFF_SLOT, CAST_TICKS);
            default -> melee(s, bot, boss, now);
        }
    }

    /**
     * A point in the pack's ring around the boss, so bots spread out instead of stacking on
     * one spot.
     */
    static Vec3 ringPoint(final BotState s, final LivingEntity boss, final double dist) {
        // Bots are spread evenly by index; Math.max avoids a division by zero when count is 0.
        // Example: index 1 of 4 gives an angle of pi/2, a point straight along +z from the boss.
        double angle = 2.0 * Math.PI * s.index / Math.max(1, s.count);
        // Adding half the boss width keeps the ring outside the boss's body for bosses of any
        // size.
        double ring = boss.m_20205_() / 2.0 + dist;
        return new Vec3(boss.m_20185_() + Math.cos(angle) * ring,
                boss.m_20186_(),
                boss.m_20189_() + Math.sin(angle) * ring);
    }

    private static void melee(final BotState s, final ServerPlayer bot, final LivingEntity boss,
            final long now) {
        bot.m_150109_().f_35977_ = BotLoadout.MELEE_SLOT;
        if (inReach(bot, boss)) {
            strike(s, bot, boss, now);
        } else {
            LivingEntity add = s.add;
            // An add is only struck while the boss is out of reach, so the boss keeps priority.
            if (add != null && add != boss && add.m_6084_() && inReach(bot, add)) {
                strike(s, bot, add, now);
            } else {
                s.mover.approach(bot, ringPoint(s, boss, 1.5), now);
            }
        }
    }

    private static boolean inReach(final ServerPlayer bot, final LivingEntity target) {
        return Math.sqrt(target.m_20191_().m_272282_(bot.m_146892_())) <= MELEE_REACH;
    }

    /**
     * Close combat: drop the spacing push along the line to the target and damp the rest, face
     * the target and swing on cooldown.
     */
    private static void strike(final BotState s, final ServerPlayer bot, final LivingEntity target,
            final long now) {
        // Only the horizontal offset is used; the length check avoids normalising a near-zero
        // vector when the bot stands on the target.
        Vec3 flat = target.m_20182_().m_82546_(bot.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (flat.m_82556_() > 1.0e-4) {
            Vec3 dir = flat.m_82541_();
            Vec3 push = s.mover.push();
            // Removes the push part that points along the line to the target and scales the rest
            // by 0.4. Example: push (1,0,1), direction (1,0,0) gives (0,0,1) * 0.4 = (0,0,0.4).
            double speed = push.m_82526_(dir);
            s.mover.setPush(
                    push.m_82546_(dir.m_82490_(speed)).m_82490_(0.4));
        }
        s.mover.gravityOnly(bot);
        bot.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        // Swing cadence follows the held weapon's attackDelay plus a small random jitter.
        if (now >= s.nextAttack) {
            bot.m_5706_(target);
            bot.m_6674_(InteractionHand.MAIN_HAND);
            s.hits++;
            s.nextAttack = now + BotLoadout.attackDelay(bot.m_21205_())
                    + bot.m_217043_().m_188503_(5);
        }
    }

    private static void ranged(final BotState s, final ServerPlayer bot, final LivingEntity boss,
            final long now, final int slot, final int holdTicks) {
        bot.m_150109_().f_35977_ = slot;
        ItemStack held = bot.m_21205_();
        if (s.style == BotState.Style.BOW && !BotLoadout.isBowWithArrows(held, bot)) {
            // No bow or no arrows left: fall back to melee for good.
            s.style = BotState.Style.MELEE;
            return;
        }
        // Shoot at the add when the boss is out of range or out of sight.
        LivingEntity aim = boss;
        LivingEntity add = s.add;
        // The boss counts as in range only when it is both within RANGED_MAX and passes the sight
        // check.
        boolean bossInRange = boss.m_20280_(bot) <= RANGED_MAX * RANGED_MAX
                && bot.m_142582_(boss);
        if (!bossInRange && add != null && add != boss && add.m_6084_()) {
            aim = add;
        }
        double dist = Math.sqrt(aim.m_20280_(bot));
        if (dist < RANGED_MIN) {
            s.mover.awayFrom(bot, aim.m_20182_());
        } else if (dist > RANGED_MAX || !bot.m_142582_(aim)) {
            // Stand-off radius varies by index: 12, 16 or 20 blocks, so ranged bots form three
            // rings.
            s.mover.approach(bot, ringPoint(s, aim, RANGED_STAND + 4.0 * (s.index % 3)), now);
        } else {
            s.mover.gravityOnly(bot);
        }
        bot.m_7618_(EntityAnchorArgument.Anchor.EYES,
                aim.m_146892_().m_82520_(0.0, dist * 0.04, 0.0)); // aim a little high with distance
        // While the use action is active, the bot releases once it has been held holdTicks; hits
        // counts released shots, not hits that land.
        if (bot.m_6117_()) {
            if (bot.m_21252_() >= holdTicks) {
                bot.m_21253_();
                s.hits++;
                s.nextAttack = now + 10 + bot.m_217043_().m_188503_(15); // humanizer pause before next
            }
        } else if (now >= s.nextAttack && !bot.m_36335_().m_41519_(held.m_41720_())) {
            held.m_41682_(bot.m_9236_(), bot, InteractionHand.MAIN_HAND);
            if (!bot.m_6117_()) {
                // use did not start; back off briefly
                s.nextAttack = now + 20 + bot.m_217043_().m_188503_(10);
            }
        }
    }
}
