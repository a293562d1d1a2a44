/*
 * Encodes images into DXT5 (S3TC) blocks and keeps sets of already-encoded levels in a binary
 * cache file, so a later load can skip the encoding. encode walks the image block by block. For
 * each 4x4 block it writes an 8-byte alpha part from alphaBlock, then an 8-byte colour part from
 * colourBlock, whose two end colours come from ends. The cache file holds a header (MAGIC,
 * VERSION, the tint string, the level count and darken) and then each level's width, height, byte
 * length and bytes. write produces that layout, matches checks only the header and the first
 * extents, and read rebuilds a ParallaxLevels from the whole file. supported asserts the render
 * thread and remembers the driver's answer for the rest of the run.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;

/**
 * Parallax levels as DXT5 block-compressed textures: encoding them from images and caching them
 * on disk, one file per set of levels.
 */
final class ParallaxCompress {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code GL_COMPRESSED_RGBA_S3TC_DXT5_EXT}. */
    static final int FORMAT = 0x83F3;

    /**
     * Written first and checked first by matches and read; a file that starts with any other value
     * is treated as not a cache.
     */
    private static final int MAGIC = 0x41414233;
    /**
     * read and matches reject a file written with any other version, so a layout change without a
     * new number would let old files be misread.
     */
    private static final int VERSION = 2;

    /** The alpha from which a texel's colour counts when fitting a colour block. */
    private static final int SEEN = 8;

    /**
     * Null until supported() first runs; after that it holds the answer, and a failed query is
     * stored as false so it is never retried.
     */
    private static Boolean supported;

    private ParallaxCompress() {
    }

    /** Whether the driver reports S3TC texture compression; asked once and remembered. */
    static boolean supported() {
        // GL capabilities belong to the context current on the render thread, hence the assertion
        // before reading them.
        RenderSystem.assertOnRenderThreadOrInit();
        if (supported == null) {
            try {
                supported = GL.getCapabilities().GL_EXT_texture_compression_s3tc;
            } catch (RuntimeException failed) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * The image as DXT5 blocks, row of blocks by row of blocks, each block 4x4 texels; texels past
     * the image's edge repeat the edge texel.
     */
    static ByteBuffer encode(NativeImage image) {
        int width = image.m_84982_();
        int height = image.m_85084_();
        // Rounded up to whole blocks: a 5x3 image is 2 blocks wide and 1 deep, giving 2*1*16 = 32
        // bytes.
        int blocksWide = (width + 3) / 4;
        int blocksDeep = (height + 3) / 4;
        // 16 bytes per block, little-endian so that putShort and putInt below lay out the 16-bit
        // ends and the 32-bit index word the way DXT5 stores them. The buffer is native memory
        // from memAlloc, so whoever ends up holding it must release it with MemoryUtil.memFree.
        ByteBuffer out = MemoryUtil.memAlloc(blocksWide * blocksDeep * 16).order(ByteOrder.LITTLE_ENDIAN);
        // Scratch arrays shared by every block; each pass over the 16 texels overwrites every
        // entry.
        int[] red = new int[16];
        int[] green = new int[16];
        int[] blue = new int[16];
        int[] alpha = new int[16];
        for (int by = 0; by < blocksDeep; by++) {
            for (int bx = 0; bx < blocksWide; bx++) {
                for (int texel = 0; texel < 16; texel++) {
                    // texel & 3 is the column within the block and texel >> 2 the row; clamping
                    // repeats the last column or row, e.g. in a 5-wide image, block column 1 at
                    // texel column 2 asks for x 6 and reads x 4.
                    int px = Math.min(width - 1, bx * 4 + (texel & 3));
                    int py = Math.min(height - 1, by * 4 + (texel >> 2));
                    int pixel = image.m_84985_(px, py);
                    // NativeImage packs ABGR into an int: the alpha's eight bits on top.
                    red[texel] = pixel & 0xFF;
                    green[texel] = (pixel >> 8) & 0xFF;
                    blue[texel] = (pixel >> 16) & 0xFF;
                    alpha[texel] = pixel >>> 24;
                }
                // DXT5 puts the alpha half of each block before its colour half, so this order is
                // required.
                alphaBlock(out, alpha);
                colourBlock(out, red, green, blue, alpha);
            }
        }
        // flip sets the limit to the bytes written and the position back to 0.
        return out.flip();
    }

    /**
     * An interpolated alpha block: the highest and lowest alpha as the ends, six values evenly
     * between them, and a 3-bit index per texel to the nearest of the eight.
     */
    private static void alphaBlock(ByteBuffer out, int[] alpha) {
        // Starting from the opposite extremes lets the first texel set both bounds.
        int high = 0;
        int low = 255;
        for (int value : alpha) {
            high = Math.max(high, value);
            low = Math.min(low, value);
        }
        // Writing high before low makes the first end the larger whenever the two differ, which
        // DXT5 reads as eight interpolated values rather than six plus fixed 0 and 255.
        out.put((byte) high).put((byte) low);
        long indices = 0;
        // When every texel has the same alpha, all indices stay 0, which points at the first end,
        // and that end already holds the value.
        if (high != low) {
            int[] curve = new int[8];
            curve[0] = high;
            curve[1] = low;
            for (int i = 2; i < 8; i++) {
                // Index i weights high by 8-i and low by i-1 over 7, rounding down: high 255 and
                // low 0 give 218 at index 2 and 36 at index 7.
                curve[i] = ((8 - i) * high + (i - 1) * low) / 7;
            }
            for (int texel = 0; texel < 16; texel++) {
                // Three bits per texel fill 48 bits for 16 texels; the long holds them all, and
                // the cast keeps the shift from wrapping at 32.
                indices |= (long) nearest(curve, alpha[texel]) << (3 * texel);
            }
        }
        // The 48 index bits go out as six bytes, lowest first.
        for (int shift = 0; shift < 6; shift++) {
            out.put((byte) (indices >>> (8 * shift)));
        }
    }

    /**
     * Returns the index of the curve entry closest to value; on a tie the earlier index wins,
     * because only a strictly smaller error replaces the best.
     */
    private static int nearest(int[] curve, int value) {
        int best = 0;
        int bestError = Integer.MAX_VALUE;
        for (int i = 0; i < curve.length; i++) {
            int error = Math.abs(curve[i] - value);
            if (error < bestError) {
                bestError = error;
                best = i;
            }
        }
        return best;
    }

    /**
     * A colour block: two end colours as 5/6/5, two more interpolated between them, and a 2-bit
     * index per texel to the closest of the four.
     */
    private static void colourBlock(ByteBuffer out, int[] red, int[] green, int[] blue, int[] alpha) {
        // Only texels at or above SEEN alpha shape the end colours, but every texel still gets an
        // index below.
        boolean[] solid = new boolean[16];
        int seen = 0;
        for (int texel = 0; texel < 16; texel++) {
            solid[texel] = alpha[texel] >= SEEN;
            if (solid[texel]) {
                seen++;
            }
        }
        if (seen == 0) {
            // A fully transparent block: fit the ends over every texel.
            Arrays.fill(solid, true);
        }

        // ends returns two texel positions, not colours; their colours are reduced to 5/6/5 here.
        int[] ends = ends(red, green, blue, solid);
        int e0 = rgb565(red[ends[0]], green[ends[0]], blue[ends[0]]);
        int e1 = rgb565(red[ends[1]], green[ends[1]], blue[ends[1]]);

        // The larger end goes first, which selects the four-colour mode.
        if (e0 < e1) {
            int swap = e0;
            e0 = e1;
            e1 = swap;
        }
        // The palette is built from the expanded 565 ends, so distances compare against the
        // colours that will actually be decoded. Entries 2 and 3 lie one and two thirds of the way
        // from end 0 to end 1, rounding down.
        int[][] palette = {expand(e0), expand(e1), new int[3], new int[3]};
        for (int component = 0; component < 3; component++) {
            palette[2][component] = (2 * palette[0][component] + palette[1][component]) / 3;
            palette[3][component] = (palette[0][component] + 2 * palette[1][component]) / 3;
        }

        int indices = 0;
        // Equal ends leave every index at 0, which decodes to end 0.
        if (e0 != e1) {
            for (int texel = 0; texel < 16; texel++) {
                int best = 0;
                int bestError = Integer.MAX_VALUE;
                for (int c = 0; c < 4; c++) {
                    int dr = palette[c][0] - red[texel];
                    int dg = palette[c][1] - green[texel];
                    int db = palette[c][2] - blue[texel];
                    // Squared RGB distance with all channels weighted alike; alpha plays no part
                    // here.
                    int error = dr * dr + dg * dg + db * db;
                    if (error < bestError) {
                        bestError = error;
                        best = c;
                    }
                }
                // Two bits per texel fill all 32 bits, and texel 15 lands in the sign bit, which
                // putInt writes out unchanged.
                indices |= best << (2 * texel);
            }
        }
        // Both ends as 16-bit values, then the index word, all little-endian through the byte
        // order set in encode.
        out.putShort((short) e0).putShort((short) e1).putInt(indices);
    }

    /** The two seen texels worth keeping for a colour block, found by power iteration on the covariance. */
    private static int[] ends(int[] red, int[] green, int[] blue, boolean[] solid) {
        // Mean over the selected texels; count is never 0, because colourBlock marks every texel
        // when none reached SEEN.
        double mr = 0, mg = 0, mb = 0;
        int count = 0;
        for (int texel = 0; texel < 16; texel++) {
            if (solid[texel]) {
                mr += red[texel];
                mg += green[texel];
                mb += blue[texel];
                count++;
            }
        }
        mr /= count;
        mg /= count;
        mb /= count;
        // The six distinct entries of the symmetric 3x3 covariance, kept as unnormalised sums.
        double rr = 0, rg = 0, rb = 0, gg = 0, gb = 0, bb = 0;
        for (int texel = 0; texel < 16; texel++) {
            if (solid[texel]) {
                double dr = red[texel] - mr;
                double dg = green[texel] - mg;
                double db = blue[texel] - mb;
                rr += dr * dr;
                rg += dr * dg;
                rb += dr * db;
                gg += dg * dg;
                gb += dg * db;
                bb += db * db;
            }
        }
        // Repeated multiplication by the covariance turns the start vector toward the axis along
        // which the colours spread most, and dividing by the largest component keeps the values
        // bounded. The loop runs a fixed six steps rather than testing for convergence.
        // The start is the covariance row with the largest diagonal, which the covariance cannot
        // send to zero unless every entry is zero.
        double vr, vg, vb;
        if (rr >= gg && rr >= bb) {
            vr = rr; vg = rg; vb = rb;
        } else if (gg >= bb) {
            vr = rg; vg = gg; vb = gb;
        } else {
            vr = rb; vg = gb; vb = bb;
        }
        for (int step = 0; step < 6; step++) {
            double nr = rr * vr + rg * vg + rb * vb;
            double ng = rg * vr + gg * vg + gb * vb;
            double nb = rb * vr + gb * vg + bb * vb;
            double length = Math.max(Math.abs(nr), Math.max(Math.abs(ng), Math.abs(nb)));
            // When the product vanishes, as with identical colours, the loop stops and keeps the
            // last direction.
            if (length < 1e-9) {
                break;
            }
            vr = nr / length;
            vg = ng / length;
            vb = nb / length;
        }
        int first = -1;
        int last = -1;
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        for (int texel = 0; texel < 16; texel++) {
            if (solid[texel]) {
                // Each texel is projected onto that axis, and the lowest and highest projections
                // become the ends; the strict comparisons keep the first texel met on a tie.
                double lean = red[texel] * vr + green[texel] * vg + blue[texel] * vb;
                if (lean < low) {
                    low = lean;
                    first = texel;
                }
                if (lean > high) {
                    high = lean;
                    last = texel;
                }
            }
        }
        // The highest projection comes first; colourBlock reorders the ends by their 565 value in
        // any case.
        return new int[]{last, first};
    }

    private static int rgb565(int red, int green, int blue) {
        // Drops the low bits: an 8-bit red of 200 becomes 25 in 5 bits.
        return (red >> 3) << 11 | (green >> 2) << 5 | (blue >> 3);
    }

    private static int[] expand(int value) {
        int r = (value >> 11) & 0x1F;
        int g = (value >> 5) & 0x3F;
        int b = value & 0x1F;
        // Copies the top bits into the freed low bits so that full scale maps back to 255: 5-bit
        // 31 gives 248|7 = 255, and 6-bit 63 gives 252|3 = 255.
        return new int[]{(r << 3) | (r >> 2), (g << 2) | (g >> 4), (b << 3) | (b >> 2)};
    }

    /** Whether the file is a cache for this key whose first level has exactly these extents. */
    static boolean matches(Path file, String tint, int width, int height) {
        // Reads only the header, so unlike read it allocates no native memory.
        if (!Files.isRegularFile(file)) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            if (in.readInt() != MAGIC || in.readInt() != VERSION || !in.readUTF().equals(tint)) {
                return false;
            }
            // Skips the count and darken to reach the first level's width and height.
            in.readInt();
            in.readFloat();
            return in.readInt() == width && in.readInt() == height;
        } catch (IOException | RuntimeException unreadable) {
            return false;
        }
    }

    /** The cached levels, or {@code null} when the file is missing, unreadable or does not match. */
    static ParallaxLevels read(Path file, String tint, int width, int height) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            if (in.readInt() != MAGIC || in.readInt() != VERSION || !in.readUTF().equals(tint)) {
                return null;
            }
            // The count comes from the file; with a count of 0, widths[0] below throws, and a
            // negative count fails the array creation, both ending in the outer catch as
            // unreadable.
            int count = in.readInt();
            float darken = in.readFloat();
            int[] widths = new int[count];
            int[] heights = new int[count];
            ByteBuffer[] panels = new ByteBuffer[count];
            // Each level's bytes are copied into native memory; if a later level fails, the
            // buffers already made are freed here before rethrowing, so a cut-off file leaves no
            // allocation behind.
            try {
                for (int level = 0; level < count; level++) {
                    widths[level] = in.readInt();
                    heights[level] = in.readInt();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    panels[level] = MemoryUtil.memAlloc(bytes.length).put(bytes).flip();
                }
            } catch (IOException | RuntimeException cut) {
                for (ByteBuffer panel : panels) {
                    if (panel != null) {
                        MemoryUtil.memFree(panel);
                    }
                }
                throw cut;
            }
            // Checked only after every level is read; on a mismatch every buffer is released
            // before returning null.
            if (widths[0] != width || heights[0] != height) {
                for (ByteBuffer panel : panels) {
                    MemoryUtil.memFree(panel);
                }
                return null;
            }
            // From here the buffers belong to the returned ParallaxLevels.
            return ParallaxLevels.compressed(widths, heights, panels, darken);
        } catch (IOException | RuntimeException unreadable) {
            // Failures are logged and reported as null, the same result callers get for a missing
            // file.
            LOGGER.warn("Could not read the compressed quest parallax {}: {}", file.getFileName(), unreadable.toString());
            return null;
        }
    }

    /**
     * Writes the layout that read and matches expect; failures are logged, never thrown.
     */
    static void write(Path file, String tint, ParallaxLevels levels) {
        // Data goes to a sibling .part file and is moved into place only after the stream closes,
        // so this method never leaves a half-written file under the cache's own name.
        Path temp = file.resolveSibling(file.getFileName() + ".part");
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
                out.writeInt(MAGIC);
                out.writeInt(VERSION);
                out.writeUTF(tint);
                out.writeInt(levels.count());
                out.writeFloat(levels.darken());
                for (int level = 0; level < levels.count(); level++) {
                    // duplicate gives an independent position and limit, so copying the bytes out
                    // leaves the level buffer's own position untouched.
                    ByteBuffer chunk = levels.data(level).duplicate();
                    byte[] bytes = new byte[chunk.remaining()];
                    chunk.get(bytes);
                    out.writeInt(levels.width(level));
                    out.writeInt(levels.height(level));
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
            }
            // REPLACE_EXISTING overwrites an older cache under the same name.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException unwritten) {
            LOGGER.warn("Could not cache the compressed quest parallax {}: {}", file.getFileName(), unwritten.toString());
        }
    }
}
