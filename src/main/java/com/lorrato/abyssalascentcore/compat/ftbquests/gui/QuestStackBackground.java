/*
 * Turns the quest book's layered background into one texture and draws the visible part of it.
 * plan() gathers the block kinds (from kinds()), the layer rows, skies, holes and the config into
 * a Plan with a short key. prepare() starts a background build for a key that is not already
 * shown, building or uploading. Each drawPicture() call first runs take(), which collects the
 * finished Built, uploads it one piece per call through QuestStackStrip, and only at the end
 * registers it and sets shownKey. Until shownKey matches the plan, drawPicture() returns false and
 * the caller draws through drawBlocks() instead.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookProfiler;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * The quest book's background, drawn as a single picture rather than block by block.
 *
 * <p>The picture is built on a background thread, uploaded to a texture piece by piece, and then
 * the part of it that lies behind the panel is drawn in one quad.</p>
 *
 * <p>It also knows where each block sits, so the pictures of the blocks themselves
 * ({@link QuestStackBlocks}) line up over the same position.</p>
 */
public final class QuestStackBackground {

    /**
     * Used here only to warn when a background build fails.
     */
    static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Every finished picture is registered under this one id, so a new picture replaces the
     * previous one rather than adding a texture.
     */
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("abyssalascentcore", "quest_stack_background");

    /** The margin, in quests, kept around the whole stack. */
    private static final double MARGIN = 16.0;

    /**
     * Part of every plan's key, so a change to how the picture is put together gives a new key.
     */
    private static final int VERSION = 6;

    static final int PER = 4;

    // ---------------------------------------------------------------------------------------
    //  Being shown
    // ---------------------------------------------------------------------------------------

    /** The key of the picture now in the texture. On the main thread only. */
    private static String shownKey;
    /** The texture's size in pixels. */
    private static int imageWidth;
    /**
     * With imageWidth, turns pixel positions in the texture into the 0..1 coordinates that
     * drawPicture sends to drawPart.
     */
    private static int imageHeight;
    /** The texture's base size per block, to which {@link #levelFor} measures its levels. */
    private static int shownBase;

    /** The background thread's work. Null when nothing is in flight. */
    private static CompletableFuture<Built> pending;
    /** Whose key that is, so the same plan reaching here twice does not build twice. */
    private static String pendingKey;

    /**
     * The finished picture being uploaded to the texture piece by piece. Null when there is nothing
     * to upload.
     */
    private static QuestStackStrip uploading;

    // ---------------------------------------------------------------------------------------
    //  What to show, laid out over the board
    // ---------------------------------------------------------------------------------------

