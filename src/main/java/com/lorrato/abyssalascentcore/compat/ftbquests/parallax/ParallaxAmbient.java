/*
 * Spawns, ages and draws small particle sprites over a sliced block preview, keeping one State per
 * pane id in a shared map. On each draw, the slice is rescanned only when a different slice object
 * arrives; new motes are then spawned, every mote is aged and moved, and visible ones are batched
 * into one quad buffer. Dead motes are pruned last, and the speck count is rebuilt for the next
 * frame's spawn budget. Bubbles move down in slice y toward their floor, smoke moves up, and
 * specks stay put and only fade.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookProfiler;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/** Ambient particles over a parallax preview: bubbles in the water over a source
 * block, smoke from submerged Alex's Caves thin geothermal vents, and specks that
 * fade in place in water. Every motion is a function of age. */
final class ParallaxAmbient {
    /**
     * Caps the per-frame step in seconds, so a long pause or the first frame after a State is
     * created never jumps motes far. It also keeps spawn chances such as BUBBLES * dt well under
     * 1.
     */
    private static final double MAX_STEP = 0.1;

    // Only smokes when it is in water or has water right above it.
    private static final ResourceLocation THIN_VENT =
            new ResourceLocation("alexscaves", "geothermal_vent_thin");

    // Bubbles in the water column over the source block.
    private static final double BUBBLES = 0.5;
    private static final double BUBBLE_SPEED = 1.4;
    private static final double BUBBLE_SIZE = 0.4;
    private static final double BUBBLE_FROM = 5.0;   // start no higher than this above the block
    private static final double BUBBLE_FADE = 1.5;   // fade in over this distance from the start
    private static final int BUBBLE_COLOUR = 0xFFFFFFFF;

    // Vent smoke: rising puffs above a submerged vent.
    private static final double PUFFS = 0.6;
    private static final double SMOKE_SPEED = 0.9;
    private static final double SMOKE_LIFE = 3.0;
    private static final double SMOKE_FROM = 0.25;
    private static final double SMOKE_TO = 0.7;
    private static final int SMOKE_COLOUR = 0xB0A0A0A0;

    // Specks: grit in the water, lightened from the water's colour. Held, not rising.
    private static final double SPECKS = 0.04;
    private static final double SPECK_LIFE = 3.0;
    private static final double SPECK_SIZE = 0.15;
    private static final double SPECK_LIGHTEN = 0.5;
    private static final int SPECK_ALPHA = 208;
    /**
     * Upper bound on the speck target, however many water cells the slice holds.
     */
    private static final int SPECK_MOST = 300;

    // The bubble is Minecraft's own particle; the puffs and specks use the generic
    // particle frames, the puffs sampled by life.
    private static final ResourceLocation BUBBLE = new ResourceLocation("minecraft", "bubble");
    private static final ResourceLocation[] SMOKE = new ResourceLocation[8];
    private static final ResourceLocation SPECK = new ResourceLocation("minecraft", "generic_0");
    static {
        for (int i = 0; i < SMOKE.length; i++) {
            SMOKE[i] = new ResourceLocation("minecraft",
                "generic_" + (SMOKE.length - 1 - i));  // last frame first
        }
    }

    /**
     * Total mote cap per pane; start stops spawning every kind, specks included, once it is
     * reached.
     */
    private static final int MOST = 800;

    /**
     * Keyed by pane id; entries are only ever dropped by clear().
     */
    private static final Map<String, State> STATES = new HashMap<>();

    private ParallaxAmbient() {}

    /** Drop every pane's particles. */
    static void clear() {
        STATES.clear();
    }

