/*
 * Keeps one particle stream per layer id and advances it on each draw call. Each call measures the
 * frame step, then tops every spec up through refill, which places newcomers with bornAnywhere or
 * bornAtBlock; both reject spots that free finds solid or off the slice. It then ages every
 * particle, batches the visible ones into one quad buffer through quad, outside and bolt/segment,
 * and finally culls the expired or blocked ones. State holds the particles, the cached emitter
 * anchors, the slice they belong to and the last clock reading; a new slice resets all of it.
 * Positions are computed from origin and age, so moving a particle only means raising its age.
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
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * The particles a layer sprinkles over itself: their one update per frame
 * (spawn, age, cull) and their one pass of drawing. Each {@link
 * ParallaxSets.ParticleSpec} is kept topped up, but a particle is born only at a
 * spot free of terrain — either anywhere inside the spec's columns, or just off
 * an open face of a block the spec emits from. A particle ends once its life is
 * up or it has drifted into a solid cell or off the slice. Bolts are redrawn
 * each frame as a zig-zag grown from their origin by age.
 */
final class ParallaxParticles {
    /** Longest frame time to weigh in, so a paused game does not fling particles. */
    private static final double MAX_STEP = 0.1;

    /**
     * Jumps a particle's jitter takes per second: every {@code 1 / JUMPS} a fresh
     * value takes over.
     */
    private static final double JUMPS = 14.0;

    /** The floor of a bolt's half-width, in blocks. */
    private static final float MIN_HALF = 0.045f;

    /** Jags a bolt gains per second of age, up to {@link #MAX_STEPS}. */
    private static final double STEPS = 40.0;

    /** The most jags a bolt has. */
    private static final int MAX_STEPS = 5;

    /**
     * Candidates each jag is picked from: the one furthest from the points
     * already laid, so the bolt does not double back on itself.
     */
    private static final int CANDIDATES = 6;

    /**
     * Streams keyed by the id passed to draw; entries leave this map only through clear.
     */
    private static final Map<String, State> STATES = new HashMap<>();

    private ParallaxParticles() {
    }

    /**
     * After this the next draw of each layer starts with a fresh State and fills every spec to
     * full at once.
     */
    static void clear() {
        STATES.clear();
    }

    static void draw(GuiGraphics graphics, String id, ParallaxSets.LayerSpec layer,
                     ParallaxBake.Tint tint, float drawX, float drawY, float blockPx,
                     ParallaxDetail.Clip clip) {
        if (layer.particles().isEmpty()) {
            return;
        }
        // A freshly made State has a null slice, so the check below always resets it on its first
        // draw.
        State state = STATES.computeIfAbsent(id, key -> new State());
        // Compared by reference: a different slice object resets the stream even if it holds the
        // same blocks.
        if (state.slice != layer.slice()) {
            // a new slice; particles from the old one no longer fit
            state.slice = layer.slice();
            state.particles.clear();
            state.emitters.clear();
            state.filled = false;
        }
        long now = Util.m_137550_();
        // Seconds since the last draw, capped: a 2.5 second gap counts as only 0.1. A new State is
        // stamped when it is made, just above, so its first step is near zero.
        double step = Math.min(MAX_STEP, (now - state.lastMillis) / 1000.0);
        state.lastMillis = now;

        // refill runs while filled is still false after a reset, so on that frame every spec fills
        // to its full count with randomised ages.
        for (ParallaxSets.ParticleSpec spec : layer.particles()) {
            refill(state, spec, step);
        }
        state.filled = true;
        QuestBookProfiler.count(QuestBookProfiler.Count.PARTICLES, state.particles.size());

        // Vertices go through the screen's current pose, so particles follow whatever transform
        // the caller has pushed.
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Ageing sits inside this loop, so a particle skipped by shown still ages and is culled
        // with the rest.
        int every = ParallaxDetail.every(blockPx);
        for (Particle particle : state.particles) {
            particle.age += step;
            if (ParallaxDetail.shown(particle.phase, every)) {
                quad(buffer, pose, particle, tint, layer.slice(), drawX, drawY, blockPx, clip);
            }
        }
        // One upload draws every particle of the layer; bolts and squares share the same QUADS
        // batch.
        BufferUploader.m_231202_(buffer.m_231175_());

        // a particle is gone once its life is up or it has drifted into a solid
        // cell or off the slice
        state.particles.removeIf(p -> p.age >= p.spec.life() || blocked(layer.slice(), p));
    }

