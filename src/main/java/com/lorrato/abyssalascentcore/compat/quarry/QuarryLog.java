/*
 * Gates the quarry trace on QuarryConfig.logging(), reading the flag on every call, so a config
 * change takes effect on the next message.
 */
package com.lorrato.abyssalascentcore.compat.quarry;

import com.lorrato.abyssalascentcore.config.QuarryConfig;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * The quarry's trace, printed only while quarry logging is switched on in {@link QuarryConfig}.
 * Follows the config live.
 */
public final class QuarryLog {
    private static final Logger LOGGER = LogUtils.getLogger();

    private QuarryLog() {
    }

    /** Whether the trace is on, for callers that would otherwise gather arguments for nothing. */
    public static boolean on() {
        // Lets callers skip building costly arguments that info would throw away.
        return QuarryConfig.logging();
    }

    public static void info(String format, Object... args) {
        if (QuarryConfig.logging()) {
            LOGGER.info(format, args);
        }
    }
}