    static void draw(GuiGraphics g, String id, ParallaxSlice slice, ParallaxBake.Tint tint,
            float x0, float y0, float cellPx, ParallaxDetail.Clip clip) {
        State state = STATES.computeIfAbsent(id, key -> new State());
        // Identity check, so an equal but new slice object still forces a rescan, which also
        // discards every live mote.
        if (state.slice != slice) find(state, slice);
        if (state.columns.isEmpty() && state.vents.isEmpty() && state.waters.isEmpty()) return;

        long now = Util.m_137550_();
        // Converts the clock delta to seconds; lastMillis is set when the State is built, so the
        // first step is small and capped.
        double dt = Math.min(MAX_STEP, (now - state.lastMillis) / 1000.0);
        state.lastMillis = now;
        start(state, dt);
        // Set after start so only the first spawn pass after a rescan seeds the full population.
        state.filled = true;

        // Reports the mote count before this frame's aging and pruning.
        QuestBookProfiler.count(QuestBookProfiler.Count.MOTES, state.motes.size());

        // If the texture is not a TextureAtlas, nothing is drawn or aged this frame, though
        // spawning has already run.
        if (!(Minecraft.m_91087_().m_91097_().m_118506_(
                TextureAtlas.f_118260_) instanceof TextureAtlas atlas)) return;
        TextureAtlasSprite bubble = atlas.m_118316_(BUBBLE);
        TextureAtlasSprite[] steam = new TextureAtlasSprite[SMOKE.length];
        for (int i = 0; i < steam.length; i++) steam[i] = atlas.m_118316_(SMOKE[i]);
        TextureAtlasSprite grain = atlas.m_118316_(SPECK);
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
        RenderSystem.setShader(GameRenderer::m_172820_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // Phase picks whether a small pane draws each mote at all. The motes still
        // age and move, so when the flag comes round they have moved like they
        // moved all along.
        int every = ParallaxDetail.every(cellPx);
        for (Mote mote : state.motes) {
            mote.age += dt;
            // Bubbles lose 1.4 y per second and smoke gains 0.9; specks never move vertically.
            if (mote.kind != Kind.SPECK) mote.y += (mote.bubble ? -BUBBLE_SPEED : SMOKE_SPEED) * dt;
            if (ParallaxDetail.shown(mote.phase, every)) {
                TextureAtlasSprite sprite = switch (mote.kind) {
                    case BUBBLE -> bubble;
                    case SPECK -> grain;
                    // Picks the frame by life fraction, for example age/life = 0.5 gives index 4.
                    // Because SMOKE is filled last frame first, index 0 is generic_7. The min
                    // keeps age at or past life on the last frame.
                    case SMOKE -> steam[(int) Math.min(steam.length - 1,
                        mote.age / mote.life * steam.length)];
                };
                quad(buffer, matrix, mote, sprite, tint, slice, x0, y0, cellPx, clip);
            }
        }
        BufferUploader.m_231202_(buffer.m_231175_());

        // A bubble ends when it reaches the block face, everything else when its
        // life runs out or it drifts into a solid block.
        state.motes.removeIf(mote -> mote.bubble
            ? mote.y <= mote.floor : mote.age >= mote.life || solid(slice, mote.x(), mote.y));
        // Recounted from scratch after pruning, so specks() can top the population back up to its
        // target.
        state.specks = 0;
        for (Mote mote : state.motes) if (mote.kind == Kind.SPECK) state.specks++;
    }

    private static void find(State state, ParallaxSlice slice) {
        List<Column> columns = new ArrayList<>();
        List<double[]> vents = new ArrayList<>();
        List<int[]> waters = new ArrayList<>();
        // The z loop sits inside x and y so vents and columns are found at any depth. Water cells
        // are recorded once per x,y using the two-argument lookup.
        for (int x = 0; x < slice.width(); x++) for (int y = 0; y < slice.height(); y++) {
            for (int z = 0; z < slice.depth(); z++) {
                BlockState block = slice.at(x, y, z);
                if (block == null) continue;
                if (block.m_60713_(Blocks.f_50450_)) {
                    int above = waterOver(slice, x, y, z);
                    // Only matched blocks with at least one water cell directly above become
                    // bubble columns, and the column starts at the cell above the block.
                    if (above > 0) columns.add(new Column(x, y + 1, above));
                } else if (THIN_VENT.equals(BuiltInRegistries.f_256975_.m_7981_(block.m_60734_()))
                        && (water(block) || water(slice.at(x, y + 1, z)))) {
                    // Vent position is the cell's horizontal centre and its top face, in slice
                    // cells.
                    vents.add(new double[] { x + 0.5, y + 1 });
                }
            }
            if (water(slice.at(x, y))) waters.add(new int[] { x, y });
        }
        state.slice = slice;
        state.columns = columns;
        state.vents = vents;
        state.waters = waters;
        state.specks = 0;
        state.motes.clear();
        state.filled = false;
    }

    /**
     * Counts contiguous water cells straight up from the block, stopping at the slice top or the
     * first non-water cell.
     */
    private static int waterOver(ParallaxSlice slice, int x, int y, int z) {
        int dy = 0;
        while (y + 1 + dy < slice.height() && water(slice.at(x, y + 1 + dy, z))) dy++;
        return dy;
    }

    private static boolean water(BlockState block) {
        // A block counts as water only when its fluid has the water tag and the same state check
        // that solid() requires is false.
        return block != null && block.m_60819_().m_205070_(FluidTags.f_13131_) && !block.m_280296_();
    }

    /** Whether the cell at a point holds a solid block that is not water. */
    private static boolean solid(ParallaxSlice slice, double x, double y) {
        BlockState state = slice.at((int) Math.floor(x), (int) Math.floor(y));
        return state != null && !state.m_60819_().m_205070_(FluidTags.f_13131_) && state.m_280296_();
    }

    private static void start(State state, double dt) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (Column column : state.columns) {
            if (state.motes.size() >= MOST) return;
            // Bubbles spawn no more than BUBBLE_FROM above the floor, so a tall column still only
            // shows its lowest five cells of bubbles.
            double floor = column.bottom, cap = floor + Math.min(BUBBLE_FROM, column.height);
            if (!state.filled) {
                // First fill: spread the bubbles through the column so they don't
                // all arrive at once.
                int seed = (int) (BUBBLES * Math.min(BUBBLE_FROM, column.height) / BUBBLE_SPEED
                    + random.nextDouble());
                for (int i = 0; i < seed; i++) state.motes.add(bubble(column, cap, floor,
                    cap - random.nextDouble() * Math.min(BUBBLE_FROM, column.height)));
                continue;
            }
            // Per-frame chance 0.5 * dt, which averages one bubble every two seconds per column.
            if (random.nextDouble() < BUBBLES * dt) state.motes.add(bubble(column, cap, floor, cap));
        }
        for (double[] vent : state.vents) {
            if (state.motes.size() >= MOST) return;
            // Skips this vent with probability 1 - 0.6 * dt, giving about 0.6 puffs per second.
            if (random.nextDouble() >= PUFFS * dt) continue;
            double x = vent[0] + (random.nextDouble() - 0.5) * 0.25;
            state.motes.add(new Mote(Kind.SMOKE, x, vent[1], vent[1],
                SMOKE_LIFE * (0.7 + random.nextDouble() * 0.6)));
        }
        specks(state, dt, random);
    }

