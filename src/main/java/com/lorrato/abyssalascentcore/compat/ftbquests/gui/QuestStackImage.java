/*
 * Supplies the quest book's background image: readOrBuild reuses the cached PNG only when the key
 * file beside it carries the same plan key, and otherwise builds a new image, saves it and records
 * the key. Building first picks the largest square size that keeps the image within the pixel and
 * memory limits. It then asks QuestStackGrid for the kind of every grid cell and draws that cell
 * three times, at full, half and quarter size. The per-kind tiles are composited once per level
 * beforehand, so each cell only copies pixels.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The quest book's background image — a single PNG holding every dimension's art.
 *
 * Layout. The top part is the full-size art, {@code columns * base} wide and
 * {@code rows * base} tall. Below it sit two smaller copies side by side: the half-size one on
 * the left and the quarter-size one starting at the middle of the page.
 */
public final class QuestStackImage {

    /**
     * Shares the background's logger, so read and save failures are reported in one place.
     */
    private static final Logger LOGGER = QuestStackBackground.LOGGER;

    /** Where the background is cached, so the next open can reuse it. */
    private static final Path DIRECTORY = FMLPaths.GAMEDIR.get().resolve("cache").resolve("abyssalascentcore");

    /**
     * IMAGE holds the pixels and KEY holds two lines, the plan key and the square size. Both files
     * must exist before a reuse is tried.
     */
    private static final Path IMAGE = DIRECTORY.resolve("quest_stack.png");
    private static final Path KEY = DIRECTORY.resolve("quest_stack.key");

    /** The most a saved background image may take up on disk, in bytes. */
    private static final long MOST_BYTES = 10L * 1024 * 1024;

    /** The sharpest a quest square is drawn, in pixels a side. */
    private static final int LARGEST_BASE = 16;

    /** The coarsest a quest square is drawn, in pixels a side, however far they must be shrunk. */
    private static final int SMALLEST_BASE = 2;

    /** The widest a side of the image may be, in pixels. */
    private static final int MOST_PIXELS = 16384;

    private QuestStackImage() {
    }

