/*
 * Holds a volatile switch for an effect, which disabled() reports as off when it has been set or
 * while ReplayLighting.on() is true.
 */
package com.lorrato.abyssalascentcore.debug;

import com.lorrato.abyssalascentcore.compat.replaymod.ReplayLighting;

public final class DarkWaterToggle {

    private static volatile boolean disabled;

    private DarkWaterToggle() {
    }

    public static boolean disabled() {
        return disabled || ReplayLighting.on();
    }

    public static void set(boolean effectDisabled) {
        disabled = effectDisabled;
    }
}
