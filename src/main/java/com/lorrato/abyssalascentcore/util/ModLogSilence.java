/*
 * Turns the mod's loggers off through log4j, at most once.
 */
package com.lorrato.abyssalascentcore.util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Turns off the mod's own loggers, once.
 */
public final class ModLogSilence {

    private static final String ROOT = "com.lorrato.abyssalascentcore";
    private static boolean done;

    private ModLogSilence() {}

    public static void silence() {
        // Later calls return here and leave any level set since untouched.
        if (done) return;
        done = true;
        Configurator.setLevel(ROOT, Level.OFF);
    }

}
