/*
 * Holds one bot's state between ticks: its name and position in the squad, its fighting style, its
 * own BotMover, the tick timers that throttle attacks, eating, spells, buffs, summons and boss
 * searches, and its current boss and add. Timers hold tick numbers, and an action runs once the
 * current tick reaches its timer.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import net.minecraft.world.entity.LivingEntity;

/** What one test bot is doing this instant. */
public final class BotState {
    /** How a bot fights. */
    public enum Style {
        MELEE,
        BOW,
        CASTER
    }

    final String name;
    final int index;
    final int count;
    /**
     * Each bot needs its own mover because the mover keeps path and fall state.
     */
    final BotMover mover = new BotMover();
    Style style = Style.MELEE;

    long nextAttack;
    long nextEat;
    long nextSpell;
    /** Tick after which the next buff may be cast. */
    long nextBuff;
    /** Tick after which the next summon may be cast. */
    long nextSummon;
    /**
     * True while an eat started by BotSurvival is under way; BotSpells casts nothing while it is
     * set.
     */
    boolean eating;
    /** Set when the last attempt to eat found no food. */
    boolean outOfFood;
    long retreatSince = -1L;
    boolean dead;
    /** Hits landed. */
    int hits;

    /** The boss this bot fights. */
    LivingEntity boss;
    /** A nearby add, attacked while the boss is out of sight. */
    LivingEntity add;
    /** Throttles the boss search. */
    long nextBossSearch;

    BotState(String name, int index, int count) {
        this.name = name;
        this.index = index;
        this.count = count;
    }
}
