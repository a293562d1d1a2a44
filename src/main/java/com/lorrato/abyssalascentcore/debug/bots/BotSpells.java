/*
 * Runs one bot's spell rotation, gated by the timers in BotState. tick builds the list of spells
 * allowed at the rank that are off cooldown. It then tries heal, buff, summon and attack in that
 * order and stops at the first that starts a cast. Every branch goes through castAt, which picks
 * the highest level a mana budget affords. The budgets differ by role, so attacks, buffs and
 * summons leave part of the pool unspent. The per-rank lists are kept in a static map shared by
 * all bots until reset.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Casts spells for each bot by their role in
 * {@code data/abyssal_ascent/bot_spell_roles.json}: heals first, then
 * buffs, summons and attacks. Attacks leave a fifth of the mana
 * untouched, and with less than plenty of mana the cheapest attacks go
 * first.
 */
final class BotSpells {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Fraction of the mana pool that attacks leave untouched. */
    private static final double RESERVE = 0.20;
    /** Fraction of the mana pool that buffs and summons leave untouched. */
    private static final double SPARE_FOR_BUFF = 0.40;
    /** Above this fill the pool is not the limit: cast at random. */
    private static final double PLENTY = 0.70;
    /** At or below this health fraction the bot heals, cheapest spell
     * first. */
    private static final double HURT = 0.6;
    /** At or below this health fraction the most expensive heal is
     * tried first. */
    private static final double BADLY_HURT = 0.35;

    /** Targets farther away than this are not cast at. */
    private static final double RANGE = 32;
    /**
     * Minimum ticks between buffs (900); up to 299 random ticks are added on top.
     */
    private static final long BUFF_EVERY = 15 * 60;
    /** Minimum ticks between summons. */
    private static final long SUMMON_EVERY = 60 * 20;

    /** Castable spells per rank, cached until {@link #reset()}. */
    private static final Map<Integer, List<AbstractSpell>> BY_RANK = new HashMap<>();

    /**
     * Spells allowed at a rank: enabled, not SKIP, and either needing no rank (a negative result)
     * or needing a rank no higher than this one. Each list is computed once per rank.
     */
    private static List<AbstractSpell> allowed(int rank) {
        return BY_RANK.computeIfAbsent(rank,
                r -> SpellRegistry.getEnabledSpells().stream()
                        .filter(s -> BotSpellRoles.of(s) != BotSpellRoles.Role.SKIP)
                        .filter(s -> {
                            int need = ScrollForgeSpells.rankNeeded(s);
                            return need < 0 || need <= r.intValue();
                        })
                        .toList());
    }

    /**
     * Set after the first failure is logged, so later failures from any bot are not logged; reset
     * does not clear it.
     */
    private static boolean warned;

    private BotSpells() {
    }

    /**
     * Drops the per-rank lists so the next tick rebuilds them. The role map in BotSpellRoles is
     * not reloaded by this.
     */
    static void reset() {
        BY_RANK.clear();
    }

    /**
     * Returns early while eating, before nextSpell, when the rank is negative, without magic data,
     * or while a cast is running.
     */
    static void tick(BotState st, ServerPlayer bot, LivingEntity boss, long now) {
        if (st.eating || now < st.nextSpell) {
            return;
        }
        int rank = BotLayers.rank(bot.m_9236_());
        if (rank < 0) {
            return;
        }
        MagicData magic = MagicData.getPlayerMagicData(bot);
        if (magic == null || magic.isCasting()) {
            return;
        }
        double max = bot.m_21133_(AttributeRegistry.MAX_MANA.get());
        double mana = magic.getMana();
        List<AbstractSpell> known = new ArrayList<>();
        for (AbstractSpell s : allowed(rank)) {
            if (!magic.getPlayerCooldowns().isOnCooldown(s)) {
                known.add(s);
            }
        }
        // nextSpell is left as it is, so the next tick checks the cooldowns again.
        if (known.isEmpty()) {
            return; // everything on cooldown: stay quiet
        }
        boolean did = heal(bot, magic, known, mana)
                || buff(st, bot, magic, known, mana, max, now)
                || summon(st, bot, boss, magic, known, mana, max, now)
                || attack(st, bot, boss, magic, known, mana, max);
        // A cast waits 25 to 64 ticks before the next try; a miss retries after 10 to 19 ticks.
        st.nextSpell = now + (did ? 25 + bot.m_217043_().m_188503_(40) : 10 + bot.m_217043_().m_188503_(10));
    }

