/*
 * Times every tick as the gap between its START and END events and stores the durations in a fixed
 * 200-slot buffer. When the buffer fills, report computes the window's statistics, adds them to
 * the run totals, logs the diagnostic, level-time and chunk lines, appends a CSV row and messages
 * the starting player. reset must run before each run to clear the totals and create the CSV with
 * its header. current gives a partial-window reading that changes no state, and summary reads the
 * accumulated run totals.
 */
package com.lorrato.abyssalascentcore.debug;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Measures every tick in wall-clock time while the load test runs, averages them
 * over 10-second windows (200 ticks), and writes them to the log, the starting
 * player's chat and a CSV.
 *
 * <p>What matters is whether each tick fits the 50 ms budget. The 95th
 * percentile is reported next to the average because spikes do not show up in
 * the average.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class LoadTestStats {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 10 seconds of ticks. */
    private static final int WINDOW = 200;
    /** One tick's budget at 20 TPS. */
    private static final long TICK_BUDGET_NANOS = 50_000_000L;

    /**
     * Tick durations in nanoseconds, in arrival order. Only slots 0 to filled-1 hold data for the
     * current window.
     */
    private static final long[] SAMPLES = new long[WINDOW];
    /**
     * Reset to 0 right after each full report, so it never reaches WINDOW before the next write
     * and the index stays in bounds.
     */
    private static int filled;
    private static long tickStart;
    /**
     * Stops an END from being recorded without a matching START, for example when the test begins
     * between the two phases.
     */
    private static boolean tickStarted;
    /**
     * The wall-clock start of the window, used to compute TPS from the ticks seen over the elapsed
     * time.
     */
    private static long windowStart;

    /** The CSV file for the run, null when it could not be created. */
    private static Path csv;
    /** Raw values of the whole run, for the final summary. */
    private static long runTicks;
    private static long runNanos;
    private static long runMax;
    private static long runOver;
    /**
     * The sum of each complete window's TPS. summary divides it by runWindows, so every window
     * counts equally.
     */
    private static double runTpsSum;
    private static int runWindows;

    private LoadTestStats() {}

    static void reset(MinecraftServer server) {
        filled = 0;
        // Clearing this means a tick already in progress when reset runs is not measured.
        tickStarted = false;
        windowStart = System.nanoTime();
        runTicks = runNanos = runMax = runOver = 0;
        runTpsSum = 0;
        runWindows = 0;
        // The first row's deltas count from here, not from server start.
        LoadTestDiagnostics.begin();
        try {
            Path dir = server.m_6237_().toPath().resolve("loadtest");
            Files.createDirectories(dir);
            // The file name carries the start time, so each run writes to its own file.
            csv = dir.resolve("loadtest-"
                    + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))
                    + ".csv");
            // Written without open options, so the file is created or overwritten. The first eight
            // columns match save's format order, and the rest come from
            // LoadTestDiagnostics.header.
            Files.writeString(csv, "bots,tick_avg_ms,tick_p95_ms,tick_max_ms,over_50ms_pct,tps,loaded_chunks,heap_mb,"
                    + LoadTestDiagnostics.header() + "\n");
        } catch (IOException failed) {
            // A null path makes save do nothing for the rest of the run.
            csv = null;
            LOGGER.warn("Load test: could not open the CSV file", failed);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (!LoadTest.running()) {
            return;
        }
        if (event.phase == TickEvent.Phase.START) {
            tickStart = System.nanoTime();
            tickStarted = true;
        } else if (tickStarted) {
            // Records the tick only when its START was seen. filled counts up to WINDOW.
            SAMPLES[filled++] = System.nanoTime() - tickStart;
            if (filled == WINDOW) {
                // Called while filled still equals WINDOW, so report reads the whole buffer.
                report(event.getServer(), true);
                filled = 0;
                windowStart = System.nanoTime();
            }
        }
    }

    /** The message for the current window without waiting for it to fill. */
    public static Component current(MinecraftServer server) {
        return report(server, false);
    }

    /** Summary of the whole run: average and maximum across everything. */
    public static Component summary() {
        // Before any complete window the run totals are zero, and each figure reports 0 instead of
        // dividing by zero.
        double avg = runTicks == 0 ? 0 : runNanos / 1e6 / runTicks;
        double over = runTicks == 0 ? 0 : 100.0 * runOver / runTicks;
        double tps = runWindows == 0 ? 0 : runTpsSum / runWindows;
        return Component.m_237110_("message.abyssalascentcore.loadtest_summary",
                LoadTest.botCount(), runWindows, format(avg), format(runMax / 1e6), format(over), format(tps));
    }

    /** Computes and reports the window. When complete it also adds to the run. */
    private static Component report(MinecraftServer server, boolean complete) {
        // From onServerTick, filled is WINDOW at this point. From current, n is the number of
        // samples gathered so far.
        int n = filled == 0 && complete ? WINDOW : filled;
        if (n == 0) {
            return Component.m_237115_("message.abyssalascentcore.loadtest_waiting");
        }
        // Sorts a copy so the live buffer keeps its order while it continues to fill.
        long[] sorted = Arrays.copyOf(SAMPLES, n);
        Arrays.sort(sorted);
        long total = 0;
        long over = 0;
        for (long nanos : sorted) {
            total += nanos;
            // The comparison is strict, so a tick of exactly 50,000,000 ns is within budget.
            if (nanos > TICK_BUDGET_NANOS) {
                over++;
            }
        }
        double avg = total / 1e6 / n;
        // Example: n = 200 gives index 190. n = 10 gives index 9, the maximum. n = 1 gives index
        // 0. The min keeps the index in range.
        double p95 = sorted[Math.min(n - 1, (int) (n * 0.95))] / 1e6;
        double max = sorted[n - 1] / 1e6;
        double overPct = 100.0 * over / n;
        double seconds = (System.nanoTime() - windowStart) / 1e9;
        // Example: 200 ticks over 12.5 s gives 16.0. The result is capped at 20, and a zero
        // elapsed time reports 20.
        double tps = seconds <= 0 ? 20.0 : Math.min(20.0, n / seconds);
        int chunks = 0;
        for (ServerLevel level : server.m_129785_()) {
            chunks += level.m_7726_().m_8482_();
        }
        // Used heap in bytes shifted right by 20 bits, giving MiB. For example, 3,221,225,472
        // bytes gives 3072.
        long heap = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 20;
        Component line = Component.m_237110_("message.abyssalascentcore.loadtest_report",
                LoadTest.botCount(), format(avg), format(p95), format(max), format(overPct), format(tps), chunks, heap);
        // Only full windows change run totals, logs, CSV and chat. current can therefore be called
        // any number of times without double-counting.
        if (complete) {
            runTicks += n;
            runNanos += total;
            runMax = Math.max(runMax, sorted[n - 1]);
            runOver += over;
            runTpsSum += tps;
            runWindows++;
            LOGGER.info("{}", line.getString());
            // columns re-baselines the diagnostics counters. It runs only here, so its windows
            // line up with the full tick windows.
            String extra = LoadTestDiagnostics.columns(server);
            LOGGER.info("[loadtest] {} = {}", LoadTestDiagnostics.header(), extra);
            LOGGER.info("[loadtest] {}", LoadTestLevelTimes.take(server));
            LOGGER.info("[loadtest] chunks (loaded/ticking/spawnable, category count/cap): {}",
                    LoadTestChunks.describe(server));
            save(LoadTest.botCount(), avg, p95, max, overPct, tps, chunks, heap, extra);
            send(server, line);
        }
        return line;
    }

    /** Appends a row to the CSV. If it fails, silence it rather than flooding the log. */
    private static void save(int bots, double avg, double p95, double max, double over,
                             double tps, int chunks, long heap, String diagnostics) {
        if (csv == null) {
            return;
        }
        String row = String.format(Locale.ROOT, "%d,%.2f,%.2f,%.2f,%.1f,%.2f,%d,%d,%s%n",
                bots, avg, p95, max, over, tps, chunks, heap, diagnostics);
        try {
            Files.writeString(csv, row, StandardOpenOption.APPEND);
        } catch (IOException failed) {
            // The first write failure turns off CSV output for the rest of the run, with no log
            // message.
            csv = null;
        }
    }

    private static void send(MinecraftServer server, Component line) {
        if (LoadTest.starter() == null) {
            return;
        }
        ServerPlayer operator = server.m_6846_().m_11259_(LoadTest.starter());
        // The starter may have gone offline, in which case the lookup gives null and no chat
        // message is sent.
        if (operator != null) {
            operator.m_213846_(line);
        }
    }

    private static String format(double value) {
        // Locale.ROOT keeps '.' as the decimal mark whatever the server's default locale is.
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
