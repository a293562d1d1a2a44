/*
 * Tracks a mood and a hunger value in the persistent data of alexscaves creatures that have a
 * Dinopedia entry. The values are rolled lazily the first time any accessor touches a creature.
 * Hunger then drops one point per 1200 ticks of game time, never below 10, and the drop is settled
 * only when hunger is read. note writes the current state into a player's Dinopedia notes,
 * recording a creature that has a target at a mood of at most 10.
 */
package com.lorrato.abyssalascentcore.items.dinopedia;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class CavesCondition {

    private static final String MOOD = "abyssal_ascent_mood";
    private static final String HUNGER = "abyssal_ascent_hunger";
    private static final String STAMP = "abyssal_ascent_condition_time";

    private static final int TICKS_PER_POINT = 1200;
    private static final int FLOOR = 10;
    private static final int MAX = 100;

    private CavesCondition() {}

    private static boolean isCavesCreature(ResourceLocation id) {
        // Both the namespace and a Dinopedia entry are required, so fossil creatures and unlisted
        // alexscaves entities get no condition.
        return "alexscaves".equals(id.m_135827_()) && DinopediaEntries.find(id) != null;
    }

    public static void give(ResourceLocation id, Entity creature) {
        if (!isCavesCreature(id)) {
            return;
        }
        CompoundTag data = creature.getPersistentData();
        // Only the first call rolls values: mood from 0 to 100, hunger from 30 to 100, and a stamp
        // of the current game time from which hunger starts to fall.
        if (!data.m_128441_(MOOD)) {
            data.m_128405_(MOOD, creature.m_9236_().f_46441_.m_188503_(MAX + 1));
            data.m_128405_(HUNGER, 30 + creature.m_9236_().f_46441_.m_188503_(71));
            data.m_128356_(STAMP, creature.m_9236_().m_46467_());
        }
    }

    private static void ensure(Entity creature) {
        give(BuiltInRegistries.f_256780_.m_7981_(creature.m_6095_()), creature);
    }

    public static int hunger(Entity creature) {
        ensure(creature);
        CompoundTag data = creature.getPersistentData();
        long now = creature.m_9236_().m_46467_();
        // Counts whole points lost since the stamp, and the max keeps the count at zero if the
        // stamp is ahead of the current time. With a stamp of 0 and a time of 3000, fallen is 2.
        long fallen = Math.max(0, (now - data.m_128454_(STAMP)) / TICKS_PER_POINT);
        // Floored at 10, so a hunger of 15 with 7 points fallen reads 10.
        int hunger = (int) Math.max(FLOOR, data.m_128451_(HUNGER) - fallen);
        if (fallen > 0) {
            data.m_128405_(HUNGER, hunger);
            // The stamp advances by whole periods only, so leftover ticks (600 in the 3000
            // example) carry over to the next read.
            data.m_128356_(STAMP, data.m_128454_(STAMP) + fallen * TICKS_PER_POINT);
        }
        return hunger;
    }

    public static int mood(Entity creature) {
        ensure(creature);
        return creature.getPersistentData().m_128451_(MOOD);
    }

    public static void adjust(Entity creature, int mood, int hunger) {
        // Settling hunger first makes the change apply to the current value rather than a stale
        // stored one.
        int now = hunger(creature);
        CompoundTag data = creature.getPersistentData();
        // Mood is clamped to 0..100 and hunger to 10..100.
        data.m_128405_(MOOD, Mth.m_14045_(data.m_128451_(MOOD) + mood, 0, MAX));
        data.m_128405_(HUNGER, Mth.m_14045_(now + hunger, FLOOR, MAX));
    }

    public static void note(ServerPlayer player, ResourceLocation id, Entity creature) {
        if (!isCavesCreature(id)) {
            return;
        }
        give(id, creature);
        CompoundTag data = creature.getPersistentData();
        int hunger = hunger(creature);
        // A mob with a target is noted at a mood of at most 10, which moodName reads as angry. The
        // stored mood is not changed.
        int mood = creature instanceof Mob mob && mob.m_5448_() != null
                ? Math.min(data.m_128451_(MOOD), FLOOR) : data.m_128451_(MOOD);
        Dinopedia.note(player, id, moodName(mood), mood, hunger, MAX);
    }

    public static String moodName(int value) {
        int v = Mth.m_14045_(value, 0, MAX);
        // Bands on the clamped value: 0-14 angry, 15-34 sad, 35-64 calm, 65-84 content, 85-100
        // happy.
        return v < 15 ? "angry" : v < 35 ? "sad" : v < 65 ? "calm" : v < 85 ? "content" : "happy";
    }
}
