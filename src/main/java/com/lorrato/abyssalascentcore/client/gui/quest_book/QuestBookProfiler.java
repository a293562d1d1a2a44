/*
 * Gathers per-frame section times and counts, folds them into window totals at frameEnd, and logs
 * averages and maxima once the window spans REPORT seconds. start and count check
 * QuestBookFps.on(), and stop skips a zero start, so instrumented code records nothing while the
 * overlay is off. QuestBookFps calls frameEnd once per drawn quest book frame and reset on each
 * toggle. All state is static with no locking.
 */
package com.lorrato.abyssalascentcore.client.gui.quest_book;

import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Per-section timings and counts for quest book frames, logged while
 * {@link QuestBookFps} is on.
 */
public final class QuestBookProfiler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Seconds between reports.
     */
    private static final double REPORT = 2.0;
    /**
     * A frame longer than this many milliseconds is logged on its own, so a
     * spike is not lost in an average.
     */
    private static final double SPIKE = 25.0;

    /**
     * Wall time for a span of the frame, in nanoseconds.
     */
    public enum Section {
        SCREEN,
        BACKGROUND,
        PARALLAX,
        PICTURE,
        ANIMATED,
        GLOWS,
        PARTICLES,
        AMBIENT,
        PREPARE,
        UPLOAD,
        BLOCKS,
        BACKGROUND_UPLOAD,
        RELOAD
    }

    /**
     * Things counted per frame.
     */
    public enum Count {
        LAYERS,
        ANIMATED,
        GLOWS,
        PARTICLES,
        MOTES,
        PREPARES,
        UPLOADS,
        MESHES
    }

    /**
     * Spans for the frame in progress; several spans of one section add up.
     */
    private static final Map<Section, Long> FRAME = new EnumMap<>(Section.class);
    private static final Map<Count, Integer> FRAME_COUNTS = new EnumMap<>(Count.class);
    /**
     * Per section over the window: {total ns, slowest single frame ns}.
     */
    private static final Map<Section, long[]> WINDOW = new EnumMap<>(Section.class);
    private static final Map<Count, Long> WINDOW_COUNTS = new EnumMap<>(Count.class);
    /**
     * Frames closed in the current window; the divisor for the averages.
     */
    private static int frames;
    /**
     * Zero until the first frameEnd after a reset.
     */
    private static long windowStart;
    private static long lastFrame;

    private QuestBookProfiler() {
    }

    /**
     * A span being taken: the time to hand back to {@link #stop}, or zero when
     * the overlay is off.
     */
    public static long start() {
        return QuestBookFps.on() ? System.nanoTime() : 0;
    }

    /**
     * Adds a span to the current frame. A zero start was taken while off and
     * adds nothing.
     */
    public static void stop(Section section, long started) {
        if (started != 0) {
            FRAME.merge(section, System.nanoTime() - started, Long::sum);
        }
    }

    /**
     * Adds to the current frame's count of something.
     */
    public static void count(Count count, int amount) {
        if (QuestBookFps.on()) {
            FRAME_COUNTS.merge(count, amount, Integer::sum);
        }
    }

    /**
     * Starts a fresh reading.
     */
    static void reset() {
        FRAME.clear();
        FRAME_COUNTS.clear();
        WINDOW.clear();
        WINDOW_COUNTS.clear();
        frames = 0;
        windowStart = 0;
        lastFrame = 0;
    }

    /**
     * Closes the frame: logs a spike right away, and a running figure every
     * {@link #REPORT} seconds.
     */
    static void frameEnd() {
        long now = System.nanoTime();
        if (windowStart == 0) {
            windowStart = now;
        }
        // Measured from the previous frame's end, so the time between frames
        // rather than the drawing alone.
        double frameMs = lastFrame == 0 ? 0 : (now - lastFrame) / 1_000_000.0;
        lastFrame = now;
        if (frameMs > SPIKE) {
            LOGGER.info("[qbfps] slow frame {} ms: {} {}", format(frameMs), sections(FRAME), FRAME_COUNTS);
        }
        // Only sections recorded this frame are folded in, so the slowest covers frames where a
        // section ran, while the average divides by all frames.
        for (Map.Entry<Section, Long> entry : FRAME.entrySet()) {
            long[] totals = WINDOW.computeIfAbsent(entry.getKey(), key -> new long[2]);
            totals[0] += entry.getValue();
            totals[1] = Math.max(totals[1], entry.getValue());
        }
        for (Map.Entry<Count, Integer> entry : FRAME_COUNTS.entrySet()) {
            WINDOW_COUNTS.merge(entry.getKey(), (long) entry.getValue(), Long::sum);
        }
        FRAME.clear();
        FRAME_COUNTS.clear();
        frames++;
        // The window closes on wall time, 2e9 ns since it started, not on a frame count.
        if (now - windowStart >= REPORT * 1_000_000_000L) {
            report(now);
        }
    }

    private static void report(long now) {
        double seconds = (now - windowStart) / 1_000_000_000.0;
        // Average / slowest per section, in ms a frame.
        StringBuilder text = new StringBuilder();
        for (Section section : Section.values()) {
            long[] totals = WINDOW.get(section);
            if (totals == null) {
                continue;
            }
            // Totals of 40 ms over 120 frames print an average of 0.33.
            text.append(section).append(' ').append(format(totals[0] / 1_000_000.0 / frames))
                    .append('/').append(format(totals[1] / 1_000_000.0)).append(" ms, ");
        }
        StringBuilder counts = new StringBuilder();
        for (Map.Entry<Count, Long> entry : WINDOW_COUNTS.entrySet()) {
            // Counts are also averaged over all frames in the window.
            counts.append(entry.getKey()).append(' ')
                    .append(format(entry.getValue() / (double) frames)).append(", ");
        }
        // The rate uses the window's actual length: 240 frames over 2.00 s give 120.00.
        LOGGER.info("[qbfps] {} fps over {} s; average/slowest a frame: {}drawn a frame: {}",
                format(frames / seconds), format(seconds), text, counts);
        WINDOW.clear();
        WINDOW_COUNTS.clear();
        frames = 0;
        // The next window starts where this one ended.
        windowStart = now;
    }

    private static String sections(Map<Section, Long> times) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Section, Long> entry : times.entrySet()) {
            text.append(entry.getKey()).append(' ')
                    .append(format(entry.getValue() / 1_000_000.0)).append(" ms, ");
        }
        return text.toString();
    }

    private static String format(double value) {
        // Two decimal places, formatted in the default locale.
        return String.format("%.2f", value);
    }
}
