/*
 * Draws the quest book's placed parallax sets inside the panel and manages the per-layer textures
 * behind them. place stores the placements. Each frame, draw finds the set nearest the view's
 * vertical centre; on-screen sets are drawn layer by layer, and off-screen sets keep baking if
 * they are next to the current one and are unloaded otherwise. A layer's texture moves through
 * three stages keyed by a BakeKey: a job prepared here or taken ready-made from ParallaxReady,
 * levels loaded by a future held in PENDING, then an upload into BAKED, with at most one prepare
 * and one upload per frame. invalidate bumps a counter that is part of every key, so layers rebake
 * lazily. The limit methods keep scrolling within the placements.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookProfiler;
import com.lorrato.abyssalascentcore.client.helper.ActiveSprites;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.slf4j.Logger;

// Draws the quest book's parallax backdrops and keeps the baked textures of their layers.
public final class ParallaxView {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Extra blocks baked on each side of a layer so that it can slide sideways.
    public static final int LEFT = 15;
    public static final int RIGHT = 15;

    /**
     * Replaced wholesale by place with an unmodifiable copy, so later changes to the caller's list
     * have no effect.
     */
    private static List<Placement> placements = List.of();
    // Whether the chapters end in parallax, which bounds scrolling downwards.
    private static boolean endsHere;

    /**
     * Uploaded textures by layer id. An entry whose key is stale stays and keeps drawing until a
     * fresh bake is uploaded over it, or until unload or releaseAll removes it.
     */
    private static final Map<String, ParallaxBaked> BAKED = new HashMap<>();
    /**
     * At most one in-flight bake per layer id; its levels are owned here until upload joins them
     * or a close is chained onto the future.
     */
    private static final Map<String, Pending> PENDING = new HashMap<>();
    // Texture ids per layer spec, cleared on invalidate.
    private static final Map<ParallaxSets.LayerSpec, String> LAYER_IDS = new IdentityHashMap<>();

    /**
     * Set when draw throws; draw then does nothing until retry or invalidate clears it.
     */
    private static boolean failed;
    /**
     * Part of every BakeKey, so bumping it makes every BAKED and PENDING entry stale without
     * touching the entries.
     */
    private static int invalidations;

    // How many bakes may be prepared, and how many uploaded, per frame.
    private static final int PER_FRAME = 1;
    /**
     * Both budgets are reset to PER_FRAME at the start of each draw.
     */
    private static int preparesLeft;
    private static int uploadsLeft;

    private ParallaxView() {
    }

    /**
     * Leaves BAKED and PENDING alone; textures of sets no longer placed are not unloaded by draw.
     */
    public static void place(List<Placement> now, boolean endsInParallax) {
        placements = List.copyOf(now);
        endsHere = endsInParallax;
    }

    public static boolean any() {
        return !placements.isEmpty();
    }

    /**
     * Each texture is released from the texture manager before its baked entry is closed.
     * In-flight futures cannot be stopped here, so their levels are closed whenever those futures
     * complete.
     */
    public static void releaseAll() {
        for (ParallaxBaked baked : BAKED.values()) {
            Minecraft.m_91087_().m_91097_().m_118513_(baked.texture);
            baked.close();
        }
        BAKED.clear();
        for (Pending pending : PENDING.values()) {
            pending.image().thenAccept(ParallaxView::close);
        }
        PENDING.clear();
    }

    /**
     * Frees no textures: the changed counter makes every key mismatch, so each layer rebakes when
     * next asked for and is replaced on upload. LAYER_IDS is cleared so ids are rebuilt from the
     * current specs.
     */
    public static void invalidate() {
        ParallaxReady.forget();
        ParallaxParticles.clear();
        ParallaxAmbient.clear();
        LAYER_IDS.clear();
        invalidations++;
        failed = false;
    }

    public static void retry() {
        failed = false;
    }

    public static boolean covers(String chapter) {
        for (Placement placement : placements) {
            if (placement.chapter().equals(chapter)) {
                return true;
            }
        }
        return false;
    }

    public static void draw(GuiGraphics graphics, int panelX, int panelY, int panelW, int panelH,
                            double scrollX, double scrollY, double questMinX, double questMinY, double unit) {
        // When drawing is off, nothing is profiled and the budgets are not reset.
        if (failed || placements.isEmpty()) {
            return;
        }
        long started = QuestBookProfiler.start();
        preparesLeft = PER_FRAME;
        uploadsLeft = PER_FRAME;
        try {
            // Sets next to the one nearest the view's centre keep baking while off screen.
            double viewY = questMinY + scrollY / unit + panelH / (2.0 * unit);
            int current = currentIndex(viewY);
            for (int i = 0; i < placements.size(); i++) {
                // Neighbours are decided by list index, not by distance.
                boolean inRange = Math.abs(i - current) <= 1;
                drawSet(graphics, placements.get(i), inRange, panelX, panelY, panelW, panelH,
                        scrollX, scrollY, questMinX, questMinY, unit);
            }
        } catch (LinkageError | RuntimeException exception) {
            // A failing backdrop is turned off rather than breaking the book.
            failed = true;
            LOGGER.warn("Could not draw the quest book's parallax; leaving it out: {}",
                    exception.toString());
        } finally {
            QuestBookProfiler.stop(QuestBookProfiler.Section.PARALLAX, started);
        }
    }

    // The placement vertically nearest to viewY.
    private static int currentIndex(double viewY) {
        // Distance is zero inside a placement's y range. Ties keep the earlier index because the
        // comparison is strict. With ranges [0, 10] and [20, 30] and viewY 16, the distances are 6
        // and 4, so index 1 wins.
        int best = 0;
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < placements.size(); i++) {
            Placement set = placements.get(i);
            double away = viewY < set.y0()
                    ? set.y0() - viewY
                    : Math.max(0, viewY - set.y1());
            if (away < nearest) {
                nearest = away;
                best = i;
            }
        }
        return best;
    }

    /**
     * The id keys BAKED and PENDING and also becomes the path of the texture's location in upload.
     */
    private static String layerId(ParallaxSets.SetSpec set, ParallaxSets.LayerSpec layer) {
        String id = LAYER_IDS.get(layer);
        if (id == null) {
            id = set.id().m_135815_().replace('/', '_') + "_" + layer.layer();
            LAYER_IDS.put(layer, id);
        }
        return id;
    }

    /**
     * Drops both the uploaded texture and any in-flight bake of every layer, so the set later
     * bakes from scratch.
     */
    private static void unload(ParallaxSets.SetSpec set) {
        for (ParallaxSets.LayerSpec layer : set.layers()) {
            String id = layerId(set, layer);
            ParallaxBaked baked = BAKED.remove(id);
            if (baked != null) {
                Minecraft.m_91087_().m_91097_().m_118513_(baked.texture);
                baked.close();
            }
            Pending pending = PENDING.remove(id);
            if (pending != null) {
                pending.image().thenAccept(ParallaxView::close);
            }
        }
    }

    private static void drawSet(GuiGraphics graphics, Placement placement, boolean inRange,
                                int panelX, int panelY, int panelW, int panelH,
                                double scrollX, double scrollY, double questMinX, double questMinY, double unit) {
        ParallaxSets.SetSpec set = placement.set();
        // Set sizes are in blocks; dividing by bpq gives quest units. A 48-block set with bpq 16
        // is 3 quest units, or 60 pixels at unit 20.
        double bpq = QuestStackConfig.blocksPerQuest();

        // The quest-space position of the panel's top-left corner.
        double qx0 = questMinX + scrollX / unit, qy0 = questMinY + scrollY / unit;
        double viewX = qx0 + panelW / (2.0 * unit);
        double viewY = qy0 + panelH / (2.0 * unit);
        // The centre of the placement's range, around which layers shift at their own speeds.
        double sectionX = (placement.x0() + placement.x1()) / 2.0;
        double sectionY = (placement.y0() + placement.y1()) / 2.0;
        double sliceW = set.width() / bpq, sliceH = set.height() / bpq;
        // The side margins in quest units.
        double leftW = LEFT / bpq, rightW = RIGHT / bpq;

        // The set's rectangle on screen, side margins included, clipped to the panel.
        int left = (int) Math.max(panelX, Math.floor(
                panelX + (placement.cx() - sliceW / 2 - leftW - qx0) * unit));
        int top = (int) Math.max(panelY, Math.floor(panelY + (placement.cy() - sliceH / 2 - qy0) * unit));
        int right = (int) Math.min(panelX + panelW, Math.ceil(
                panelX + (placement.cx() + sliceW / 2 + rightW - qx0) * unit));
        int bottom = (int) Math.min(panelY + panelH, Math.ceil(panelY + (placement.cy() + sliceH / 2 - qy0) * unit));

        // The rectangle is empty once clipping leaves nothing, in either direction.
        if (right <= left || bottom <= top) {
            // Off screen: nearby sets keep baking, distant ones are unloaded.
            if (inRange) {
                for (int i = 0; i < set.layers().size(); i++) {
                    baked(placement, i, bpq);
                }
            } else {
                unload(set);
            }
            return;
        }

        // Layers are drawn back to front inside the set's rectangle.
        graphics.m_280588_(left, top, right, bottom);
        ParallaxDetail.Clip clip = new ParallaxDetail.Clip(left, top, right, bottom);
        float scale = (float) Minecraft.m_91087_().m_91268_().m_85449_();
        // The finally block restores blend and the graphics state even when a layer throws, before
        // draw's catch turns parallax off.
        try {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Descending order draws higher-index layers first, so layer 0 ends up on top.
            for (int i = set.layers().size() - 1; i >= 0; i--) {
                drawLayer(graphics, placement, i, bpq, viewX, viewY, sectionX, sectionY,
                        sliceW, sliceH, leftW, rightW, panelX, panelY, panelW, panelH, unit, scale,
                        left, top, right, bottom, clip);
            }
        } finally {
            RenderSystem.disableBlend();
            graphics.m_280618_();
        }
    }

    private static void drawLayer(GuiGraphics graphics, Placement placement, int i, double bpq,
                                  double viewX, double viewY, double sectionX, double sectionY,
                                  double sliceW, double sliceH, double leftW, double rightW,
                                  int panelX, int panelY, int panelW, int panelH, double unit, float scale,
                                  int left, int top, int right, int bottom, ParallaxDetail.Clip clip) {
        ParallaxSets.SetSpec set = placement.set();
        ParallaxSets.LayerSpec layer = set.layers().get(i);
        ParallaxBaked baked = baked(placement, i, bpq);
        // No texture has been uploaded yet; this layer is skipped and the others still draw.
        if (baked == null) {
            return;
        }

        // follow is how closely the layer tracks the view; its sideways lag is held
        // within the baked side margins.
        double follow = 1 - (1 - layer.speed()) * set.effect();
        double lag = Math.max(-rightW, Math.min(leftW, (1 - follow) * (viewX - sectionX)));
        double evx = viewX - lag;
        // The vertical position has no clamp, since no vertical margin is baked.
        double evy = sectionY + follow * (viewY - sectionY);
        // When evx equals cx, the slice is centred in the panel horizontally.
        double middleX = panelX + panelW / 2.0 + (placement.cx() - evx) * unit;
        double middleY = panelY + panelH / 2.0 + (placement.cy() - evy) * unit;

        float w = (float) (sliceW * unit), h = (float) (sliceH * unit);
        float x = (float) (middleX - w / 2.0), y = (float) (middleY - h / 2.0);
        // Blur goes off once a baked pixel covers at least 1.5 screen pixels.
        setSharp(baked, w * scale / (set.width() * 16) >= 1.5);

        float leftPx = (float) (leftW * unit), rightPx = (float) (rightW * unit);
        float drawX = x - leftPx, drawW = w + leftPx + rightPx;
        {
            QuestBookProfiler.count(QuestBookProfiler.Count.LAYERS, 1);
            long part = QuestBookProfiler.start();
            // The texture size passed in includes both margins, matching drawX and drawW.
            ParallaxPicture.draw(graphics, baked.texture, baked.dynamic.darken(), drawX, y, drawW, h,
                    (set.width() + LEFT + RIGHT) * 16, set.height() * 16,
                    left, top, right, bottom);
            QuestBookProfiler.stop(QuestBookProfiler.Section.PICTURE, part);
        }
        // unit / bpq is screen pixels per block.
        ParallaxLive.Live live = new ParallaxLive.Live((float) (unit / bpq), scale, set.height());
        // The animated and glow passes draw relative to the slice's top-left corner, margins
        // excluded, with both coordinates adjusted by ParallaxLive.edge for the scale.
        Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix())
                .mul(graphics.m_280168_().m_85850_().m_252922_())
                .translate(ParallaxLive.edge(x, scale), ParallaxLive.edge(y, scale), 0);

        ActiveSprites.mark(baked.liveSprites);

        {
            long part = QuestBookProfiler.start();
            ParallaxLive.animated(baked, live, modelView);
            QuestBookProfiler.stop(QuestBookProfiler.Section.ANIMATED, part);
        }
        {
            long part = QuestBookProfiler.start();
            ParallaxLive.glows(baked, live, modelView);
            QuestBookProfiler.stop(QuestBookProfiler.Section.GLOWS, part);
        }

        String id = layerId(set, layer);
        {
            long part = QuestBookProfiler.start();
            ParallaxParticles.draw(graphics, id, layer, baked.tint, x, y, (float) (unit / bpq), clip);
            QuestBookProfiler.stop(QuestBookProfiler.Section.PARTICLES, part);
        }

        {
            long part = QuestBookProfiler.start();
            ParallaxAmbient.draw(graphics, id, layer.slice(), baked.tint, x, y, (float) (unit / bpq), clip);
            QuestBookProfiler.stop(QuestBookProfiler.Section.AMBIENT, part);
        }
    }

    private static void setSharp(ParallaxBaked baked, boolean sharp) {
        // Changes the texture only when the wanted state differs from the one last recorded.
        if (baked.sharp != sharp) {
            baked.sharp = sharp;
            baked.dynamic.sharp(sharp);
        }
    }

    // The layer's baked texture, starting or finishing its bake as needed; until a fresh one
    // is uploaded this returns the previous one, or null.
    private static ParallaxBaked baked(Placement placement, int layerIndex, double bpq) {
        ParallaxSets.SetSpec set = placement.set();
        float brightness = QuestStackConfig.brightness();
        // Any change to the counter, the regions version, bpq, brightness or the rounded positions
        // makes a new key, which triggers a rebake. cx 1.23456 becomes 1235, so shifts under half
        // a thousandth are ignored.
        ParallaxBaked.BakeKey key = new ParallaxBaked.BakeKey(invalidations,
                ParallaxRegions.version(), bpq, brightness,
                // Positions rounded to thousandths.
                Math.round(placement.cx() * 1000), Math.round(placement.offsetX() * 1000));
        String id = layerId(set, set.layers().get(layerIndex));
        ParallaxBaked baked = BAKED.get(id);
        if (baked != null && baked.key.equals(key)) {
            return baked;
        }
        Pending pending = pendingFor(id, key, placement, layerIndex, bpq, brightness);
        // While loading, or once this frame's prepares are spent, the previous texture keeps
        // drawing even when its key is stale.
        if (pending == null || !pending.image().isDone()) {
            return baked;
        }
        // Bakes prepared ahead are uploaded without counting against the per-frame limit.
        if (!pending.ahead()) {
            if (uploadsLeft <= 0) {
                return baked;
            }
            uploadsLeft--;
        }
        return upload(id, key, pending);
    }

    private static Pending pendingFor(String id, ParallaxBaked.BakeKey key, Placement placement, int layerIndex,
                                      double bpq, float brightness) {
        Pending pending = PENDING.get(id);
        // A bake for an outdated key is dropped; its levels are closed once its future completes.
        if (pending != null && !pending.key().equals(key)) {
            pending.image().thenAccept(ParallaxView::close);
            PENDING.remove(id);
            pending = null;
        }
        if (pending == null) {
            pending = startPending(id, key, placement, layerIndex, bpq, brightness);
        }
        return pending;
    }

    // Starts a bake, taking one prepared ahead if there is one; otherwise prepares it here
    // and loads its levels on a worker, returning null once this frame's prepares are spent.
    private static Pending startPending(String id, ParallaxBaked.BakeKey key, Placement placement, int layerIndex,
                                        double bpq, float brightness) {
        ParallaxSets.SetSpec set = placement.set();
        double sliceW = set.width() / bpq;
        // The left edge of the slice in quest units, less offsetX. With cx 10, a 48-block width
        // and bpq 16, sliceW is 3, so this is 8.5 - offsetX.
        double firstColumnX = placement.cx() - sliceW / 2 - placement.offsetX();

        ParallaxBake.Job job;
        CompletableFuture<ParallaxLevels> levels;
        // Taking a ready bake spends no prepare budget.
        ParallaxReady.Ready ready = ParallaxReady.take(set, layerIndex, placement.chapter(),
                firstColumnX, bpq, brightness);
        if (ready != null) {
            job = ready.job();
            levels = ready.levels();
        } else {
            if (preparesLeft <= 0) {
                return null;
            }
            preparesLeft--;
            long started = QuestBookProfiler.start();
            ParallaxBake.Job prepared = ParallaxBake.prepare(set, layerIndex, placement.chapter(),
                    ParallaxBake.cacheName(set, layerIndex), firstColumnX, bpq, brightness);
            job = prepared;
            QuestBookProfiler.stop(QuestBookProfiler.Section.PREPARE, started);
            QuestBookProfiler.count(QuestBookProfiler.Count.PREPARES, 1);
            // compress is read on this thread before the load task is queued.
            boolean compress = ParallaxCompress.supported();
            levels = CompletableFuture.supplyAsync(
                    () -> ParallaxLevels.load(prepared, compress), Util.m_183991_());
        }

        ParallaxWarm.remember(set, placement.chapter(), firstColumnX);

        // ahead marks bakes taken from ParallaxReady, which baked() uploads outside the upload
        // budget.
        Pending pending = new Pending(key, levels, job.glows(), job.animated(), job.tint(), ready != null);
        PENDING.put(id, pending);
        return pending;
    }

    private static ParallaxBaked upload(String id, ParallaxBaked.BakeKey key, Pending pending) {
        // The entry is removed first. isDone was checked, so join does not wait; if the load
        // failed, join throws, and draw's catch turns parallax off while this entry is already
        // gone.
        PENDING.remove(id);
        long started = QuestBookProfiler.start();
        ParallaxLevels levels = pending.image().join();
        ResourceLocation location = new ResourceLocation("abyssalascentcore", "quest_parallax/" + id);
        ParallaxTexture texture = new ParallaxTexture(levels);
        Minecraft.m_91087_().m_91097_().m_118495_(location, texture);
        texture.sharp(false);
        QuestBookProfiler.stop(QuestBookProfiler.Section.UPLOAD, started);
        QuestBookProfiler.count(QuestBookProfiler.Count.UPLOADS, 1);

        ParallaxBaked baked = new ParallaxBaked(location, key, texture,
                pending.glows(), pending.animated(), pending.tint());
        // The replaced entry has the same location, since both come from the same id.
        ParallaxBaked replaced = BAKED.put(id, baked);
        if (replaced != null) {
            replaced.close();
        }
        return baked;
    }

    private static void close(ParallaxLevels levels) {
        levels.close();
    }

    // The horizontal range the view may cover: from the leftmost to the rightmost
    // placement, inside their side margins; null without placements.
    private static double[] span() {
        if (placements.isEmpty()) {
            return null;
        }
        double bpq = QuestStackConfig.blocksPerQuest();
        double left = Double.MAX_VALUE, right = -Double.MAX_VALUE;
        for (Placement placement : placements) {
            // The margins are excess bake, so the range stops where they begin: x0 + 15/16 with
            // bpq 16.
            left = Math.min(left, placement.x0() + LEFT / bpq);
            right = Math.max(right, placement.x1() - RIGHT / bpq);
        }
        return new double[]{left, right};
    }

    // Keeps the view inside span(), centring it when the panel is wider than that.
    public static double limitScrollX(double scrollX, double questMinX, double unit, int panelWidth) {
        double[] span = span();
        if (span == null) {
            return scrollX;
        }
        // lowest puts span[0] at the panel's left edge, and highest puts span[1] at its right
        // edge. With span 2..12, questMinX 0, unit 20 and width 100, the range is 40..140; at
        // width 300, highest is -60, so this returns the midpoint -10.
        double lowest = (span[0] - questMinX) * unit;
        double highest = (span[1] - questMinX) * unit - panelWidth;
        if (highest < lowest) {
            return (lowest + highest) / 2;
        }
        return Math.max(lowest, Math.min(highest, scrollX));
    }

    // When the chapters end in parallax, scrolling stops at the bottom of the lowest placement.
    public static double limitScrollY(double scrollY, double questMinY, double unit, int panelHeight) {
        if (placements.isEmpty() || !endsHere) {
            return scrollY;
        }
        double bottom = -Double.MAX_VALUE;
        for (Placement placement : placements) {
            bottom = Math.max(bottom, placement.y1());
        }
        // Only caps scrolling downwards: with bottom 30, questMinY 0, unit 20 and height 100,
        // scrollY never exceeds 500.
        return Math.min(scrollY, (bottom - questMinY) * unit - panelHeight);
    }

    // Whether the panel is wider than span() allows.
    public static boolean tooWide(double unit, int panelWidth) {
        double[] span = span();
        // The 1e-6 tolerance keeps an exact fit from counting as too wide.
        return span != null && panelWidth / unit > span[1] - span[0] + 1e-6;
    }

    // The default regions of the first placement of set, or none if it isn't placed.
    public static List<ParallaxRegions.Region> defaultRegions(ParallaxSets.SetSpec set) {
        double bpq = QuestStackConfig.blocksPerQuest();
        for (Placement placement : placements) {
            if (placement.set() == set) {
                // Uses the same first-column formula as startPending.
                double firstColumnX = placement.cx() - set.width() / bpq / 2 - placement.offsetX();
                return set.defaultRegions(firstColumnX, bpq);
            }
        }
        return List.of();
    }

    public static List<Placement> placements() {
        // A mutable copy, so callers cannot change the stored list.
        return new ArrayList<>(placements);
    }

    private record Pending(ParallaxBaked.BakeKey key, CompletableFuture<ParallaxLevels> image,
                           List<ParallaxBake.Glow> glows, List<ParallaxBake.Animated> animated,
                           ParallaxBake.Tint tint, boolean ahead) {
    }

    /**
     * cx and cy position the drawn slice; x0 to y1 bound the range used for nearest-set choice,
     * clipping margins and scroll limits.
     */
    public record Placement(ParallaxSets.SetSpec set, String chapter, double offsetX, double cx, double cy,
                            double x0, double x1, double y0, double y1) {
    }
}
