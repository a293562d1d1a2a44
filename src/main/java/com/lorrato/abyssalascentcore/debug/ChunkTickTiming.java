/*
 * Accumulates nanosecond timings of chunk ticks into shared atomic counters and writes one summary
 * line per 200 ticks. A caller brackets each chunk tick with begin and end and calls mark after
 * each section, in the order of the section indices; a per-thread clock carries the start time,
 * the last mark and an active flag, so marks and end do nothing unless begin ran while timing was
 * on. blockTicked adds each random tick's cost to a per-block pair. The server tick polls the
 * config every 20 ticks, clears all counters and restarts the window whenever the switch flips,
 * and clears them after each logged line.
 */
package com.lorrato.abyssalascentcore.debug;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Times {@code ServerLevel.tickChunk} by section while {@code performance.chunkTickTiming} is on,
 * and logs the totals, per tick and per call, once every {@link #WINDOW} ticks together with the
 * blocks whose random ticks cost the most.
 * <p>
 * Counters may be updated from several threads: every update is a single atomic op or is done
 * under the lock of its block entry.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class ChunkTickTiming {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Length of one log window in ticks; every "per tick" figure is a window total divided by
     * this.
     */
    private static final int WINDOW = 200;
    /**
     * Ticks between reads of the config switch.
     */
    private static final int SWITCH_CHECK = 20;
    /**
     * How many blocks the slowest-blocks list shows at most.
     */
    private static final int TOP_BLOCKS = 8;

    /** The sections of one {@code tickChunk}: {@link #begin} ... {@link #end} bracket the whole
     *  call, {@link #mark} closes a section. */
    public static final int THUNDER = 0;
    /**
     * The section constants double as indices into TOTALS, so they must stay 0 to 2 and match
     * SECTION_NAMES.
     */
    public static final int ICE_AND_SNOW = 1;
    public static final int RANDOM_TICKS = 2;

    private static final String[] SECTION_NAMES = {"thunder", "ice/snow", "random-tick loop"};

    // Totals since the last log line, by index: the three section nanos, then total nanos, calls,
    // block ticks, block nanos.
    private static final int TOTAL_NANOS = 3;
    private static final int CALLS = 4;
    private static final int BLOCK_TICKS = 5;
    private static final int BLOCK_NANOS = 6;
    private static final AtomicLongArray TOTALS = new AtomicLongArray(7);
    /**
     * Per block, index 0 counts random ticks and index 1 sums their nanos.
     */
    private static final Map<Block, long[]> BLOCKS = new ConcurrentHashMap<>();
    /** Per-thread clock: start of the call, last mark, and whether a chunk tick is active. */
    private static final ThreadLocal<long[]> CLOCK =
            ThreadLocal.withInitial(() -> new long[3]);

    /**
     * Volatile because it is written on the server tick and read by the threads that call begin.
     */
    private static volatile boolean enabled;
    /**
     * Only touched on the server tick, so it needs no atomic.
     */
    private static int ticks;

    private ChunkTickTiming() {
    }

    public static boolean enabled() {
        return enabled;
    }

    public static void begin() {
        if (enabled) {
            long[] clock = CLOCK.get();
            clock[0] = clock[1] = System.nanoTime();
            clock[2] = 1; // active chunk tick on this thread
        }
    }

    /** Ends the running section at the current time. */
    public static void mark(int section) {
        long[] clock = CLOCK.get();
        // When begin did not run, for example while timing was off, the flag is 0 and nothing is
        // recorded.
        if (clock[2] != 0) {
            long now = System.nanoTime();
            TOTALS.addAndGet(section, now - clock[1]);
            clock[1] = now;
        }
    }

    public static void end() {
        long[] clock = CLOCK.get();
        if (clock[2] != 0) {
            // Whatever ran since the last mark is charged to the random-tick loop, and because
            // this moves clock[1] to now, the total below equals the sum of this call's sections.
            mark(RANDOM_TICKS);
            TOTALS.addAndGet(TOTAL_NANOS, clock[1] - clock[0]);
            TOTALS.incrementAndGet(CALLS);
            clock[2] = 0;
        }
    }

    /** Adds one random tick of a block and its cost. */
    public static void blockTicked(Block block, long nanos) {
        // computeIfAbsent gives every thread the same array for a block; the lock keeps the count
        // and the nanos of one tick together.
        long[] slot = BLOCKS.computeIfAbsent(block, key -> new long[2]);
        synchronized (slot) {
            slot[0]++;
            slot[1] += nanos;
        }
        TOTALS.incrementAndGet(BLOCK_TICKS);
        TOTALS.addAndGet(BLOCK_NANOS, nanos);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ticks++;
        if (ticks % SWITCH_CHECK == 0) {
            boolean wanted = PerformanceConfig.chunkTickTiming();
            if (wanted != enabled) {
                enabled = wanted;
                // Clearing on every flip means the first window after switching on starts from
                // zero counts and runs a full WINDOW of ticks.
                reset();
                ticks = 0;
                if (wanted) {
                    LOGGER.info("[chunktiming] on: a line every {} ticks", WINDOW);
                }
                return;
            }
        }
        if (!enabled || ticks % WINDOW != 0) {
            return;
        }
        LOGGER.info("[chunktiming] {}", describe());
        reset();
    }

    private static String describe() {
        // At least 1 so the per-call figures cannot divide by zero.
        long calls = Math.max(1, TOTALS.get(CALLS));
        // Example: 4000 calls costing 300,000,000 ns in a window give 20 calls/tick, 1.50 ms/tick
        // and 75.0 us/call.
        StringBuilder line = new StringBuilder(String.format(java.util.Locale.ROOT,
                "tickChunk: %.0f calls/tick, %.2f ms/tick (%.1f us/call) |",
                TOTALS.get(CALLS) / (double) WINDOW,
                TOTALS.get(TOTAL_NANOS) / 1e6 / WINDOW,
                TOTALS.get(TOTAL_NANOS) / 1e3 / calls));
        for (int i = 0; i < SECTION_NAMES.length; i++) {
            long nanos = TOTALS.get(i);
            line.append(String.format(java.util.Locale.ROOT,
                    " %s %.2f ms/tick (%.1f us/call, %.0f%%);",
                    SECTION_NAMES[i], nanos / 1e6 / WINDOW, nanos / 1e3 / calls,
                    100.0 * nanos / Math.max(1, TOTALS.get(TOTAL_NANOS))));
        }
        long blockTicks = TOTALS.get(BLOCK_TICKS);
        // The last figure is random-tick loop time minus the time spent inside block ticks; e.g.
        // 400,000,000 ns of loop with 300,000,000 ns of block ticks gives 0.50 ms/tick.
        line.append(String.format(java.util.Locale.ROOT,
                " | random ticks: %.0f/tick taking %.2f ms/tick (%.0f ns each); loop without them %.2f ms/tick | slowest blocks:",
                blockTicks / (double) WINDOW,
                TOTALS.get(BLOCK_NANOS) / 1e6 / WINDOW,
                TOTALS.get(BLOCK_NANOS) / (double) Math.max(1, blockTicks),
                (TOTALS.get(RANDOM_TICKS) - TOTALS.get(BLOCK_NANOS)) / 1e6 / WINDOW));
        for (String block : slowestBlocks()) {
            line.append(' ').append(block).append(';');
        }
        return line.toString();
    }

    private static List<String> slowestBlocks() {
        List<Map.Entry<Block, long[]>> entries = new ArrayList<>(BLOCKS.entrySet());
        // Sorted by total nanos, highest first.
        entries.sort((a, b) -> Long.compare(b.getValue()[1], a.getValue()[1]));
        List<String> rows = new ArrayList<>();
        for (Map.Entry<Block, long[]> entry : entries.subList(0, Math.min(TOP_BLOCKS, entries.size()))) {
            // The block is shown through BuiltInRegistries.f_256975_, its cost spread over the
            // window, and its tick count.
            rows.add(String.format(java.util.Locale.ROOT, "%s %.3f ms/tick (%d ticks)",
                    BuiltInRegistries.f_256975_.m_7981_(entry.getKey()),
                    entry.getValue()[1] / 1e6 / WINDOW, entry.getValue()[0]));
        }
        return rows;
    }

    private static void reset() {
        // Slots are zeroed one at a time; BLOCKS is emptied after the totals.
        for (int i = 0; i < TOTALS.length(); i++) {
            TOTALS.set(i, 0L);
        }
        BLOCKS.clear();
    }
}
