/*
 * Wakes sleeping Fossil creatures in the Radmagstoric zone. keepAwake gets a Fossil sleep-system
 * object, reads its mob and its sleepForced flag by reflection, and calls its setSleeping only
 * when the mob is asleep. find resolves those members once under the class lock and caches success
 * or failure, and every failure path returns false.
 */
package com.lorrato.abyssalascentcore.compat.prehistoric;

import com.lorrato.abyssalascentcore.util.PackLevels;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Mob;

/**
 * Keeps Fossil prehistoric creatures awake inside the Radmagstoric zone. Fossil's sleep system is reached by
 * reflection; if it can't be found, nothing is changed.
 */
public final class AwakeInZone {

    private static final String SLEEP_SYSTEM = "com.github.teamfossilsarcheology.fossil.entity.prehistoric.system.SleepSystem";
    private static final String AI_SYSTEM = "com.github.teamfossilsarcheology.fossil.entity.prehistoric.system.AISystem";

    /**
     * Set by find only after every lookup has succeeded; setSleeping being non-null marks success.
     */
    private static Field mobField;
    private static Field forcedField;
    private static Method setSleeping;
    /**
     * Once set, the lookup is never retried, even after a failure.
     */
    private static boolean looked;

    private AwakeInZone() {
    }

    /**
     * @return true if the mob is a server-side mob in the zone whose sleep isn't forced (it is woken if asleep);
     *         false otherwise or when the reflection failed.
     */
    public static boolean keepAwake(Object sleepSystem) {
        if (!find()) {
            return false;
        }
        try {
            // The mob field is declared on the AI system class, so an object of any other type
            // makes get throw IllegalArgumentException, caught below as false. Null and non-Mob
            // values fail the pattern test.
            if (!(mobField.get(sleepSystem) instanceof Mob mob) || mob.m_9236_().m_5776_()) {
                return false;
            }
            if (!mob.m_9236_().m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE) || forcedField.getBoolean(sleepSystem)) {
                return false;
            }
            // Through Fossil's setter rather than a raw field write, so its own wake-up handling runs.
            if (mob.m_5803_()) {
                setSleeping.invoke(sleepSystem, false);
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** Looks the reflective members up once; returns whether they were found. */
    private static synchronized boolean find() {
        // Synchronized so concurrent first callers wait for one lookup instead of racing on the
        // fields.
        if (looked) {
            return setSleeping != null;
        }
        // Marked before trying, so a failed Class.forName is not repeated on later calls.
        looked = true;
        try {
            Class<?> sleep = Class.forName(SLEEP_SYSTEM);
            Class<?> ai = Class.forName(AI_SYSTEM);
            Field mob = ai.getDeclaredField("mob");
            Field forced = sleep.getDeclaredField("sleepForced");
            mob.setAccessible(true);
            forced.setAccessible(true);
            // getMethod sees only public methods, including inherited ones, which is why this
            // member needs no setAccessible, unlike the two fields.
            Method wake = sleep.getMethod("setSleeping", boolean.class);
            mobField = mob;
            forcedField = forced;
            setSleeping = wake;
        } catch (ReflectiveOperationException | RuntimeException e) {
            setSleeping = null;
        }
        return setSleeping != null;
    }
}