    private static void specks(State state, double dt, ThreadLocalRandom random) {
        if (state.waters.isEmpty()) return;
        int want = (int) Math.min(SPECK_MOST, Math.ceil(state.waters.size() * SPECKS));
        int births = state.filled ? Math.min(want - state.specks,
            (int) (want * dt / SPECK_LIFE + random.nextDouble())) : want;
        for (int i = 0; i < births; i++) {
            int[] cell = state.waters.get(random.nextInt(state.waters.size()));
            Mote mote = new Mote(Kind.SPECK, cell[0] + random.nextDouble(), cell[1] + random.nextDouble(),
                0, SPECK_LIFE * (0.67 + random.nextDouble() * 0.67));
            // Seeded specks get a random age so their fades are staggered, rather than all
            // starting fully transparent.
            if (!state.filled) mote.age = random.nextDouble() * mote.life;
            state.motes.add(mote);
            state.specks++;
        }
    }

    /** A speck keeps the colour of the water it is in, brightened toward white. */
    private static int speckColour(int water) {
        int colour = SPECK_ALPHA << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            int channel = water >> shift & 0xFF;
            // Moves each channel halfway to white; a channel of 64 becomes round(64 + 191 * 0.5) =
            // 160. The top byte is fixed at SPECK_ALPHA.
            colour |= (int) Math.round(channel + (0xFF - channel) * SPECK_LIGHTEN) << shift;
        }
        return colour;
    }

    /** A fresh bubble whose column is known; callers keep the count down. */
    private static Mote bubble(Column column, double top, double floor, double y) {
        double swing = ThreadLocalRandom.current().nextDouble() - 0.5;
        // Sways up to ±0.3 cells from the column centre. Life is effectively infinite because
        // bubbles end only at their floor. Start is the top, so the fade-in in quad counts from
        // the top even for seeded bubbles placed lower.
        Mote mote = new Mote(Kind.BUBBLE, column.x + 0.5 + swing * 0.6, top, floor, Double.MAX_VALUE);
        mote.y = y;
        return mote;
    }

    private static void quad(BufferBuilder b, Matrix4f pose, Mote mote, TextureAtlasSprite sprite,
            ParallaxBake.Tint tint, ParallaxSlice slice, float x0, float y0, float cellPx,
            ParallaxDetail.Clip clip) {
        // Cull against the largest size a mote can be drawn at.
        float reach = (float) (Math.max(BUBBLE_SIZE, SMOKE_TO) * cellPx) + 1;
        // Slice y grows upward while screen y grows downward, hence the flip against the slice
        // height.
        float px = x0 + (float) (mote.x() * cellPx), py = y0 + (float) ((slice.height() - mote.y) * cellPx);
        if (clip.misses(px - reach, py - reach, px + reach, py + reach)) return;
        int colour;
        switch (mote.kind) {
            case BUBBLE -> colour = BUBBLE_COLOUR;
            case SPECK -> colour = speckColour(tint.water(mote.x()));
            default -> colour = SMOKE_COLOUR;
        }
        colour = tint.apply(colour, mote.x());

        double alpha = (colour >>> 24 & 0xFF) / 255.0;
        double sizeCells;
        if (mote.kind == Kind.SPECK) {
            sizeCells = SPECK_SIZE;
            // A sine envelope, zero at birth and at the end of life and full at half life.
            alpha *= Math.sin(Math.PI * Math.min(1, mote.age / mote.life));
        } else if (mote.bubble) {
            sizeCells = BUBBLE_SIZE;
            // Fades in over the first 1.5 cells of travel; 0.75 cells down gives half alpha.
            alpha *= Math.min(1, (mote.start - mote.y) / BUBBLE_FADE);
        } else {
            double t = Math.min(1, mote.age / mote.life);
            sizeCells = SMOKE_FROM + (SMOKE_TO - SMOKE_FROM) * t;
            // a quick puff, then a slow thinning-out
            alpha *= t < 0.2 ? t / 0.2 : 1 - (t - 0.2) / 0.8;
        }
        int a = (int) Math.round(alpha * 255);
        // Fully faded motes add no vertices.
        if (a <= 0) return;
        // The floor on half size keeps motes visible when cells are drawn very small.
        float half = Math.max(ParallaxDetail.leastHalf(), (float) (sizeCells * cellPx / 2));
        float cx = x0 + (float) (mote.x() * cellPx),
              cy = y0 + (float) ((slice.height() - mote.y) * cellPx);
        int r = colour >> 16 & 0xFF;
        int gr = colour >> 8 & 0xFF;
        int bl = colour & 0xFF;
        // Four corners in order top-left, bottom-left, bottom-right, top-right, each with the
        // matching sprite UV corner and the same colour.
        b.m_252986_(pose, cx - half, cy - half, 0).m_7421_(sprite.m_118409_(), sprite.m_118411_())
            .m_6122_(r, gr, bl, a).m_5752_();
        b.m_252986_(pose, cx - half, cy + half, 0).m_7421_(sprite.m_118409_(), sprite.m_118412_())
            .m_6122_(r, gr, bl, a).m_5752_();
        b.m_252986_(pose, cx + half, cy + half, 0).m_7421_(sprite.m_118410_(), sprite.m_118412_())
            .m_6122_(r, gr, bl, a).m_5752_();
        b.m_252986_(pose, cx + half, cy - half, 0).m_7421_(sprite.m_118410_(), sprite.m_118411_())
            .m_6122_(r, gr, bl, a).m_5752_();
    }

    private enum Kind { BUBBLE, SMOKE, SPECK }

    /** A column of water standing over a bubble source block. */
    private record Column(int x, int bottom, int height) {}

    /**
     * Tracks spawn position, age and, for bubbles, vertical position; horizontal position is
     * recomputed from age on every call.
     */
    private static final class Mote {
        final Kind kind;
        final boolean bubble;
        final double startX, start, floor, life, phase;
        double y, age;

        Mote(Kind kind, double x, double y, double floor, double life) {
            this.kind = kind;
            bubble = kind == Kind.BUBBLE;
            startX = x;
            start = y;
            this.y = y;
            this.floor = floor;
            this.life = life;
            // Random phase in [0, 2π) both offsets the sway and chooses which frames a small pane
            // draws this mote.
            phase = ThreadLocalRandom.current().nextDouble(Math.PI * 2);
        }

        double x() {
            if (kind == Kind.SPECK) return startX;
            // Bubbles wobble fast with a small 0.08 amplitude; smoke drifts slowly by up to 0.25
            // cells; specks stay where they were born.
            return startX + (bubble ? 0.08 * Math.sin(age * 6 + phase) : 0.25 * Math.sin(age * 0.8 + phase));
        }
    }

    /**
     * Per-pane state: the scanned spawn sites, the live motes and the running speck count, all
     * replaced together in find.
     */
    private static final class State {
        ParallaxSlice slice;
        List<Column> columns = List.of();
        List<double[]> vents = List.of();  // x, y in slice cells
        List<int[]> waters = List.of();    // x, y cells that speckles may rest in
        int specks;
        final List<Mote> motes = new ArrayList<>();
        long lastMillis = Util.m_137550_();
        boolean filled; // have the first motes already been seeded?
    }
}