    /** Heals the bot itself when it is hurt. */
    private static boolean heal(ServerPlayer bot, MagicData magic,
                                List<AbstractSpell> known, double mana) {
        // Example: 12 of 20 health gives 0.6, which still heals because the test is strictly
        // greater than HURT.
        double hp = bot.m_21223_() / bot.m_21233_();
        if (hp > HURT) {
            return false;
        }
        List<AbstractSpell> spells = of(BotSpellRoles.Role.HEAL, known);
        // Badly hurt: strongest heal first; otherwise cheapest first.
        Comparator<AbstractSpell> order = Comparator.comparingInt(
                s -> cost(s, s.getMaxLevel()));
        spells.sort(hp <= BADLY_HURT ? order.reversed() : order);
        for (AbstractSpell spell : spells) {
            // Heals get all of the current mana as their budget, with no reserve held back.
            if (castAt(bot, magic, spell, mana, null)) {
                return true;
            }
        }
        return false;
    }

    /** Casts a random ready buff on the bot itself, then waits a long
     * while before the next. */
    private static boolean buff(BotState st, ServerPlayer bot, MagicData magic,
                                List<AbstractSpell> known, double mana, double max, long now) {
        if (now < st.nextBuff) {
            return false;
        }
        // Buffs leave SPARE_FOR_BUFF of the pool untouched.
        List<AbstractSpell> spells = of(BotSpellRoles.Role.BUFF, known);
        shuffle(spells, bot);
        for (AbstractSpell spell : spells) {
            // Example: with 1000 max mana the bot keeps 400. Holding 500 mana, a buff whose
            // level-1 cost is 80 passes this check, and castAt may then spend up to 100 on a
            // higher level.
            if (mana - cost(spell, 1) >= SPARE_FOR_BUFF * max
                    && castAt(bot, magic, spell, mana - SPARE_FOR_BUFF * max, null)) {
                // The next buff waits 900 to 1199 ticks.
                st.nextBuff = now + BUFF_EVERY + bot.m_217043_().m_188503_(300);
                return true;
            }
        }
        return false;
    }

    /** Casts a random ready summon at the boss when it is in range, then
     * waits a long while before the next. */
    private static boolean summon(BotState st, ServerPlayer bot, LivingEntity boss,
                                  MagicData magic, List<AbstractSpell> known,
                                  double mana, double max, long now) {
        // Needs the boss within 32 blocks (a squared distance of 1024) and the summon timer
        // passed. Unlike attacks, no line of sight is required.
        if (now < st.nextSummon || boss.m_20280_(bot) > RANGE * RANGE) {
            return false;
        }
        List<AbstractSpell> spells = of(BotSpellRoles.Role.SUMMON, known);
        shuffle(spells, bot);
        for (AbstractSpell spell : spells) {
            // Summons use the buff reserve but have no cost pre-check; castAt refuses any spell
            // whose lowest level does not fit.
            if (!castAt(bot, magic, spell, mana - SPARE_FOR_BUFF * max, boss)) {
                continue;
            }
            // The next summon waits 1200 to 1599 ticks.
            st.nextSummon = now + SUMMON_EVERY + bot.m_217043_().m_188503_(400);
            return true;
        }
        return false;
    }