    /**
     * Top the stream up: the first time after a slice change it fills to full so
     * it does not visibly gather; after that it grows back gradually, so a
     * particle refills fast enough to hold its count yet slow enough not to pop
     * in groups.
     */
    private static void refill(State state, ParallaxSets.ParticleSpec spec, double step) {
        // Counts by identity (==), so two specs that are equal but distinct objects keep separate
        // counts.
        int have = 0;
        for (Particle particle : state.particles) {
            if (particle.spec == spec) {
                have++;
            }
        }
        boolean first = !state.filled;
        // Roughly twice the steady replacement rate plus one. For example, count 40, life 4 and
        // step 0.05 gives 40·0.05/4·2 = 0.5, truncated to 0, so 1 birth. At step 0.1 it gives 2.
        // It is never more than the shortfall.
        int births = first
                ? spec.count()
                : Math.min(spec.count() - have,
                1 + (int) (spec.count() * step / spec.life() * 2.0));
        // births counts attempts: a rejected spot returns null and uses up an attempt without
        // raising have, so a frame may add fewer.
        for (int i = 0; i < births && have < spec.count(); i++) {
            // The columns are clamped to the slice; an empty range, such as fromColumn past the
            // width, ends the loop with no births.
            int from = Math.max(0, spec.fromColumn());
            int to = Math.min(state.slice.width(), spec.toColumn());
            if (to <= from) {
                break;
            }
            // A spec that names emitFrom blocks spawns only at their anchors, never at a free spot
            // elsewhere.
            Particle born = spec.emitFrom().isEmpty()
                    ? bornAnywhere(state, spec, from, to, first)
                    : bornAtBlock(state, spec, first);
            if (born != null) {
                state.particles.add(born);
                have++;
            }
        }
    }

