/*
 * Resolves six fields and one parameterless method of the hullbreaker by name and keeps them in
 * static handles. The lookup runs once, for the first class ready is given, searching from that
 * class up through its superclasses but stopping before Entity. ready must have returned true
 * before setPitch, setPulse, chain or placePieces run, since they use the handles without checks.
 * A failed lookup is logged once and sticks: later calls return false without retrying, even for
 * another class.
 */
package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/**
 * The creature's fields and methods the far version and the handover use,
 * reached by reflection and resolved once, on first use.
 */
final class HullbreakerReflect {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static Field fishPitch;
    private static Field prevFishPitch;
    private static Field pulseAmount;
    private static Field prevPulseAmount;
    private static Field yawBuffer;
    private static Field yawPointer;
    private static Method tickMultipart;
    /**
     * Set before the lookup begins, so a failing attempt also counts as done.
     */
    private static boolean looked;
    private static boolean found;

    private HullbreakerReflect() {}

    static boolean ready(Class<?> type) {
        if (looked) {
            return found;
        }
        looked = true;
        try {
            fishPitch = field(type, "fishPitch");
            prevFishPitch = field(type, "prevFishPitch");
            pulseAmount = field(type, "pulseAmount");
            prevPulseAmount = field(type, "prevPulseAmount");
            yawBuffer = field(type, "yawBuffer");
            yawPointer = field(type, "yawPointer");
            tickMultipart = method(type, "tickMultipart");
            // Reached only after all seven resolve; a failure partway leaves earlier handles set
            // but found false.
            found = true;
        } catch (ReflectiveOperationException | RuntimeException error) {
            LOGGER.warn(
                    "Hullbreaker far version and hand over use only part of the creature's state: "
                            + "its fields were not found",
                    error);
            found = false;
        }
        return found;
    }

    static void setPitch(Entity creature, float degrees) throws ReflectiveOperationException {
        // The previous value is set too, so current and previous pitch agree right after the
        // handover.
        fishPitch.setFloat(creature, degrees);
        prevFishPitch.setFloat(creature, degrees);
    }

    static void setPulse(Entity creature, float amount) throws ReflectiveOperationException {
        pulseAmount.setFloat(creature, amount);
        prevPulseAmount.setFloat(creature, amount);
    }

    /** The creature's yaw memory, copied, with its write position and the pulse. */
    record Chain(float[] yaws, int pointer, float pulse) {}

    static Chain chain(Entity creature) throws ReflectiveOperationException {
        // The yaw array is cloned, so the creature's later writes do not alter the Chain. A field
        // holding anything but a float array throws ClassCastException.
        return new Chain(((float[]) yawBuffer.get(creature)).clone(), yawPointer.getInt(creature), pulseAmount.getFloat(creature));
    }

    /** Runs the creature's multipart tick. */
    static void placePieces(Entity creature) throws ReflectiveOperationException {
        // An exception thrown inside the tick arrives wrapped in InvocationTargetException, which
        // is a ReflectiveOperationException.
        tickMultipart.invoke(creature);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> c = type;
        // The loop stops on reaching Entity, so fields declared on Entity or its superclasses are
        // never returned.
        while (c != null && c != Entity.class) {
            try {
                // getDeclaredField sees only fields declared on this exact class, private ones
                // included; a miss moves on to the superclass.
                Field field = c.getDeclaredField(name);
                // A refused setAccessible throws a RuntimeException, which ready catches alongside
                // the lookup exceptions.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method method(Class<?> type, String name) throws NoSuchMethodException {
        Class<?> c = type;
        while (c != null && c != Entity.class) {
            try {
                // No parameter types are passed, so only a parameterless method of that name
                // matches.
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }
}
