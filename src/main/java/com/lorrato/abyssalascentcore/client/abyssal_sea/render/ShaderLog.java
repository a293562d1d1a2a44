/*
 * Writes debug lines for the sea's shader code through one logger. A line is dropped when its kind
 * last logged less than EVERY_MILLIS ago, and a dropped line is lost, not queued.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.render;

import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;

import org.slf4j.Logger;

/**
 * Rate-limited debug logging for the sea's shader handling, at most one line per kind per second.
 * Gated by {@link ShaderConfig#logging}.
 */
public final class ShaderLog {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Minimum gap between two emitted lines of the same kind. */
    private static final long EVERY_MILLIS = 1000L;

    /**
     * Holds the last emit time per kind, read and written only inside the synchronized info; an
     * entry stays for every kind ever logged.
     */
    private static final Map<String, Long> LAST = new HashMap<>();

    private ShaderLog() {}

    /** Log {@code message} at INFO under {@code kind}, throttled per kind. No-op unless enabled. */
    public static synchronized void info(String kind, String message) {
        if (!ShaderConfig.logging()) return;
        long now = Util.m_137550_();
        Long last = LAST.get(kind);
        // Example: lines of one kind at 0, 400 and 1000 ms, so the first and third are written.
        if (last != null && now - last < EVERY_MILLIS) return;
        LAST.put(kind, now);
        LOGGER.info("[shader debug] {}: {}", kind, message);
    }
}