    /**
     * Everything the picture needs, worked out from the quest layers and the board's size.
     *
     * @param key a fingerprint of it all, so the picture is rebuilt exactly when it has to change
     */
    public record Plan(
        /** Four per layer, in the order {@link #kinds(List, List)} gives them. */
        List<Kind> kinds,
        /** The quest-row where each layer ends, in order. */
        double[] meetings,
        double[] voids,
        /** The quest-row of the roof, NaN if there is none. */
        double roof,
        /** One per layer. */
        List<Sky> skies,
        /** One per layer, the part of its cross-section that is air, or null. */
        double[][] hollow,
        /** What the stack covers, in quests, margin and all. */
        double minX, double minY, double maxX, double maxY,
        /** Blocks per quest. */
        double blocksPerQuest,
        int leastDepth, int mostDepth,
        /** How bright the background is shown. */
        float brightness,
        String key) {

        /** The first block column, as the block x-index the stack starts at. */
        int firstColumn() { return (int) Math.floor(this.minX * this.blocksPerQuest); }
        /**
         * Like firstColumn: with minY -16.3 and 2 blocks per quest, floor(-32.6) gives row -33, so
         * a partly covered block at the edge is included.
         */
        int firstRow() { return (int) Math.floor(this.minY * this.blocksPerQuest); }
        /**
         * Ceil of the far edge minus floor of the near edge, so blocks cut at either end still
         * count; minX 0.2 and maxX 3.1 at 1 block per quest give 4 - 0 = 4 columns.
         */
        int columns() { return (int) Math.ceil(this.maxX * this.blocksPerQuest) - this.firstColumn(); }
        int rows() { return (int) Math.ceil(this.maxY * this.blocksPerQuest) - this.firstRow(); }

        /** Whether a block sits in this layer's hole, as block indices. */
        boolean hollowAt(int layer, int column, int row) {
            // rect holds the column bounds at indices 0 and 1 and the row bounds at 2 and 3, in
            // quests; they are rounded to block indices, low edge inclusive and high edge
            // exclusive.
            double[] rect = this.hollow[layer];
            // A null rect means the layer has no hole. Example: a hole from 1.0 to 2.0 quests at 4
            // blocks per quest covers columns 4 to 7.
            return rect != null
                && column >= Math.round(rect[0] * this.blocksPerQuest)
                && column < Math.round(rect[1] * this.blocksPerQuest)
                && row >= Math.round(rect[2] * this.blocksPerQuest)
                && row < Math.round(rect[3] * this.blocksPerQuest);
        }

        /** Where the roof lies, as a block row, or {@code -1073741824} if there is none. */
        int roofRow() {
            // The roof is rounded to the nearest block row; callers compare against the returned
            // marker to tell that there is no roof.
            return Double.isNaN(this.roof) ? -1073741824 : (int) Math.round(this.roof * this.blocksPerQuest);
        }

        /** Where a layer's sky meets its rim, as a block row, or {@code -1073741824} if it has none. */
        int skyRow(int layer) {
            // skies holds one entry per layer, so the layer index must be in range.
            Sky sky = this.skies.get(layer);
            return sky.exists() ? (int) Math.round(sky.line() * this.blocksPerQuest) : -1073741824;
        }

        /** The colour of what lies above the top layer. */
        int topColour() {
            // The sky's first colour fills the area above only when the top layer has a sky and
            // there is no roof; otherwise the first kind, the top layer's own block, gives the
            // colour.
            if (this.skies.get(0).exists() && Double.isNaN(this.roof)) return this.skies.get(0).colours()[0];
            return this.kinds.get(0).colour();
        }

        /** Each layer's meeting, as a block row. */
        int[] meetingRows() {
            int[] rows = new int[this.meetings.length];
            // Rounding, not flooring, puts a meeting at 2.6 quests with 2 blocks per quest on row
            // 5.
            for (int i = 0; i < this.meetings.length; i++) rows[i] = (int) Math.round(this.meetings[i] * this.blocksPerQuest);
            return rows;
        }

        /** Each void, as a block row. */
        int[] voidRows() {
            int[] rows = new int[this.voids.length];
            // Rounded to whole block rows in the same way as meetingRows().
            for (int i = 0; i < this.voids.length; i++) rows[i] = (int) Math.round(this.voids[i] * this.blocksPerQuest);
            return rows;
        }
    }

    /** How one kind of block is shown: its texture, sprite, tint and fallback colour. */
    public record Kind(
        ResourceLocation texture,
        TextureAtlasSprite sprite,
        /** The tint to multiply the texture by, as {@code 0xRRGGBB}, or {@code -1} for none. */
        int tint,
        /** The layer's colour, as {@code 0xRRGGBB}. */
        int colour,
        boolean seeThrough) {
    }

    /** Where a layer's sky meets its rim, and the palette it fades through above that line. */
    public record Sky(double top, double line, int[] colours) {

        /**
         * A NaN line and an empty palette, so exists() is false; plans use this for a layer that
         * has no sky.
         */
        public static final Sky NONE = new Sky(Double.NaN, Double.NaN, new int[0]);

        boolean exists() {
            // A sky needs both a line and at least one colour to count.
            return !Double.isNaN(this.line) && this.colours.length > 0;
        }

        /** The colour this sky holds at a quest-row, interpolated between its top and its line. */
        int colourAt(double y) {
            // One colour, or a line not below the top, gives a flat sky in the first colour; the
            // second test also keeps the division below from using a zero or negative span.
            if (this.colours.length == 1 || this.line <= this.top) return this.colours[0];

            // t is the fraction of the way from top to line, clamped to 0..1, so rows above the
            // top take the first colour and rows below the line take the last.
            double t = Math.max(0.0, Math.min(1.0, (y - this.top) / (this.line - this.top)));
            // Scaled so each whole step of t moves one colour along the palette.
            t *= this.colours.length - 1;

            int i = Math.min(this.colours.length - 2, (int) Math.floor(t));

            return lerp(this.colours[i], this.colours[i + 1], t - i);
        }
    }

    private QuestStackBackground() {}

    /** The colour {@code t} of the way from one colour to another, channel by channel. */
    private static int lerp(int a, int b, double t) {
        // Red, green and blue are blended separately and rounded; the alpha byte of the inputs is
        // dropped. Half way from 0x000000 to 0xFF0000 gives red round(127.5) = 128, that is
        // 0x800000.
        int r = (int) Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int blue = (int) Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        // The result has no alpha, which is why drawPicture ORs in 0xFF000000 before filling with
        // it.
        return (r << 16) | (g << 8) | blue;
    }