    /**
     * This book's background image — read back when the one on disk was saved under the same
     * plan key, built fresh and saved when it was not.
     */
    static QuestStackBackground.Built readOrBuild(QuestStackBackground.Plan plan) {
        try {
            if (Files.exists(IMAGE) && Files.exists(KEY)) {
                // Trimming first drops a trailing newline, so a well-formed key file always splits
                // into exactly two parts.
                String[] saved = Files.readString(KEY, StandardCharsets.UTF_8).trim().split("\n");
                if (saved.length == 2 && saved[0].equals(plan.key())) {
                    try (InputStream in = Files.newInputStream(IMAGE)) {
                        // The square size comes from the key file, not LARGEST_BASE, because the
                        // saved image may have been shrunk when it was made.
                        return new QuestStackBackground.Built(
                                plan.key(), NativeImage.m_85058_(in), Integer.parseInt(saved[1].trim()));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // Any read or parse failure, such as a non-numeric second line throwing
            // NumberFormatException, falls through to a fresh build.
            LOGGER.warn("Could not read the quest book's background from {}: {}", IMAGE, e.toString());
        }

        // Halve the quest square's size until the image's sides and its area fit the limits.
        int base = LARGEST_BASE;
        // Held as long so that columns times base times the area factors below cannot overflow
        // int.
        long columns = plan.columns();
        long rows = plan.rows();
        // The loop never goes below SMALLEST_BASE, even if the limits are still exceeded there.
        while (base > SMALLEST_BASE) {
            long wide = columns * base;
            // The height is one and a half times the top because the half-size copy sits below it.
            // Example: 1000 columns, 600 rows, base 16 gives 16000 by 14400 at 921,600,000 bytes,
            // over 1L << 28 (268,435,456). Base 8 gives 8000 by 7200 at 230,400,000 bytes, so the
            // loop stops at 8.
            long tall = rows * base * 3 / 2;
            // The area in bytes, four to a pixel.
            long total = wide * tall * 4;
            if (wide > MOST_PIXELS || tall > MOST_PIXELS || total > 1L << 28) {
                base /= 2;
            } else {
                break;
            }
        }
        // A saved image over the disk limit is built again at half the square size.
        while (true) {
            NativeImage image = build(plan, base);
            try {
                Files.createDirectories(DIRECTORY);
                image.m_85066_(IMAGE);
                // At SMALLEST_BASE an oversized file is kept anyway, so this loop always ends.
                if (Files.size(IMAGE) > MOST_BYTES && base > SMALLEST_BASE) {
                    // Closed before the next, smaller image is built, because only the last one is
                    // returned.
                    image.close();
                    base /= 2;
                } else {
                    // The key is written only after the image, so the key names only a plan whose
                    // image was saved.
                    Files.writeString(KEY, plan.key() + "\n" + base, StandardCharsets.UTF_8);
                    return new QuestStackBackground.Built(plan.key(), image, base);
                }
            } catch (IOException e) {
                // Can't keep it; the image in memory still serves this session.
                LOGGER.warn("Could not save the quest book's background to {}: {}", IMAGE, e.toString());
                // A failed save still returns the image along with the square size it was drawn
                // at.
                return new QuestStackBackground.Built(plan.key(), image, base);
            }
        }
    }

    /** Draws the whole background image at all three sizes. */
    private static NativeImage build(QuestStackBackground.Plan plan, int base) {
        int columns = plan.columns();
        int rows = plan.rows();
        int width = columns * base;
        int topHalf = rows * base;
        // Example: 40 columns, 30 rows, base 16 gives a width of 640 and a height of 480 + 240 + 1
        // = 721. The half-size copy fills 320 by 240 at y 480, and the quarter-size copy fills 160
        // by 120 at x 320.
        NativeImage image = new NativeImage(width, topHalf + topHalf / 2 + 1, false);
        // Every pixel starts as opaque black 0xFF000000, which is what kind -2 squares leave
        // showing.
        image.m_84997_(0, 0, image.m_84982_(), image.m_85084_(), 0xFF000000);

        // Each kind's tile at every level, each level half the size of the one before.
        int[][][] tiles = new int[3][][];
        for (int level = 0; level < 3; level++) {
            // Flooring at 1 keeps levels drawable at base 2, where both smaller levels use 1-pixel
            // squares.
            tiles[level] = tiles(plan, Math.max(1, base >> level));
        }

        int[] meetingRows = plan.meetingRows();
        int[] voidRows = plan.voidRows();

        // Two depths for each meeting row, worked out once per column.
        int[] depths = new int[meetingRows.length * 2];
        // The number of depth values from leastDepth to mostDepth, inclusive.
        int spread = plan.mostDepth() - plan.leastDepth() + 1;

        for (int c = 0; c < columns; c++) {
            int column = plan.firstColumn() + c;
            for (int i = 0; i < meetingRows.length; i++) {
                // Variants 0 and 1 give each meeting row two depths per column, both offset from
                // leastDepth.
                depths[i * 2] = plan.leastDepth() + QuestStackGrid.depth(i, column, 0, spread);
                depths[i * 2 + 1] = plan.leastDepth() + QuestStackGrid.depth(i, column, 1, spread);
            }
            // The roof edge uses row index -1 with variant 1, measured from roofRow.
            int roofEdge = plan.roofRow() + plan.leastDepth() + QuestStackGrid.depth(-1, column, 1, spread);
            int[] skyEdges = QuestStackGrid.skyEdges(plan, column, spread);
            // Kinds come in groups of four per layer, and kind indices from layers * 4 upward are
            // skies.
            int layers = plan.kinds().size() / 4;
            for (int r = 0; r < rows; r++) {
                int row = plan.firstRow() + r;
                int kind =
                        QuestStackGrid.kindAt(meetingRows, voidRows, depths, roofEdge, skyEdges, plan, layers, column, row);
                // Level 0 runs along the top at full size; levels 1 and 2 sit below it, side by side.
                for (int level = 0; level < 3; level++) {
                    int size = Math.max(1, base >> level);
                    int x0 = (level == 2 ? width / 2 : 0) + c * size;
                    int y0 = (level == 0 ? 0 : topHalf) + r * size;
                    drawSquare(image, plan, tiles, level, kind, layers, row, x0, y0, size);
                }
            }
        }

        return image;
    }

    /**
     * Draws one quest square: nothing for -2 (the black fill stays), clear for -1, a sky
     * gradient for the kinds past the layers' own, otherwise the kind's tile.
     */
    private static void drawSquare(NativeImage image, QuestStackBackground.Plan plan, int[][][] tiles, int level,
                                   int kind, int layers, int row, int x0, int y0, int size) {
        if (kind == -2) {
            return;
        }
        // Kind -1 writes 0, a fully transparent pixel.
        if (kind == -1) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    image.m_84988_(x0 + x, y0 + y, 0);
                }
            }
        } else if (kind >= layers * 4) {
            // A sky is a vertical gradient, its RGB colour taken per pixel row and packed as ABGR.
            QuestStackBackground.Sky sky = plan.skies().get(kind - layers * 4);
            for (int y = 0; y < size; y++) {
                // Samples at the centre of each pixel row. Example: row 3, size 4, y 0 passes (3 +
                // 0.125) / blocksPerQuest.
                int colour = sky.colourAt(
                        (row + (y + 0.5) / size) / plan.blocksPerQuest());
                // Swaps red and blue from 0xRRGGBB. Example: 0x336699 becomes 0xFF996633.
                int abgr = 0xFF000000 | ((colour & 0xFF) << 16) | (colour & 0xFF00) | (colour >> 16 & 0xFF);
                for (int x = 0; x < size; x++) {
                    image.m_84988_(x0 + x, y0 + y, abgr);
                }
            }
        } else {
            // Tiles are row-major, y * size + x, matching the size used for this level.
            int[] tile = tiles[level][kind];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    image.m_84988_(x0 + x, y0 + y, tile[y * size + x]);
                }
            }
        }
    }

    /** Per-kind tile pixel arrays (ABGR ints) at {@code size}×{@code size}. */
    private static int[][] tiles(QuestStackBackground.Plan plan, int size) {
        int[][] tiles = new int[plan.kinds().size()][];
        for (int k = 0; k < tiles.length; k++) {
            QuestStackBackground.Kind kind = plan.kinds().get(k);
            int[] tile = new int[size * size];
            // The kind's colour is read as 0xRRGGBB and is the backdrop shown wherever the texture
            // is transparent.
            int bgR = kind.colour() >> 16 & 0xFF;
            int bgG = kind.colour() >> 8 & 0xFF;
            int bgB = kind.colour() & 0xFF;

            // Composite the tinted, dimmed texture over the kind's flat colour by the texture's alpha.
            NativeImage texture = QuestStackBackground.texture(kind.texture());
            // A tint of -1 means no tint, a factor of 1 on every channel.
            float tr = kind.tint() == -1 ? 1f : ((kind.tint() >> 16) & 0xFF) / 255f;
            float tg = kind.tint() == -1 ? 1f : ((kind.tint() >> 8) & 0xFF) / 255f;
            float tb = kind.tint() == -1 ? 1f : (kind.tint() & 0xFF) / 255f;
            float dim = plan.brightness();

            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int red = bgR, green = bgG, blue = bgB;
                    // Without a texture the tile is the flat colour alone.
                    if (texture != null) {
                        int frame = texture.m_84982_();
                        // Both coordinates are scaled by the same frame value, and y is clamped to
                        // m_85084_() - 1. Example: size 8, frame 16 maps x 3 to texel 6.
                        int pixel = texture.m_84985_(x * frame / size, Math.min(texture.m_85084_() - 1, y * frame / size));
                        int a = (pixel >>> 24) & 0xFF;

                        // The texel is read with red in the low byte, then scaled by the tint and
                        // the brightness.
                        int pr = Math.round((pixel & 0xFF) * tr * dim);
                        int pg = Math.round(((pixel >> 8) & 0xFF) * tg * dim);
                        int pb = Math.round(((pixel >> 16) & 0xFF) * tb * dim);
                        // Alpha blend: 255 gives the texture, 0 the backdrop. Example: pr 200, bgR
                        // 100, a 128 gives (25600 + 12700) / 255 = 150.
                        red = (pr * a + bgR * (255 - a)) / 255;
                        green = (pg * a + bgG * (255 - a)) / 255;
                        blue = (pb * a + bgB * (255 - a)) / 255;
                    }
                    // Packed as opaque ABGR, the same order drawSquare writes.
                    tile[y * size + x] = 0xFF000000 | (blue << 16) | (green << 8) | red;
                }
            }

            if (texture != null) {
                // The texture is closed here once its texels are sampled.
                texture.close();
            }
            tiles[k] = tile;
        }
        return tiles;
    }
}
