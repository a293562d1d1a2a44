/*
 * Calls getDamageLevel and areLightsOn on submarine entities by reflection, so callers need no
 * compile-time type for the vehicle. Each lookup caches the public Method per runtime class. It
 * falls back to 0 or false when the method is absent or the call throws a reflective exception.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

// Reads optional methods off the submarine entities via reflection, caching the lookup per class.
final class SubmarineReflection {

    private static final Map<Class<?>, Method> LIGHTS_ON = new HashMap<>();
    private static final Map<Class<?>, Method> DAMAGE_LEVEL = new HashMap<>();

    private SubmarineReflection() {}

    // The vehicle's damage level from getDamageLevel(); 0 when the method is missing or fails.
    static int damageLevel(Entity submarine) {
        // getMethod finds public methods only, including inherited ones.
        Method method = DAMAGE_LEVEL.computeIfAbsent(submarine.getClass(), type -> {
            try {
                return type.getMethod("getDamageLevel");
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        });
        if (method == null) {
            return 0;
        }
        try {
            // The result is cast to Integer, so the method must return int or Integer.
            return (Integer) method.invoke(submarine);
        } catch (ReflectiveOperationException ignored) {
            return 0;
        }
    }

    // True when areLightsOn() reports the lights on; false when the method is missing or fails.
    static boolean lightsOn(Entity submarine) {
        Method method = LIGHTS_ON.computeIfAbsent(submarine.getClass(), type -> {
            try {
                return type.getMethod("areLightsOn");
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        });
        if (method == null) {
            return false;
        }
        try {
            // The result is cast to Boolean, so the method must return boolean or Boolean.
            return (Boolean) method.invoke(submarine);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
