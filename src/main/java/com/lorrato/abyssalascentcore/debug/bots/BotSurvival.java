/*
 * Decides each tick whether a bot should stop to eat, and drives the eating. The bot eats when its
 * health is at most half or its food level is at most 8. It picks food through BotLoadout and
 * returns true only while an eat is under way.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/** Eats when hurt or hungry. */
final class BotSurvival {
    /**
     * Health fraction at or below which the bot eats.
     */
    private static final double HURT = 0.5;
    /** Food level at or below which the bot eats. */
    private static final int HUNGRY = 8;
    /** Ticks to wait before trying to eat again. */
    private static final int RETRY = 40;

    private BotSurvival() {
    }

    static boolean needsHealing(ServerPlayer bot) {
        return bot.m_21223_() <= bot.m_21233_() * HURT
                || bot.m_36324_().m_38702_() <= HUNGRY;
    }

    static boolean tick(BotState st, ServerPlayer bot, long now) {
        if (st.eating) {
            // While the item is still in use the bot stays busy; once use stops, the eat is
            // treated as finished.
            if (bot.m_6117_()) {
                return true;
            }
            st.eating = false; // the eat finished
        }
        if (needsHealing(bot) && now >= st.nextEat) {
            int food = BotLoadout.bestFood(bot);
            // A negative index means no food was found; outOfFood records this, and the next try
            // waits 40 ticks.
            st.outOfFood = food < 0;
            if (food < 0) {
                st.nextEat = now + RETRY; // empty handed: retry soon
                return false;
            }
            BotLoadout.select(bot, food);
            // Uses the selected stack with the main hand. Eating is marked only if the bot is then
            // using an item.
            bot.m_21205_().m_41682_(bot.m_9236_(), bot, InteractionHand.MAIN_HAND);
            if (bot.m_6117_()) {
                st.eating = true;
                return true;
            }
            st.nextEat = now + RETRY; // the food could not be used
        }
        return false;
    }
}
