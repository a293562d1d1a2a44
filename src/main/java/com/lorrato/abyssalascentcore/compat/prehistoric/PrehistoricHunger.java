/*
 * Sets a Fossil creature's hunger to half its maximum through its own getter and setter, called by
 * reflection. The two methods are resolved once per concrete class and cached; an empty array
 * marks classes that are not a Prehistoric or lack the methods.
 */
package com.lorrato.abyssalascentcore.compat.prehistoric;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Mob;

/**
 * Starts Fossil prehistoric creatures at part of their maximum hunger. Fossil's methods are reached by
 * reflection; if they can't be found, nothing is changed.
 */
public final class PrehistoricHunger {

    /** Share of the maximum hunger a creature starts with. */
    private static final float START = 0.5f;

    private static final String PREHISTORIC = "com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.Prehistoric";
    // Per exact class: {getMaxHunger, setHunger}, or an empty array when the class isn't a Prehistoric.
    private static final Map<Class<?>, Method[]> METHODS = new ConcurrentHashMap<>();

    private PrehistoricHunger() {
    }

    public static void startHungry(Mob mob) {
        Method[] methods = METHODS.computeIfAbsent(mob.getClass(), PrehistoricHunger::find);
        if (methods.length == 0) {
            return;
        }
        try {
            int most = (Integer) methods[0].invoke(mob);
            // Rounded and kept at 1 or more: max 25 gives round(12.5) = 13, max 1 gives 1, and max
            // 0 still sets 1. A non-Integer return throws ClassCastException, caught below.
            methods[1].invoke(mob, Math.max(1, Math.round(most * START)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Hunger stays as it was.
        }
    }

    private static Method[] find(Class<?> type) {
        // Matched by class name up the superclass chain, so Fossil does not need to be loaded;
        // getMethod also finds public methods inherited from above Prehistoric.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().equals(PREHISTORIC)) {
                try {
                    return new Method[]{c.getMethod("getMaxHunger"), c.getMethod("setHunger", int.class)};
                } catch (NoSuchMethodException e) {
                    return new Method[0];
                }
            }
        }
        return new Method[0];
    }
}
