/*
 * Holds every mip level of a parallax texture in one of two forms and frees their native memory
 * when closed. load either bakes levels through ParallaxBake and ParallaxTexture and keeps them as
 * plain images, or, when compressing, looks in a BC3 cache file keyed by the job and its size. On
 * a miss it bakes, brightens every level by one shared gain, encodes each one and writes the
 * result back. Exactly one of the two level arrays is non-null, depending on which factory built
 * the instance, and widths and heights always have one entry per level. Callers read levels by
 * index and must close the instance when done, since close releases the images or buffers.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/** The mip levels of a parallax texture, held either as plain images or as BC3-compressed buffers. */
final class ParallaxLevels implements AutoCloseable {
    /**
     * Set only by plain; null for compressed levels, which is exactly what isCompressed tests.
     */
    private final NativeImage[] plain;
    /**
     * Set only by compressed; each buffer is released with MemoryUtil.memFree on close.
     */
    private final ByteBuffer[] compressed;
    /**
     * Filled for both forms, so count, width and height work without touching the pixel data.
     */
    private final int[] widths;
    private final int[] heights;
    /** How much the shader multiplies each of these pixels by to become what was baked: 1/gain when
        {@link #compressed} was brightened before encoding, else 1. */
    private final float darken;
    /**
     * Guards close against freeing the same native memory twice.
     */
    private boolean closed;

    private ParallaxLevels(NativeImage[] plain, ByteBuffer[] compressed, int[] widths, int[] heights, float darken) {
        this.plain = plain;
        this.compressed = compressed;
        this.widths = widths;
        this.heights = heights;
        this.darken = darken;
    }

    /**
     * Takes ownership of the given images, which close will close; sizes are read once here, and
     * darken is 1 because plain levels are never brightened.
     */
    static ParallaxLevels plain(NativeImage[] levels) {
        int[] widths = new int[levels.length];
        int[] heights = new int[levels.length];
        for (int level = 0; level < levels.length; level++) {
            widths[level] = levels[level].m_84982_();
            heights[level] = levels[level].m_85084_();
        }
        return new ParallaxLevels(levels, null, widths, heights, 1);
    }

    /**
     * Takes ownership of the buffers, which close frees; the arrays are kept as given.
     */
    static ParallaxLevels compressed(int[] widths, int[] heights, ByteBuffer[] data, float darken) {
        return new ParallaxLevels(null, data, widths, heights, darken);
    }

    /** Whether the cache already holds these levels for the job's current key. */
    static boolean current(ParallaxBake.Job job, boolean compress) {
        String key = ParallaxBake.keyOf(job);
        // Plain levels are checked by key alone, while the BC3 check also passes the job's width
        // and height as size[0] and size[1].
        if (!compress) {
            return ParallaxBake.cachedKey(job, key);
        }
        int[] size = ParallaxBake.size(job);
        return ParallaxCompress.matches(ParallaxBake.cacheFile(job, ".bc3"), key, size[0], size[1]);
    }

    /** Bakes the levels, or when compressing reads them from the BC3 cache and bakes, encodes and
        writes them back on a miss. */
    static ParallaxLevels load(ParallaxBake.Job job, boolean compress) {
        // The plain path returns images straight from the bake and never touches the .bc3 file.
        if (!compress) {
            return plain(ParallaxTexture.levels(ParallaxBake.run(job)));
        }
        String key = ParallaxBake.keyOf(job);
        int[] size = ParallaxBake.size(job);
        ParallaxLevels cached = ParallaxCompress.read(ParallaxBake.cacheFile(job, ".bc3"), key, size[0], size[1]);
        // A null read is treated as a miss, and the levels are baked again below.
        if (cached != null) {
            return cached;
        }
        /* Every level is brightened by the same gain, taken from the biggest level, before it goes
           into the encoder; the stored darken undoes it when drawn. */
        NativeImage[] levels = ParallaxTexture.levels(ParallaxBake.run(job));
        try {
            // Gain comes only from level 0, so smaller levels get the same factor and one darken
            // serves the whole set; e.g. a brightest kept value of 64 gives gain 255/64 ≈ 3.98 and
            // darken ≈ 0.251.
            float gain = gain(levels[0]);
            int[] widths = new int[levels.length];
            int[] heights = new int[levels.length];
            ByteBuffer[] data = new ByteBuffer[levels.length];
            for (int level = 0; level < levels.length; level++) {
                widths[level] = levels[level].m_84982_();
                heights[level] = levels[level].m_85084_();
                // brighten changes the image in place, so encode must come after it for the same
                // level.
                brighten(levels[level], gain);
                data[level] = ParallaxCompress.encode(levels[level]);
            }
            // With gain 1 darken is 1, matching plain levels.
            ParallaxLevels compressed = compressed(widths, heights, data, 1 / gain);
            ParallaxCompress.write(ParallaxBake.cacheFile(job, ".bc3"), key, compressed);
            return compressed;
        } finally {
            for (NativeImage level : levels) {
                level.close();
            }
        }
    }

