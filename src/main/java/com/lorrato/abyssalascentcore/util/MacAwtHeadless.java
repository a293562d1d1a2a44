/*
 * Puts AWT into headless mode on macOS before any game class loads. The mixin plugin calls it
 * first thing when the mixin config loads. On a Mac the window belongs to GLFW on the main
 * thread, and an AWT toolkit started later beside it can hang or crash the game, so the
 * java.awt.headless property is set to true there. A value the player already set on the
 * command line is kept, and other systems are left alone.
 */
package com.lorrato.abyssalascentcore.util;

import java.util.Locale;

/**
 * Sets java.awt.headless on macOS, once.
 */
public final class MacAwtHeadless {

    static final String PROPERTY = "java.awt.headless";

    private MacAwtHeadless() {}

    public static void apply() {
        apply(System.getProperty("os.name", ""));
    }

    /** Returns whether the property was set by this call. */
    static boolean apply(final String osName) {
        if (!osName.toLowerCase(Locale.ROOT).startsWith("mac")) return false;
        if (System.getProperty(PROPERTY) != null) return false;
        System.setProperty(PROPERTY, "true");
        return true;
    }

}