    // ---------------------------------------------------------------------------------------
    //  Reading a block
    // ---------------------------------------------------------------------------------------

    /**
     * Works out how to show a block; an unknown block or air gets a see-through kind with no texture.
     * Main thread only.
     */
    public static Kind kind(ResourceLocation blockId, int colour) {
        // A block id that is not registered comes back null and gets the same see-through kind as
        // air, with no texture, no sprite and tint -1.
        Block block = ForgeRegistries.BLOCKS.getValue(blockId);
        if (block == null || block == Blocks.f_50016_) return new Kind(null, null, -1, colour, true);

        BlockState state = block.m_49966_();
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91289_().m_110907_()
            .m_110882_(state);

        // The block's colour with no level or position; blocks that need one may throw, and keep no tint.
        int tint = -1;

        try {
            tint = Minecraft.m_91087_().m_91298_().m_92577_(state, null, null, 0);
        } catch (RuntimeException ignored) {
        }

        // The texture file behind the sprite: its name under textures/, with .png on the end.
        ResourceLocation name = sprite.m_245424_().m_246162_();

        // Example: a sprite named ns:block/stone gives the file ns:textures/block/stone.png.
        ResourceLocation texture = new ResourceLocation(name.m_135827_(), "textures/" + name.m_135815_() + ".png");

        // A block that does not occlude counts as see-through.
        return new Kind(texture, sprite, tint, colour, !state.m_60815_());
    }

    /**
     * A sprite from the block atlas, shown like a block texture. Main thread only.
     */
    public static Kind sprite(ResourceLocation name, int colour) {
        // The sprite is looked up by name in the block atlas rather than through a block state, so
        // it can be any texture in that atlas.
        TextureAtlasSprite sprite = Minecraft.m_91087_()
            .m_91258_(InventoryMenu.f_39692_).apply(name);

        // Same path rule as kind(), so name must be the sprite's own name in the atlas, such as
        // ns:block/stone.
        ResourceLocation texture = new ResourceLocation(name.m_135827_(), "textures/" + name.m_135815_() + ".png");

        // Unlike kind(), the tint is always -1 and seeThrough always false, so a surface sprite is
        // drawn untinted and opaque.
        return new Kind(texture, sprite, -1, colour, false);
    }

    // ---------------------------------------------------------------------------------------
    //  Texture bytes
    // ---------------------------------------------------------------------------------------

