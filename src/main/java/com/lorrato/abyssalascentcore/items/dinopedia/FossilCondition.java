/*
 * Reaches by reflection into creatures whose id has the m_135827_ value "fossil": randomise writes
 * a random mood into the creature's public moodSystem field, and note reads that mood, its face
 * and the creature's hunger and passes them to Dinopedia.note. Members are looked up by name on
 * the runtime class on every call, with nothing cached. A creature without that public field is
 * skipped quietly. Any other reflective or runtime failure goes to report.
 */
package com.lorrato.abyssalascentcore.items.dinopedia;

import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

public final class FossilCondition {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by both methods and never reset, so one failure silences all later ones from either
     * method.
     */
    private static boolean reported;

    private FossilCondition() {
    }

    public static void randomise(ResourceLocation id, Entity creature) {
        if (!"fossil".equals(id.m_135827_())) {
            return;
        }

        try {
            Object moodSystem = creature.getClass().getField("moodSystem").get(creature);
            // The value from m_188503_(201) is shifted down by 100 before it is passed to setMood.
            moodSystem.getClass().getMethod("setMood", int.class).invoke(moodSystem, creature.m_9236_().f_46441_.m_188503_(201) - 100);
        } catch (NoSuchFieldException ignored) {
            // Not a fossil variant that uses the mood system.
        } catch (ReflectiveOperationException | RuntimeException e) {
            report("Dinopedia could not set the mood of {} ({}): {}", id, creature, e);
        }
    }

    public static void note(ServerPlayer player, ResourceLocation id, Entity creature) {
        if (!"fossil".equals(id.m_135827_())) {
            return;
        }

        try {
            Object moodSystem = creature.getClass().getField("moodSystem").get(creature);
            Object face = moodSystem.getClass().getMethod("getMoodFace").invoke(moodSystem);
            int hunger = ((Number) creature.getClass().getMethod("getHunger").invoke(creature)).intValue();
            int maxHunger = ((Number) creature.getClass().getMethod("getMaxHunger").invoke(creature)).intValue();
            // Maps the mood onto half its span, then clamps it to 0..100: -100 gives 0, 0 gives
            // 50, 100 gives 100.
            int moodValue = (((Number) moodSystem.getClass().getMethod("getMood").invoke(moodSystem)).intValue() + 100) / 2;
            // A null or non-enum face falls back to "calm".
            String mood = face instanceof Enum<?> value ? value.name().toLowerCase(Locale.ROOT) : "calm";
            Dinopedia.note(player, id, mood, Math.max(0, Math.min(100, moodValue)), hunger, maxHunger);
        } catch (NoSuchFieldException ignored) {
            // Not a fossil variant that uses the mood system.
        } catch (ReflectiveOperationException | RuntimeException e) {
            report("Dinopedia could not read the mood and hunger of {} ({}): {}", id, creature, e);
        }
    }

    // Only the first failure is logged.
    private static void report(String message, ResourceLocation id, Entity creature, Exception e) {
        if (reported) {
            return;
        }
        reported = true;
        // Logs the class name and the exception text, not the creature itself or a stack trace.
        LOGGER.warn(message, id, creature.getClass().getName(), e.toString());
    }
}
