/*
 * Shows found structures as fading, screen-projected dots with labels on the HUD. A ping first
 * records its origin and wave speed through pulsed, and show then turns each found structure into
 * a Dot keyed by id and column, with a reveal tick taken from the echo delay. Each client tick
 * drops expired dots, and clears everything when the player is not riding a submarine. The level
 * render stage saves the main camera and its matrices for the GUI pass, which runs place, sort,
 * spread, ease and draw in that order. All of this state is static, and only the client events
 * read and write it.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.client.helper.ClearOnReload;
import com.lorrato.abyssalascentcore.compat.submarine.SonarStructures;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Screen-projected dots for the structure scan. Each detected structure is a
 * coloured dot at its projected screen position, labelled with its icon or name
 * above its block distance. Dots appear once the scan wave's echo reaches them,
 * fade out after a while, and overlapping labels are lifted apart with easing.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class SonarStructureDots {

    /** Dot square side and the gap separating it from the label. */
    private static final int DOT = 3;
    private static final int GAP = 2;

    /** Label scale: smaller than vanilla GUI text. */
    private static final float LABEL_SCALE = 0.6F;

    /** Side of a structure's icon texture, in pixels. */
    private static final int ICON = 16;

    /** Built-in identity colours — unlisted structures fall back to {@link #WHITE}. */
    private static final Map<ResourceLocation, Integer> COLOURS = Map.of(
            new ResourceLocation("cataclysm", "sunken_city"), 0xFFAA00);

    /** Fallback identity colour for anything without a COLOURS entry. */
    private static final int WHITE = 0xFFFFFF;

    /** How long a detected structure stays on screen after it shows. */
    private static final long SHOWN_TICKS = 200L;
    /** End-of-life fade, in ticks. */
    private static final long FADE_TICKS = 40L;
    /** Fade-in as the wave reaches the structure, in ticks. */
    private static final long FADE_IN_TICKS = 20L;
    /** Reveal delay for a structure just beyond render distance. */
    private static final long NEAR_DELAY_TICKS = 100L;
    /** Reveal delay for a structure at {@link SonarStructures#RANGE} or beyond. */
    private static final long FAR_DELAY_TICKS = 200L;
    /** Brightness left at the far edge of the range. */
    private static final double FAR_BRIGHTNESS = 0.4;

    /** One active dot — a response to one structure ping; it shows at tick {@code shows}. */
    private record Dot(String key, Component name, ResourceLocation icon, int colour,
                       Vec3 at, long shows, long until) {}

    /** Game tick the last ping pulsed, and the position it pulsed from — for the echo distance. */
    private static long pulsedAt;
    /**
     * Zero until the first pulse, so dots shown before any pulse measure their echo from the world
     * origin.
     */
    private static Vec3 pulsedFrom = Vec3.f_82478_;
    /** Wave speed in blocks per tick, cached at pulse time. */
    private static double pulsedSpeed = 1.0;

    /**
     * Keyed by "id@x,z", so re-finding the same structure replaces its entry instead of adding a
     * second dot.
     */
    private static final Map<String, Dot> dots = new HashMap<>();
    /** Per structure, its icon texture if one exists; dropped on reload. */
    private static final Map<ResourceLocation, Optional<ResourceLocation>> icons = new HashMap<>();

    /**
     * A projected dot — everything {@link #draw} needs. {@code y} is the dot's
     * resting center; {@code lift} is the label's deflection above it ({@link #place}
     * leaves it 0; {@link #spread} and {@link #ease} set it). {@code top}/{@code bottom}
     * are the label box's extents relative to the resting center, and {@code half}
     * its half-width, all in GUI pixels.
     */
    private record Placed(Dot dot, int x, int y, int blocks, int alpha, float bright,
                          Component text, float half, float top, float bottom, float lift) {
        /**
         * Records are immutable, so a changed lift always produces a new copy.
         */
        Placed lifted(float lift) {
            return new Placed(dot, x, y, blocks, alpha, bright, text, half, top, bottom, lift);
        }

        /**
         * True when this label box comes within {@code SPACING + extraPad} of
         * {@code other}'s, both at their current lifts.
         */
        boolean covers(Placed other, int extraPad) {
            // An axis-aligned overlap test padded by the gap on both axes, with each box moved up
            // by its own lift. For example, two labels of half-width 10 at x 100 and x 115 overlap
            // horizontally, because 90 < 129 and 105 < 114.
            int gap = SPACING + extraPad;
            return x - half < other.x + other.half + gap && other.x - other.half < x + half + gap
                    && y - lift + top < other.y - other.lift + other.bottom + gap
                    && other.y - other.lift + other.top < y - lift + bottom + gap;
        }
    }

    /** Gap kept between label boxes. */
    private static final int SPACING = 4;
    /** Cap on one label's pushes per frame. */
    private static final int MOST_PUSHES = 64;
    /** Extra room a label lifted last frame needs before it settles back down. */
    private static final int HOLD = 6;

    /** {@link System#nanoTime()} of the last easing step. */
    private static long liftedAt;

    /**
     * Each label's drawn deflection, kept across frames so it eases instead of
     * jumping; entries for dots no longer placed are dropped when it is rebuilt.
     */
    private static final Map<String, Lift> lifts = new HashMap<>();

    /** One label's deflection: the lift it targets this frame and the eased lift actually drawn. */
    private record Lift(float target, float drawn) {}

    private SonarStructureDots() {}

    /** Records the pulse the next found structures echo from: its tick, origin and wave speed. */
    public static void pulsed(long ticks, Vec3 pos, double speed) {
        pulsedAt = ticks;
        pulsedFrom = pos;
        // The floor of 0.1 blocks per tick keeps the later division finite; at that speed a
        // structure 50 blocks away waits 500 ticks.
        pulsedSpeed = Math.max(speed, 0.1);
    }

    /** Shows a ping's structure dots at their positions, delayed by the scan wave's echo. */
    public static void show(List<SonarStructures.Found> found) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player there is no world clock, so the ping is dropped.
        if (player == null) return;
        long now = player.m_9236_().m_46467_();
        for (SonarStructures.Found f : found) {
            String key = f.structure() + "@" + f.x() + "," + f.z();
            Dot was = dots.get(key);
            // Centred on the block column in x and z, while y keeps the found height.
            Vec3 at = new Vec3(f.x() + 0.5, f.y(), f.z() + 0.5);
            // Shows when the echo reaches it, never before now. A re-found dot keeps its time.
            long echo = echo(Math.sqrt(Math.pow(at.f_82479_ - pulsedFrom.f_82479_, 2) + Math.pow(at.f_82481_ - pulsedFrom.f_82481_, 2)));
            // Take a pulse at tick 1000 with now at 1010 and an echo of 30: the dot shows at 1030.
            // A pulse tick later than now is clamped to now, and a delay already passed shows the
            // dot immediately.
            long shows = was != null ? was.shows() : Math.max(now, Math.min(now, pulsedAt) + echo);
            ResourceLocation structure = f.structure();
            // The until tick is reset on every find, so a re-found dot stays up for SHOWN_TICKS
            // counted from its show tick or from now, whichever is later.
            dots.put(key, new Dot(key, name(structure), icon(structure),
                    COLOURS.getOrDefault(structure, WHITE), at, shows, Math.max(now, shows) + SHOWN_TICKS));
        }
    }

    /**
     * A structure's reveal delay in ticks: wave travel time within render distance,
     * otherwise scaled linearly between the near and far delays.
     */
    private static long echo(double distance) {
        // The render-distance option times 16 gives the radius in blocks.
        double radius = Minecraft.m_91087_().f_91066_.m_193772_() * 16.0;
        // Inside that radius the delay is the wave's travel time, for example 100 blocks at 2
        // blocks per tick gives 50 ticks.
        if (distance <= radius) return (long) Math.ceil(distance / pulsedSpeed);
        // Outside it the delay is 100 plus 100 times the fraction of RANGE covered, capped at 200
        // from RANGE outward.
        return NEAR_DELAY_TICKS + Math.round((FAR_DELAY_TICKS - NEAR_DELAY_TICKS) * Math.min(1.0, distance / SonarStructures.RANGE));
    }

    /** The translated display name for a structure, falling back to its id. */
    private static Component name(ResourceLocation structure) {
        // The fallback argument is the id string, which is shown when no translation exists.
        return Component.m_264568_("sonar.abyssalascentcore.structure." + structure.m_135827_() + "." + structure.m_135815_(), structure.toString());
    }

    /**
     * The structure's icon, or null — probed once and cached per structure until the resources
     * reload. The texture path mirrors the id.
     */
    private static ResourceLocation icon(ResourceLocation structure) {
        // An Optional is cached even when it is empty, so a structure with no icon is probed only
        // once per resource load.
        return icons.computeIfAbsent(structure, id -> {
            ResourceLocation path = new ResourceLocation("abyssal_ascent",
                    "textures/gui/sonar_structures/" + id.m_135827_() + "/" + id.m_135815_() + ".png");
            return Minecraft.m_91087_().m_91098_().m_213713_(path).map(resource -> path);
        }).orElse(null);
    }

    /** Ages dots out; clears everything when not riding a submarine. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The check runs once per tick at END. With no dots there is nothing to age or clear.
        if (event.phase != TickEvent.Phase.END || dots.isEmpty()) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        Entity vehicle = player == null ? null : player.m_20202_();
        // Leaving the submarine wipes every dot and every eased lift, so nothing carries over to
        // the next ride.
        if (vehicle == null || !SubmarineFloodlights.isSubmarine(vehicle)) {
            dots.clear();
            lifts.clear();
            return;
        }
        long now = player.m_9236_().m_46467_();
        // A dot is removed on the tick after its until tick.
        dots.values().removeIf(d -> now > d.until());
    }

    /** The main camera's position and matrices from the last rendered frame. */
    private static Vec3 camera = Vec3.f_82478_;
    private static Matrix4f view = new Matrix4f();
    private static Matrix4f projection = new Matrix4f();

    /** Captures the main camera's position and matrices after translucent blocks. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the main camera's pass at this stage is captured; other cameras, and frames with no
        // dots, leave the saved values alone.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || dots.isEmpty() || event.getCamera() != Minecraft.m_91087_().f_91063_.m_109153_()) return;
        camera = event.getCamera().m_90583_();
        // Copies are stored, so the matrices used in the GUI pass do not change when the level
        // renderer reuses its own.
        view = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
        projection = new Matrix4f(event.getProjectionMatrix());
    }

    /** Projects and draws every active dot in GUI space, nearest on top. */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn when there are no dots, when either of the two option flags is set, or
        // when there is no player.
        if (dots.isEmpty() || minecraft.f_91066_.f_92062_ || minecraft.f_91066_.f_92063_
                || minecraft.f_91074_ == null) return;
        GuiGraphics graphics = event.getGuiGraphics();
        // The partial tick makes fades move smoothly between ticks.
        double now = minecraft.f_91074_.m_9236_().m_46467_() + (double) event.getPartialTick();
        List<Placed> placed = new ArrayList<>();
        for (Dot dot : dots.values()) {
            Placed on = place(dot, graphics.m_280182_(), graphics.m_280206_(), minecraft.f_91074_.m_20182_(),
                    minecraft.f_91062_, now);
            if (on != null) placed.add(on);
        }
        // Nearest first, so spread gives nearer labels priority; drawing in reverse then puts the
        // nearest on top.
        placed.sort(Comparator.comparingInt(Placed::blocks));
        spread(placed);
        ease(placed);

        graphics.m_280168_().m_85836_();
        // An identity pose means draw works in raw GUI pixels, with its own translations only.
        graphics.m_280168_().m_85850_().m_252922_().identity();
        for (int i = placed.size() - 1; i >= 0; i--) draw(graphics, minecraft.f_91062_, placed.get(i));
        graphics.m_280168_().m_85849_();
    }

    /** Projects, fades and measures one dot — null when hidden this frame. */
    private static Placed place(Dot dot, int width, int height, Vec3 player, Font font, double now) {
        // Alpha is the smaller of the fade-in and fade-out ramps. Ten ticks after showing it is
        // 0.5; before the show tick it is negative and clamps to 0.
        double alpha = Math.min(Math.min(1.0, (now - dot.shows()) / FADE_IN_TICKS),
                Math.min(1.0, (dot.until() - now) / FADE_TICKS));
        int a = (int) Math.round(255 * Math.max(0.0, alpha));
        // Labels that are almost invisible are skipped entirely, and so never push other labels.
        if (a < 5) return null;
        // A camera-relative position, because the captured view matrix is relative to the camera.
        Vector4f clip = new Vector4f((float) (dot.at().f_82479_ - camera.f_82479_),
                (float) (dot.at().f_82480_ - camera.f_82480_), (float) (dot.at().f_82481_ - camera.f_82481_), 1.0F);
        view.transform(clip);
        projection.transform(clip);
        // A point behind the camera has a non-positive w and is hidden.
        if (clip.w <= 0.0F) return null;
        float ndcX = clip.x / clip.w, ndcY = clip.y / clip.w;
        if (Math.abs(ndcX) > 1.0F || Math.abs(ndcY) > 1.0F) return null;
        // Maps NDC to GUI pixels with y flipped: NDC (0, 0) on a 480×270 GUI gives (240, 135).
        int screenX = Math.round((ndcX + 1.0F) / 2.0F * width);
        int screenY = Math.round((1.0F - ndcY) / 2.0F * height);
        // Distance dims the colour; the dot size stays fixed.
        int blocks = (int) Math.round(Math.sqrt(Math.pow(dot.at().f_82479_ - player.f_82479_, 2)
                + Math.pow(dot.at().f_82481_ - player.f_82481_, 2)));
        // Brightness falls linearly from 1 at the player to 0.4 at RANGE; half of RANGE gives 1 −
        // 0.6×0.5 = 0.7.
        float bright = (float) (1.0 - (1.0 - FAR_BRIGHTNESS) * Math.min(1.0, (double) blocks / SonarStructures.RANGE));
        Component text = Component.m_237110_("hud.abyssalascentcore.sonar.distance", blocks);
        float gap = DOT / 2.0F + GAP;
        // The box extents are in unscaled GUI pixels. With an icon, top is −(1.5 + 2) − 18×0.6 =
        // −14.3.
        float top = -gap - ((dot.icon() != null ? ICON : font.f_92711_) + 2) * LABEL_SCALE;
        float bottom = gap + (font.f_92711_ + 2) * LABEL_SCALE;
        // Half-width is the wider of the title (icon or name) and the distance text, plus 2 pixels
        // of padding, then scaled.
        float half = (Math.max(dot.icon() != null ? ICON : font.m_92852_(dot.name()), font.m_92852_(text)) / 2.0F + 2) * LABEL_SCALE;
        return new Placed(dot, screenX, screenY, blocks, a, bright, text, half, top, bottom, 0.0F);
    }

    /**
     * Places labels nearest-first: each label that overlaps one placed before it is
     * lifted until its box sits above the blocker, up to {@link #MOST_PUSHES} times.
     */
    private static void spread(List<Placed> placed) {
        // Starts at 1: the nearest label never moves.
        for (int i = 1; i < placed.size(); i++) {
            Placed on = placed.get(i);
            // A label lifted last frame needs HOLD extra room before it may rest again.
            Lift last = lifts.get(on.dot().key());
            boolean wasLifted = last != null && last.target() > 0.0F;
            for (int push = 0; push < MOST_PUSHES; push++) {
                // The extra HOLD room applies only while a label that was lifted last frame still
                // sits at rest. This keeps it from bouncing between lifted and resting.
                int pad = wasLifted && on.lift() == 0.0F ? HOLD : 0;
                Placed blocker = null;
                // Only nearer labels can block, and the first one found wins.
                for (int j = 0; j < i && blocker == null; j++) {
                    if (on.covers(placed.get(j), pad)) blocker = placed.get(j);
                }
                if (blocker == null) break;
                // The lift is set, not added, so the label's bottom lands SPACING above the
                // blocker's top. Take y 100 with bottom 10 against a blocker whose top is at 81:
                // overlap 29 and lift 33 put the bottom at 77. The loop then checks the other
                // blockers again.
                float overlap = on.y + on.bottom - (blocker.y - blocker.lift + blocker.top);
                on = on.lifted(overlap + SPACING);
            }
            placed.set(i, on);
        }
    }

    /**
     * Exponential decay rate per second for the gap between the drawn lift and the target lift.
     */
    private static final double LIFT_RATE = 14.0;

    /**
     * Eases each label's drawn lift toward this frame's target, frame-rate
     * independent; after a long pause it snaps. Rebuilding the map also drops
     * stale entries.
     */
    private static void ease(List<Placed> placed) {
        long nanos = System.nanoTime();
        double dt = (nanos - liftedAt) / 1_000_000_000.0;
        // At 60 fps this keeps about exp(−14/60) ≈ 0.79 of the gap each frame. A gap of more than
        // 0.25 s, including the very first call when liftedAt is 0, snaps straight to the target.
        float keep = dt > 0.25 ? 0.0F : (float) Math.exp(-LIFT_RATE * dt);
        liftedAt = nanos;
        Map<String, Lift> next = new HashMap<>();
        for (int i = 0; i < placed.size(); i++) {
            Placed on = placed.get(i);
            Lift last = lifts.get(on.dot().key());
            // A label with no history is drawn at its target straight away.
            float drawn = last == null ? on.lift() : on.lift() + (last.drawn() - on.lift()) * keep;
            next.put(on.dot().key(), new Lift(on.lift(), drawn));
            placed.set(i, on.lifted(drawn));
        }
        // Swapping in the rebuilt map drops the lifts of dots that were not placed this frame.
        lifts.clear();
        lifts.putAll(next);
    }

    private static void draw(GuiGraphics graphics, Font font, Placed on) {
        // ARGB: the fade alpha in the top byte over the colour dimmed by distance.
        int colour = (on.alpha() << 24) | dim(on.dot().colour(), on.bright());
        // A lifted label gets a thin leader down to its resting dot.
        int cx = on.x(), cy = on.y();
        if (on.lift() > 0) {
            // The leader runs from the lifted label's bottom edge down to one pixel above the dot.
            int from = Math.round(cy - on.lift() + on.bottom);
            graphics.m_280509_(cx, from, cx + 1, cy - 1, colour);
        }
        // Move to the lifted label position; only the label content is scaled.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cx, cy - on.lift(), 0.0F);
        // Translucent backing behind the label, fading with the dot.
        graphics.m_280509_(Math.round(-on.half()), Math.round(on.top), Math.round(on.half()), Math.round(on.bottom),
                ((on.alpha() * 0x90 / 0xFF) << 24));
        graphics.m_280168_().m_85841_(LABEL_SCALE, LABEL_SCALE, 1.0F);
        drawLabel(graphics, font, on, colour);
        graphics.m_280168_().m_85849_();
        // Drawn after the pop, in unlifted GUI pixels, so the 3-pixel square stays centred on the
        // resting position.
        graphics.m_280509_(cx - 1, cy - 1, cx - 1 + DOT, cy - 1 + DOT, colour);
    }

    /** The label's content: the icon or the name above the distance, in scaled space. */
    private static void drawLabel(GuiGraphics graphics, Font font, Placed on, int colour) {
        Dot dot = on.dot();
        // The gap converted to scaled units: 3.5 / 0.6 ≈ 5.83 rounds to 6, so the distance line
        // starts just below the dot.
        int clear = Math.round((DOT / 2.0F + GAP) / LABEL_SCALE);
        // The title sits above the gap, raised by its own height.
        int top = -clear - (dot.icon() != null ? ICON : font.f_92711_);
        if (dot.icon() != null) {
            RenderSystem.enableBlend();
            // The icon takes its brightness and fade through the shader colour, which is reset
            // afterwards so later GUI drawing is not tinted.
            RenderSystem.setShaderColor(on.bright(), on.bright(), on.bright(), on.alpha() / 255.0F);
            graphics.m_280163_(dot.icon(), -ICON / 2, top, 0, 0, ICON, ICON, ICON, ICON);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.disableBlend();
        } else {
            graphics.m_280653_(font, dot.name(), 0, top, colour);
        }
        graphics.m_280653_(font, on.text(), 0, clear, colour);
    }

    /** Scales a colour's RGB channels by brightness, keeping its hue. */
    private static int dim(int rgb, float bright) {
        // For example, 0xFFAA00 at brightness 0.7 gives r 179, g 119 and b 0, which is 0xB37700.
        int r = Math.round((rgb >> 16 & 0xFF) * bright);
        int g = Math.round((rgb >> 8 & 0xFF) * bright);
        int b = Math.round((rgb & 0xFF) * bright);
        return r << 16 | g << 8 | b;
    }

    @Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Loader {

        private Loader() {}

        @SubscribeEvent
        public static void onRegister(RegisterClientReloadListenersEvent event) {
            // Reloaded resources may add or drop a structure's icon, so each icon is looked up again.
            event.registerReloadListener(new ClearOnReload(icons::clear));
        }
    }
}