    /** Upper bound on the brightening gain. */
    private static final float MOST_GAIN = 16;

    /** Gain that lifts the brightest channel value of the visible pixels up to 255, letting at most
        a thousandth of them saturate; capped at {@link #MOST_GAIN}. */
    private static float gain(NativeImage image) {
        // Histogram of each visible pixel's brightest channel, indexed 0 to 255.
        int[] counts = new int[256];
        int seen = 0;
        for (int y = 0; y < image.m_85084_(); y++) {
            for (int x = 0; x < image.m_84982_(); x++) {
                int pixel = image.m_84985_(x, y);
                // Pixels with alpha below 8 count as transparent and take no part in choosing the
                // gain.
                if (pixel >>> 24 < 8) {
                    continue;
                }
                // Channels are read with red in the low byte, then green, then blue, the same
                // order brighten writes them back.
                counts[Math.max(pixel & 255, Math.max(pixel >> 8 & 255, pixel >> 16 & 255))]++;
                seen++;
            }
        }
        // Fewer than 1000 visible pixels allow none to saturate.
        int allowed = seen / 1000;
        int top = 255;
        // Walks down from 255, absorbing each bucket while the running total stays within allowed;
        // e.g. seen 5000 gives allowed 5, counts[255]=2 is absorbed (top 254), then
        // 2+counts[254]=2+4=6 exceeds 5, so top stays 254.
        for (int above = 0; top > 0 && above + counts[top] <= allowed; above += counts[top--]) {
        }
        // An empty or fully dark image walks top down to 0, so Math.max(1, top) avoids dividing by
        // zero and the cap gives 16; e.g. top 10 would give 25.5, capped to 16.
        return Math.min(MOST_GAIN, 255.0F / Math.max(1, top));
    }

    private static void brighten(NativeImage image, float gain) {
        // gain is never below 1, since top is at most 255, so exactly 1 means no change.
        if (gain <= 1) {
            return;
        }
        for (int y = 0; y < image.m_85084_(); y++) {
            for (int x = 0; x < image.m_84982_(); x++) {
                int pixel = image.m_84985_(x, y);
                // Each channel is rounded and clamped at 255, so the few saturating pixels the
                // gain allowed lose detail; alpha is kept.
                int r = Math.min(255, Math.round((pixel & 255) * gain));
                int g = Math.min(255, Math.round((pixel >> 8 & 255) * gain));
                int b = Math.min(255, Math.round((pixel >> 16 & 255) * gain));
                image.m_84988_(x, y, pixel & 0xFF000000 | b << 16 | g << 8 | r);
            }
        }
    }

    /** Factor that undoes what {@link #brighten} applied: 1 for plain levels, which never were. */
    float darken() {
        return darken;
    }

    boolean isCompressed() {
        return compressed != null;
    }

    int count() {
        return widths.length;
    }

    int width(int level) {
        return widths[level];
    }

    int height(int level) {
        return heights[level];
    }

    /** Only valid while the levels stand unclosed and {@link #isCompressed()} is false. */
    NativeImage image(int level) {
        return plain[level];
    }

    /** Only valid while the levels stand unclosed and {@link #isCompressed()} is true. */
    ByteBuffer data(int level) {
        return compressed[level];
    }

    /** Synchronized so that levels shared between threads are freed only once. */
    @Override
    public synchronized void close() {
        // A second close becomes a no-op instead of a double free.
        if (!closed) {
            closed = true;
            if (plain != null) {
                for (NativeImage level : plain) {
                    level.close();
                }
            }
            if (compressed != null) {
                for (ByteBuffer level : compressed) {
                    MemoryUtil.memFree(level);
                }
            }
        }
    }
}