    /**
     * A free spot anywhere inside the columns — the roaming kinds, which have no
     * need to stand anywhere in particular.
     */
    private static Particle bornAnywhere(State state, ParallaxSets.ParticleSpec spec,
                                         int from, int to, boolean first) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Uniform over [from, to) × [0, height) in blocks.
        double x = from + random.nextDouble() * (to - from);
        double y = random.nextDouble() * state.slice.height();
        // Only one try: a solid cell costs the caller one attempt.
        if (!free(state.slice, x, y)) {
            return null;
        }
        // On the first fill, ages are spread across the whole life so the stream does not fade in
        // and expire all together; later births start at zero and fade in. Roaming particles get
        // an outward axis of (0, 0).
        return new Particle(spec, x, y, first ? random.nextDouble() * spec.life() : 0.0, 0.0, 0.0);
    }

    /**
     * A particle grown from a block matching {@link ParallaxSets.ParticleSpec#emitFrom()}
     * — set off from one of its open faces (see {@link #emittersOf}), with that
     * face's direction as its outward axis.
     */
    private static Particle bornAtBlock(State state, ParallaxSets.ParticleSpec spec, boolean first) {
        // Anchors are scanned once per spec and kept until the slice changes, when draw clears
        // this map.
        List<int[]> places = state.emitters.computeIfAbsent(spec, s -> emittersOf(state.slice, s));
        if (places.isEmpty()) {
            return null;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int[] place = places.get(random.nextInt(places.size()));
        // For example, the anchor {5, 3, 0, 1} is the open cell above a block at (5, 2). Here x =
        // 5.5 plus a random value in [-0.5, 0.5), anywhere across the cell, and y = 3.5 − 0.5 =
        // 3.0, the shared face. After the push below, y becomes 3.1. For a sideways face the roles
        // swap.
        double x = place[0] + 0.5 - place[2] * 0.5
                + (place[2] == 0 ? random.nextDouble() - 0.5 : 0.0);
        double y = place[1] + 0.5 - place[3] * 0.5
                + (place[3] == 0 ? random.nextDouble() - 0.5 : 0.0);
        // Start on the shared face, then push a touch out into the open cell.
        x += place[2] * 0.1;
        y += place[3] * 0.1;
        if (!free(state.slice, x, y)) {
            return null;
        }
        // The face direction becomes the unit outward axis; a non-zero axis is what lets bolt()
        // draw it as a bolt.
        return new Particle(spec, x, y, first ? random.nextDouble() * spec.life() : 0.0, place[2], place[3]);
    }

    /**
     * Every stream anchor: a spot {@code {column, row, dx, dy}} just off an open
     * face of a block in {@link ParallaxSets.ParticleSpec#emitFrom()}. Faces that
     * are solid or off the slice are dropped.
     */
    private static List<int[]> emittersOf(ParallaxSlice slice, ParallaxSets.ParticleSpec spec) {
        List<int[]> places = new ArrayList<>();
        // Up, down, right and left in slice coordinates, where y grows upward; the drawing flips
        // it using slice.height().
        int[][] faces = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};
        // Only emitting blocks inside the spec's columns are scanned, but the open neighbour they
        // yield may lie just outside that range.
        for (int x = Math.max(0, spec.fromColumn());
             x < Math.min(slice.width(), spec.toColumn()); x++) {
            for (int y = 0; y < slice.height(); y++) {
                BlockState block = slice.at(x, y);
                // A block is matched by the registry key of its block type; empty (null) cells
                // never emit.
                if (block == null
                        || !spec.emitFrom().contains(BuiltInRegistries.f_256975_.m_7981_(block.m_60734_()))) {
                    continue;
                }
                // A block may give up to four anchors. A cell open to two emitting blocks is
                // listed twice, which makes it likelier to be picked.
                for (int[] face : faces) {
                    int nx = x + face[0];
                    int ny = y + face[1];
                    if (nx >= 0 && ny >= 0 && nx < slice.width() && ny < slice.height()
                            && !slice.solidAt(nx, ny)) {
                        places.add(new int[]{nx, ny, face[0], face[1]});
                    }
                }
            }
        }
        return places;
    }

    /**
     * Whether a point is clear: off-slice counts as blocked, as does any solid
     * cell.
     */
    private static boolean free(ParallaxSlice slice, double x, double y) {
        // floor rather than a cast, so −0.3 maps to −1 and counts as off the slice instead of
        // column 0.
        int cx = (int) Math.floor(x);
        int cy = (int) Math.floor(y);
        return cx >= 0 && cy >= 0 && cx < slice.width() && cy < slice.height()
                && !slice.solidAt(cx, cy);
    }

    /** Whether a particle's current position is not free. */
    private static boolean blocked(ParallaxSlice slice, Particle particle) {
        return !free(slice, particle.x(), particle.y());
    }

    /**
     * Add one particle's quad (or its bolt segments), unless it is off the clip,
     * fully faded or blocked.
     */
    private static void quad(BufferBuilder buffer, Matrix4f pose, Particle particle,
                             ParallaxBake.Tint tint, ParallaxSlice slice, float drawX, float drawY,
                             float blockPx, ParallaxDetail.Clip clip) {
        ParallaxSets.ParticleSpec spec = particle.spec;
        if (outside(particle, slice, drawX, drawY, blockPx, clip)) {
            return;
        }

        // The spec's colour is passed through the layer tint together with the particle's x; only
        // the RGB of the result is used.
        int colour = tint.apply(spec.colour(), particle.x());
        // Fade in after birth and out before death, over at most a second.
        double fadeTime = Math.min(1.0, spec.life() * 0.25);
        // Distance to the nearer end of life, over fadeTime, clamped to [0, 1]. For example, with
        // life 2 and age 0.25, min(0.25, 1.75) / 0.5 gives 0.5.
        double fade = Math.max(0.0, Math.min(1.0, Math.min(particle.age, spec.life() - particle.age) / fadeTime));
        if (spec.twinkle()) {
            // a slow sine over age, offset per particle
            fade *= 0.65 + 0.35 * Math.sin(particle.age * 4.0 + particle.phase * 3.0);
        }
        // Alpha comes from the spec colour's top byte, not from the tinted colour.
        int alpha = (int) Math.round((spec.colour() >>> 24 & 0xFF) * fade);
        // A particle that drifted into terrain this frame is still in the list until the cull
        // after drawing, so it is skipped here rather than shown inside a block.
        if (alpha <= 0 || blocked(slice, particle)) {
            return;
        }

        // The half-size is in pixels, floored so tiny particles stay visible at small zooms.
        float half = Math.max(ParallaxDetail.leastHalf(), (float) (spec.size() * blockPx / 2.0));
        // A bolt spec born anywhere has no outward axis and falls through to a plain square.
        if (spec.bolt() && (particle.outX != 0.0 || particle.outY != 0.0)) {
            bolt(buffer, pose, particle, colour, slice, drawX, drawY, blockPx, half, alpha);
            return;
        }
        float sx = drawX + (float) (particle.x() * blockPx);
        // y is flipped because the slice grows upward and the screen downward. For example, with
        // height 10, y 2.5 and blockPx 16, sy = drawY + 120.
        float sy = drawY + (float) ((slice.height() - particle.y()) * blockPx);

        int r = colour >> 16 & 0xFF;
        int g = colour >> 8 & 0xFF;
        int b = colour & 0xFF;
        // A square 2·half on a side centred on the particle, with its corners in QUADS order.
        buffer.m_252986_(pose, sx - half, sy - half, 0).m_6122_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(pose, sx - half, sy + half, 0).m_6122_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(pose, sx + half, sy + half, 0).m_6122_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(pose, sx + half, sy - half, 0).m_6122_(r, g, b, alpha).m_5752_();
    }

    /**
     * Whether the particle's quad — its position padded by its reach (the size,
     * or a bolt's full outward length) plus a pixel — sits wholly off the clip.
     */
    private static boolean outside(Particle particle, ParallaxSlice slice,
                                   float drawX, float drawY, float blockPx,
                                   ParallaxDetail.Clip clip) {
        ParallaxSets.ParticleSpec spec = particle.spec;
        // The bolt reach bounds the longest path: 5 jags of at most 1.7 strides, at scale ≤ 1.5,
        // reach at most outward·1.5·1.7. Adding size and MIN_HALF covers the width. All values are
        // in blocks until multiplied by blockPx.
        double reach = spec.bolt()
                ? spec.outward() * 1.5 * 1.7 + spec.size() + MIN_HALF
                : spec.size();
        float margin = (float) (reach * blockPx) + 1.0f;
        float sx = drawX + (float) (particle.x() * blockPx);
        float sy = drawY + (float) ((slice.height() - particle.y()) * blockPx);
        return clip.misses(sx - margin, sy - margin, sx + margin, sy + margin);
    }

    /**
     * Draw a bolt: a zig-zag walked out from its origin along the particle's
     * outward axis, gaining a jag every {@code 1 / STEPS} seconds of age up to
     * {@link #MAX_STEPS}. Each jag turns within a half-circle about the outward
     * direction and is the candidate furthest from every point already laid, so
     * the bolt does not retrace itself. Jags are picked from the particle's
     * phase, so a bolt keeps its shape while it lives.
     */
    private static void bolt(BufferBuilder buffer, Matrix4f pose, Particle particle, int colour,
                             ParallaxSlice slice, float drawX, float drawY, float blockPx,
                             float half, int alpha) {
        ParallaxSets.ParticleSpec spec = particle.spec;
        // The width follows the same scale as the length, then is floored at MIN_HALF blocks
        // converted to pixels and at leastHalf.
        half *= (float) particle.scale;
        half = Math.max(half, Math.max(MIN_HALF * blockPx, ParallaxDetail.leastHalf()));
        int r = colour >> 16 & 0xFF;
        int g = colour >> 8 & 0xFF;
        int b = colour & 0xFF;

        // the number of jags grows with age; each stride is a fifth of the reach
        int steps = Math.min(MAX_STEPS, 1 + (int) (particle.age * STEPS));
        // Each jag is 0.3 to 1.7 strides long, picked below.
        double stride = spec.outward() * particle.scale / MAX_STEPS;
        double facing = Math.atan2(particle.outY, particle.outX);
        double[] xs = new double[steps + 1];
        double[] ys = new double[steps + 1];
        // A bolt's position is its origin, so its x() and y() equal this start.
        xs[0] = particle.originX;
        ys[0] = particle.originY;
        for (int i = 1; i <= steps; i++) {
            double bestX = xs[i - 1];
            double bestY = ys[i - 1];
            double bestGap = -1;
            // choose the forward candidate furthest from everything already laid,
            // so the bolt branches into fresh ground instead of crossing itself
            for (int c = 0; c < CANDIDATES; c++) {
                // The angle lies within ±90° of facing. pick depends only on the jag index and
                // candidate, and each point depends only on earlier ones, so a growing bolt adds
                // jags without reshaping those already drawn.
                double angle = facing + (particle.pick(i, c * 7.1) - 0.5) * Math.PI;
                double distance = stride * (0.3 + 1.4 * particle.pick(i, c * 7.1 + 3.3));
                double cx = xs[i - 1] + Math.cos(angle) * distance;
                double cy = ys[i - 1] + Math.sin(angle) * distance;
                // The gap is the distance to the nearest earlier point. bestGap starts at −1, so
                // the first candidate is always accepted.
                double gap = Double.MAX_VALUE;
                for (int j = 0; j < i; j++) {
                    gap = Math.min(gap, Math.hypot(cx - xs[j], cy - ys[j]));
                }
                if (gap > bestGap) {
                    bestGap = gap;
                    bestX = cx;
                    bestY = cy;
                }
            }
            xs[i] = bestX;
            ys[i] = bestY;
            // The same screen mapping as a square particle, including the y flip.
            segment(buffer, pose,
                    drawX + (float) (xs[i - 1] * blockPx),
                    drawY + (float) ((slice.height() - ys[i - 1]) * blockPx),
                    drawX + (float) (xs[i] * blockPx),
                    drawY + (float) ((slice.height() - ys[i]) * blockPx),
                    half, r, g, b, alpha);
        }
    }

    /**
     * One bolt section: a quad along the segment, {@code half} wide to each side.
     * A segment of near-zero length is skipped.
     */
    private static void segment(BufferBuilder buffer, Matrix4f pose, float x1, float y1,
                                float x2, float y2, float half, int r, int g, int b, int alpha) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length < 1.0e-4f) {
            return;
        }
        // (nx, ny) is the segment's normal scaled to half. For example, a horizontal segment with
        // dx 10, dy 0 and half 2 gives (0, 2), a quad 4 px tall.
        float nx = -dy / length * half;
        float ny = dx / length * half;
        buffer.m_252986_(pose, x1 - nx, y1 - ny, 0).m_6122_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(pose, x1 + nx, y1 + ny, 0).m_6122_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(pose, x2 + nx, y2 + ny, 0).m_6122_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(pose, x2 - nx, y2 - ny, 0).m_6122_(r, g, b, alpha).m_5752_();
    }

    /**
     * One particle in flight. For a roaming kind its position is the spawn plus
     * drift over age, with sway and jitter on top; for a bolt it is simply the
     * origin, since its shape is redrawn from the clock instead.
     */
    private static final class Particle {
        final ParallaxSets.ParticleSpec spec;
        final double originX;
        final double originY;
        /**
         * Random in [0, 2π); it offsets sway, twinkle, jitter and the bolt's jags.
         */
        final double phase;
        /** The outward axis this one sprang along, unit length; (0,0) for a roaming kind. */
        final double outX;
        final double outY;
        /** A per-particle size factor, so a bolt is not all one length. */
        final double scale;
        /**
         * The only mutable field; draw raises it each frame.
         */
        double age;

        Particle(ParallaxSets.ParticleSpec spec, double originX, double originY, double age,
                 double outX, double outY) {
            this.spec = spec;
            this.originX = originX;
            this.originY = originY;
            this.age = age;
            this.outX = outX;
            this.outY = outY;
            this.phase = ThreadLocalRandom.current().nextDouble(Math.PI * 2);
            this.scale = 0.5 + ThreadLocalRandom.current().nextDouble();
        }

        /**
         * A value in {@code [-1, 1)}, constant across one {@code 1 / JUMPS} tick and
         * turning to a fresh one on the next, keyed to this particle and {@code
         * salt} so two quantities never jump in step.
         */
        double jump(double salt) {
            // floor(age·14) changes 14 times a second, so the hash holds still between jumps. Its
            // fractional part is mapped from [0, 1) to [−1, 1).
            double key = Math.sin(phase * 127.1 + Math.floor(age * JUMPS) * 311.7 + salt) * 43758.5453;
            return (key - Math.floor(key)) * 2 - 1;
        }

        /** A value in {@code [0, 1)} fixed for one jag of this particle and {@code salt}. */
        double pick(int step, double salt) {
            // The same hash with the jag index in place of the time tick, so it does not change as
            // the particle ages.
            double key = Math.sin(phase * 127.1 + step * 311.7 + salt) * 43758.5453;
            return key - Math.floor(key);
        }

        /**
         * A pure function of origin, age and phase. Drift and the outward speed times age move it
         * steadily; for example, driftX 0.2 at age 2 gives 0.4 blocks. Sway and jitter add a
         * bounded wobble.
         */
        double x() {
            return spec.bolt() ? originX
                    : originX + (spec.driftX() + outX * spec.outward()) * age
                    + spec.sway() * Math.sin(age * 0.9 + phase) + spec.jitter() * jump(0);
        }

        /**
         * A different sway frequency, half the amplitude and another salt keep y's motion out of
         * step with x's.
         */
        double y() {
            return spec.bolt() ? originY
                    : originY + (spec.driftY() + outY * spec.outward()) * age
                    + spec.sway() * 0.5 * Math.cos(age * 0.7 + phase) + spec.jitter() * jump(57.3);
        }
    }

    /**
     * One layer's particle stream: its particles, when it last ticked, the slice
     * it was born for, and whether it has filled its {@code count} yet.
     */
    private static final class State {
        final List<Particle> particles = new ArrayList<>();
        /** Each emitting spec's open-face anchors, read once per slice. */
        final Map<ParallaxSets.ParticleSpec, List<int[]>> emitters = new HashMap<>();
        /**
         * Set when the State is made, just before its first draw, so the first step is near zero.
         */
        long lastMillis = Util.m_137550_();
        /**
         * Null until the first draw; draw compares it by reference.
         */
        ParallaxSlice slice;
        /**
         * false means the next refill is a full fill with spread ages.
         */
        boolean filled;
    }
}