    /**
     * Reads a texture's image from the loaded resources, or null if it is missing or unreadable.
     */
    public static NativeImage texture(ResourceLocation location) {
        // A see-through Kind from kind() has a null texture, and comes out here as no image.
        if (location == null) return null;
        try {
            // An absent resource gives an empty Optional, turned into null rather than thrown.
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(location);
            if (resource.isEmpty()) return null;
            try (InputStream in = resource.get().m_215507_()) {
                // Decoded as RGBA whatever the file's own format; the stream closes when the try
                // ends. A NativeImage holds native memory, so whoever receives it must close it.
                return NativeImage.m_85048_(NativeImage.Format.RGBA, in);
            }
        } catch (IOException | RuntimeException e) {
            // I/O failures and runtime errors, such as a file that is not a valid PNG, both come
            // out as null.
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    //  Making the picture
    // ---------------------------------------------------------------------------------------

    /**
     * Puts a plan together, widening the covered area by the margin and keying it on everything
     * that goes into the picture.
     */
    public static Plan plan(
        List<Kind> kinds,
        double[] meetings,
        double[] voids,
        double roof,
        List<Sky> skies,
        double[][] hollow,
        double minX, double minY, double maxX, double maxY) {
        // The config is read once here and written into the key, so changing any of these settings
        // changes the key and causes a rebuild.
        double bpq = QuestStackConfig.blocksPerQuest();
        int least = QuestStackConfig.leastDepth();
        int most = QuestStackConfig.mostDepth();
        float brightness = QuestStackConfig.brightness();

        // The margin is added before keying, so the key and the picture both use the widened area;
        // a stack from 0 to 40 quests becomes -16 to 56.
        minX -= MARGIN;
        minY -= MARGIN;
        maxX += MARGIN;
        maxY += MARGIN;

        // Parts are separated by ';' and tagged ("void", "roof", "sky", "hollow") so values from
        // neighbouring sections do not run together into the same text.
        StringBuilder key = new StringBuilder("v").append(VERSION).append(';')
            .append(bpq).append(';')
            .append(least).append(';')
            .append(most).append(';')
            .append(brightness).append(';');
        // Only texture, tint and colour go into the key; the sprite and seeThrough do not.
        for (Kind kind : kinds) {
            key.append(kind.texture()).append(',').append(kind.tint()).append(',').append(kind.colour()).append(';');
        }
        // Rows are kept to thousandths of a quest, so 2.0004 and 2.0 both give 2000 and share a
        // key.
        for (double meeting : meetings) key.append(Math.round(meeting * 1000.0)).append(';');

        key.append("void");
        for (double half : voids) key.append(Math.round(half * 1000.0)).append(',');
        key.append(';');

        // A missing roof is written as "none" because Math.round(NaN) is 0 and would collide with
        // a roof at row 0.
        key.append("roof").append(Double.isNaN(roof) ? "none" : Long.toString(Math.round(roof * 1000.0))).append(';');

        for (Sky sky : skies) {
            key.append("sky").append(Math.round(sky.top() * 1000.0)).append(',').append(Math.round(sky.line() * 1000.0));
            for (int colour : sky.colours()) key.append(',').append(colour);
            key.append(';');
        }

        key.append("hollow");
        for (double[] rect : hollow) {
            // "-" keeps a place for a layer with no hole, so later rectangles stay matched to
            // their layers.
            if (rect == null) {
                key.append('-');
            } else {
                for (double edge : rect) key.append(Math.round(edge * 1000.0)).append(',');
            }
        }
        key.append(';');

        key.append(Math.round(minX * 1000.0)).append(',')
            .append(Math.round(minY * 1000.0)).append(',')
            .append(Math.round(maxX * 1000.0)).append(',')
            .append(Math.round(maxY * 1000.0));

        // Kept short: the key's hash and length.
        String hashed = Integer.toHexString(key.toString().hashCode()) + "-" + key.length();

        // List.copyOf rejects null elements, so kinds and skies must hold no nulls (a layer
        // without a sky uses Sky.NONE). hollow.clone copies only the outer array, so the caller
        // must leave the inner rectangles unchanged afterwards.
        return new Plan(
            List.copyOf(kinds), meetings.clone(), voids.clone(), roof, List.copyOf(skies), hollow.clone(),
            minX, minY, maxX, maxY, bpq, least, most, brightness, hashed);
    }

    /**
     * Sets about making the picture for a plan, on the background thread. A plan already shown,
     * building or uploading is left alone.
     */
    public static void prepare(Plan plan) {
        // Checked against all three stages, so calling this every frame with the same plan starts
        // only one build.
        if (plan.key().equals(shownKey)
            || plan.key().equals(pendingKey)
            || (uploading != null && plan.key().equals(uploading.built.key()))) return;

        // A new key replaces any earlier pending future; take only reads the future held here, so
        // the earlier one's image is closed once it finishes.
        if (pending != null) pending.thenAccept(old -> { if (old != null && old.image() != null) old.image().close(); });
        pendingKey = plan.key();
        // readOrBuild runs on the executor that Util returns, off the main thread; only its result
        // is touched back in take.
        pending = CompletableFuture.supplyAsync(
            () -> QuestStackImage.readOrBuild(plan),
            Util.m_183991_());
    }

    /**
     * base is the texture's pixels per block at full size, from which drawPicture sizes the
     * smaller levels.
     */
    record Built(String key, NativeImage image, int base) {}

    /**
     * Picks up a finished picture from the background thread and uploads it to the texture one
     * piece per call; once the last piece is in, the texture is registered and shown.
     */
    private static void take() {
        // Only one upload runs at a time: a finished build is picked up only after the current
        // upload has ended.
        if (uploading == null) {
            // isDone is checked first so the join below never blocks the frame.
            if (pending == null || !pending.isDone()) return;

            Built built;
            try {
                // join throws CompletionException or CancellationException, both
                // RuntimeExceptions, so a failed or cancelled build lands in the catch.
                built = pending.join();
            } catch (RuntimeException e) {
                LOGGER.warn("Could not make the quest book's background: {}", e.toString());
                pending = null;
                pendingKey = null;
                return;
            }

            pending = null;
            pendingKey = null;
            // With no image nothing changes on screen, and because pendingKey is cleared, a later
            // prepare with the same plan builds again.
            if (built == null || built.image() == null) return;

            uploading = new QuestStackStrip(built);
        }

        // Upload the next piece, timing it.
        long started = QuestBookProfiler.start();
        // next() returns true once the last piece is in; until then each call does one piece,
        // spreading the cost over several frames.
        boolean done = uploading.next();
        QuestBookProfiler.stop(QuestBookProfiler.Section.BACKGROUND_UPLOAD, started);
        if (!done) return;

        Built built = uploading.built;

        // The size and base are set only once the upload ends, so the earlier picture keeps its
        // own values while the new one is still loading.
        imageWidth = uploading.width;
        imageHeight = uploading.height;
        shownBase = built.base();
        // Registers the strip itself as the texture under TEXTURE, replacing the previous picture.
        Minecraft.m_91087_().m_91097_().m_118495_(TEXTURE, uploading);
        // shownKey is set last, so drawPicture's key check passes only once size, base and texture
        // are all in place.
        shownKey = built.key();

        uploading = null;
    }

    // ---------------------------------------------------------------------------------------
    //  Drawing the picture
    // ---------------------------------------------------------------------------------------

    /**
     * Draws the part of the picture that lies behind what the reader can see.
     *
     * @return true if the background was drawn, false if it was not ready yet and the block-by-block
     *     picture should be shown instead
     */
    public static boolean drawPicture(
        GuiGraphics graphics,
        Plan plan,
        int panelX, int panelY, int panelW, int panelH,
        double scrollX, double scrollY,
        double questMinX, double questMinY,
        double unit,
        Runnable under) {
        // Runs the upload along every frame the picture is asked for; nothing else here moves a
        // finished build forward.
        take();

        // Also false while a new plan's picture is building or uploading, even if an older one is
        // still registered.
        if (!plan.key().equals(shownKey)) return false;

        double bpq = plan.blocksPerQuest();

        // The size of one block on screen, in real pixels.
        double onScreen = unit / bpq * Minecraft.m_91087_().m_91268_().m_85449_();

        // Example: base 16 and blocks 6 pixels wide on screen choose level 1, 8 pixels per block.
        int level = levelFor(onScreen);
        // The pixels per block at that level: base 16 gives 16, 8 or 4 for levels 0, 1 and 2; the
        // max keeps it at least 1.
        int size = Math.max(1, shownBase >> level);
        int width = plan.columns() * shownBase;
        int height = plan.rows() * shownBase;

        // Where the chosen level sits in the texture: level 0 at the top, the smaller ones below it.
        int levelX = level == 2 ? width / 2 : 0;
        // Levels 1 and 2 both start just below level 0. With 10 columns and base 16, level 0 is
        // 160 wide at x 0, level 1 is 80 wide at x 0, and level 2 is 40 wide at x 80.
        int levelY = level == 0 ? 0 : height;
        int levelW = plan.columns() * size;
        int levelH = plan.rows() * size;

        // Which part of the board lies behind the panel, in quests, cut down to the picture.
        double qx0 = questMinX + scrollX / unit;
        // Scroll is in screen units, so dividing by unit (screen units per quest) gives quests.
        double qy0 = questMinY + scrollY / unit;
        double qx1 = qx0 + panelW / unit;
        double qy1 = qy0 + panelH / unit;

        // The picture's edges are snapped to whole blocks, so they can lie slightly outside the
        // plan's min and max.
        double pictureX0 = plan.firstColumn() / bpq;
        double pictureY0 = plan.firstRow() / bpq;
        double pictureX1 = pictureX0 + plan.columns() / bpq;
        double pictureY1 = pictureY0 + plan.rows() / bpq;

        // The part to draw is where the visible area and the picture overlap.
        double cx0 = Math.max(qx0, pictureX0);
        double cy0 = Math.max(qy0, pictureY0);
        double cx1 = Math.min(qx1, pictureX1);
        double cy1 = Math.min(qy1, pictureY1);

        // The top colour over the whole panel, for whatever the picture leaves uncovered.
        graphics.m_280509_(
            panelX, panelY, panelX + panelW, panelY + panelH,
            0xFF000000 | plan.topColour());

        // The skies, then whatever the caller draws underneath, then the picture over them.
        QuestStackSkies.drawSkiesBehind(graphics, plan, panelX, panelY, qx0, qy0, unit);
        under.run();

        // When the picture lies wholly outside the panel, the fill and skies are already drawn, so
        // this still counts as drawn.
        if (cx1 <= cx0 || cy1 <= cy0) return true;

        // From quests back to screen units, relative to the panel's corner.
        float sx0 = (float) (panelX + (cx0 - qx0) * unit);
        float sy0 = (float) (panelY + (cy0 - qy0) * unit);
        float sx1 = (float) (panelX + (cx1 - qx0) * unit);
        float sy1 = (float) (panelY + (cy1 - qy0) * unit);

        // The same part in the chosen level's texture coordinates, kept inside that level.
        float u0 = (float) ((levelX + (cx0 - pictureX0) * bpq * size) / imageWidth);
        float u1 = (float) ((levelX + (cx1 - pictureX0) * bpq * size) / imageWidth);
        float v0 = (float) ((levelY + (cy0 - pictureY0) * bpq * size) / imageHeight);
        float v1 = (float) ((levelY + (cy1 - pictureY0) * bpq * size) / imageHeight);

        // Rounding could carry a coordinate past the level's right or bottom edge into the next
        // level's pixels, so it is clamped to that edge.
        u1 = Math.min(u1, (float) (levelX + levelW) / imageWidth);
        v1 = Math.min(v1, (float) (levelY + levelH) / imageHeight);

        drawPart(graphics, sx0, sy0, sx1, sy1, u0, v0, u1, v1);
        return true;
    }

    /** The coarsest level that still gives at least one texture pixel to a screen pixel. */
    private static int levelFor(double onScreen) {
        // Tries the coarsest level first. With base 16: 3 pixels on screen gives level 2 (4 ≥ 3),
        // 6 gives level 1 (8 ≥ 6), and anything above 16 falls through to level 0.
        for (int l = 2; l >= 0; l--)
            if (shownBase >> l >= onScreen || l == 0) return l;
        return 0;
    }

    /**
     * Draws a piece of the picture as one textured quad.
     */
    private static void drawPart(
        GuiGraphics graphics,
        float sx0, float sy0, float sx1, float sy1,
        float u0, float v0, float u1, float v1) {
        // The current pose matrix applies the GUI's transforms to the quad, as for other drawing
        // through graphics.
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();

        // The picture's texture is bound to unit 0 for the shader chosen on the next line.
        RenderSystem.setShaderTexture(0, TEXTURE);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Each vertex carries only a position and a texture coordinate, matching the calls below.
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS,
            DefaultVertexFormat.f_85817_);

        // Corners go top-left, bottom-left, bottom-right, top-right, with u0/v0 at the top-left.
        buffer.m_252986_(pose, sx0, sy0, 0.0F).m_7421_(u0, v0).m_5752_();
        buffer.m_252986_(pose, sx0, sy1, 0.0F).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(pose, sx1, sy1, 0.0F).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(pose, sx1, sy0, 0.0F).m_7421_(u1, v0).m_5752_();
        // The quad is drawn at once rather than batched with the rest of the GUI.
        BufferUploader.m_231202_(buffer.m_231175_());
        // Blending is turned back off so later drawing does not inherit it.
        RenderSystem.disableBlend();
    }

    // ---------------------------------------------------------------------------------------
    //  Laying the blocks out
    // ---------------------------------------------------------------------------------------

    /**
     * Four kinds per layer: its block, its two seals, and its surface (its block again if it has
     * none).
     */
    public static List<Kind> kinds(
        List<QuestStackConfig.Layer> layers, List<ResourceLocation[]> seals) {
        // The order per layer is block, first seal, second seal, surface; the plan's kinds list is
        // read in that order.
        List<Kind> kinds = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            QuestStackConfig.Layer layer = layers.get(i);
            Kind own = kind(layer.block(), layer.colour());
            kinds.add(own);
            // seals must hold an entry for every layer, each with at least two ids.
            kinds.add(kind(seals.get(i)[0], layer.colour()));
            kinds.add(kind(seals.get(i)[1], layer.colour()));
            // With no surface, the same Kind object is added again, so the key repeats the block's
            // texture for that place.
            kinds.add(layer.surface() == null ? own : sprite(layer.surface(), layer.colour()));
        }
        return kinds;
    }

    /**
     * Draws the stack block by block, through {@link QuestStackBlocks}.
     */
    public static void drawBlocks(
        GuiGraphics graphics,
        Plan plan,
        int panelX, int panelY, int panelW, int panelH,
        double scrollX, double scrollY,
        double questMinX, double questMinY,
        double unit,
        Runnable under) {
        // The arguments pass through unchanged, so the block-by-block picture lines up with
        // drawPicture's.
        QuestStackBlocks.draw(graphics, plan, panelX, panelY, panelW, panelH, scrollX, scrollY, questMinX, questMinY, unit, under);
    }
}
