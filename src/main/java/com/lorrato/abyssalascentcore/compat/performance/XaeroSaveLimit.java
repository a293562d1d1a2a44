/*
 * Limits saves per dimension: due returns true at most once per configured interval for each level
 * key, and records the time whenever it does. An interval of zero or less lets every call through.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class XaeroSaveLimit {

    private static final Map<ResourceKey<Level>, Long> LAST = new ConcurrentHashMap<>();

    private XaeroSaveLimit() {}

    public static boolean due(ServerLevel level) {
        // Seconds become nanoseconds to match nanoTime, e.g. 30 gives 30,000,000,000.
        long interval = PerformanceConfig.xaeroSaveIntervalSeconds() * 1_000_000_000L;
        if (interval <= 0L) {
            return true;
        }
        long now = System.nanoTime();
        Long last = LAST.get(level.m_46472_());
        // Comparing the difference, not the raw values, keeps the test correct even if nanoTime
        // wraps.
        if (last != null && now - last < interval) {
            return false;
        }
        LAST.put(level.m_46472_(), now);
        return true;
    }
}