    /**
     * Picks a target, keeps the attacks whose minimum-level cost fits the budget, and orders them.
     * Example: 1000 max and 600 mana give a budget of 400. At 70 percent full or more the pool is
     * shuffled; below that it is sorted cheapest first, so low mana still finds something
     * castable.
     */
    private static boolean attack(BotState st, ServerPlayer bot, LivingEntity boss,
                                  MagicData magic, List<AbstractSpell> known,
                                  double mana, double max) {
        if (!inSight(bot, boss) && st.add != null && st.add != boss
                && st.add.m_6084_() && inSight(bot, st.add)) {
            boss = st.add; // the boss is out of sight, but this add is not
        }
        // Checked again after the swap, so neither the boss nor the add was visible means no
        // attack.
        if (!inSight(bot, boss)) {
            return false;
        }
        double budget = mana - RESERVE * max;
        List<AbstractSpell> pool = new ArrayList<>();
        for (AbstractSpell s : of(BotSpellRoles.Role.ATTACK, known)) {
            if (cost(s, s.getMinLevel()) <= budget) {
                pool.add(s);
            }
        }
        if (pool.isEmpty()) {
            return false;
        }
        if (mana >= PLENTY * max) {
            shuffle(pool, bot);
        } else {
            pool.sort(Comparator.comparingInt(s -> cost(s, s.getMinLevel())));
        }
        for (AbstractSpell spell : pool) {
            if (castAt(bot, magic, spell, budget, boss)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: if a spell cost 40, 60 and 80 at levels 1 to 3 and the budget were 70, the loop
     * would stop at level 2. Both the role's budget and the mana held now must cover the chosen
     * level.
     */
    private static boolean castAt(ServerPlayer bot, MagicData magic, AbstractSpell spell,
                                  double budget, LivingEntity target) {
        // Highest level the budget affords, down to the minimum level.
        int level = spell.getMaxLevel();
        for (; level > spell.getMinLevel() && cost(spell, level) > budget; level--) {
        }
        if (cost(spell, level) > budget || cost(spell, level) > magic.getMana()) {
            return false; // not even the lowest level is affordable
        }
        if (target != null) {
            // Turns the bot's eyes toward the target's eyes before the cast starts.
            bot.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        }
        try {
            // Asks the spell library whether this level may be cast from a spellbook source, so
            // nothing starts on a refusal.
            if (!spell.canBeCastedBy(level, CastSource.SPELLBOOK, magic, bot).isSuccess()) {
                return false;
            }
            // The cast uses an empty item stack and the main hand slot. Its boolean result is what
            // the rotation counts as success.
            return spell.attemptInitiateCast(ItemStack.f_41583_, level, bot.m_9236_(), bot,
                    CastSource.SPELLBOOK, true, "mainhand");
        } catch (RuntimeException e) {
            // One bad spell must not stop the rotation.
            if (!warned) {
                warned = true;
                LOGGER.warn("Boss test bot {} could not cast {}",
                        bot.m_7755_().getString(), spell.getSpellId(), e);
            }
            return false;
        }
    }

    private static boolean inSight(ServerPlayer bot, LivingEntity target) {
        // In range and in line of sight from the bot.
        return target.m_20280_(bot) <= RANGE * RANGE && bot.m_142582_(target);
    }

    private static int cost(AbstractSpell spell, int level) {
        return spell.getManaCost(level);
    }

    /**
     * Keeps the input order and returns a new list, so sorting or shuffling the result leaves
     * known untouched.
     */
    private static List<AbstractSpell> of(BotSpellRoles.Role role, List<AbstractSpell> spells) {
        List<AbstractSpell> out = new ArrayList<>();
        for (AbstractSpell s : spells) {
            if (BotSpellRoles.of(s) == role) {
                out.add(s);
            }
        }
        return out;
    }

    private static void shuffle(List<AbstractSpell> list, ServerPlayer bot) {
        // Fisher-Yates shuffle with the bot's random source.
        for (int i = list.size() - 1; i > 0; i--) {
            // j runs over 0 to i inclusive, which makes every ordering equally likely.
            int j = bot.m_217043_().m_188503_(i + 1);
            AbstractSpell a = list.get(i);
            list.set(i, list.get(j));
            list.set(j, a);
        }
    }

    /**
     * Status text with both values rounded to whole numbers, or "no mana" without magic data.
     */
    static String mana(ServerPlayer bot) {
        MagicData magic = MagicData.getPlayerMagicData(bot);
        return magic == null ? "no mana"
                : String.format(Locale.ROOT, "mana %.0f/%.0f",
                magic.getMana(), bot.m_21133_(AttributeRegistry.MAX_MANA.get()));
    }
}
