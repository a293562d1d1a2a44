/*
 * Draws quarry chains and hammers for lines the server streams in through receive, both in the
 * quarry's home dimension and in any other dimension given a height shift. Each packet updates a
 * View keyed by quarry and home. On each frame after entities, views older than STALE_NANOS are
 * dropped. Each remaining view is interpolated from its previous to its latest line over one tick,
 * shifted into the current dimension, and cut to the part inside that dimension's stack range. The
 * chain is drawn with the winch chain renderer and flushed without fog. The hammer uses a model
 * reached by reflection, which stays off after any failure.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.entity.quarry;

import com.github.alexmodguy.alexscaves.client.render.entity.BoundroidWinchRenderer;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class QuarryChainRenderer {

    private static final ResourceLocation CHAIN = new ResourceLocation("minecraft",
            "textures/block/chain.png");
    /**
     * Views with no packet for 300 ms are dropped before drawing.
     */
    private static final long STALE_NANOS = 300_000_000L;
    /**
     * One game tick at 20 ticks a second; the newest line is fully reached this long after its
     * packet arrives.
     */
    private static final double TICK_NANOS = 50_000_000.0;

    /**
     * Keyed by the quarry id mixed with the home dimension's hash, so the same quarry id under two
     * homes gets two views.
     */
    private static final Map<Long, View> VIEWS = new HashMap<>();

    // the hammer model is created by reflection on first use
    private static Object model;
    private static Method animate;
    private static Method render;
    /**
     * Once set, by setup or by a drawing failure, no hammer is drawn again.
     */
    private static boolean broken;

    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean prepare() {
        if (broken) return false;
        if (model != null) return true;
        try {
            Class<?> boundroidModel = Class.forName(
                    "com.github.alexmodguy.alexscaves.client.model.BoundroidModel");
            Object m = boundroidModel.getConstructor().newInstance();
            // animateForQuarry takes two floats; drawHammer passes the animation age and the
            // view's ground.
            animate = boundroidModel.getMethod("animateForQuarry", float.class, float.class);
            // matched by either the SRG or the mapped name, and by arity
            for (Method m2 : boundroidModel.getMethods()) {
                if ((m2.getName().equals("m_7695_") || m2.getName().equals("renderToBuffer"))
                        && m2.getParameterCount() == 8) render = m2;
            }
            // With no eight-argument match the setup fails like any other reflective error; with
            // several matches, the last one found is used.
            if (render == null) throw new NoSuchMethodException("renderToBuffer");
            // Set last, so a failure partway leaves the model null and broken set.
            model = m;
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.error("[quarry debug/client] the hammer model could not be set up", e);
            broken = true;
            return false;
        }
    }

    private QuarryChainRenderer() {}

    private static ResourceLocation hammerTexture(String variant) {
        return SmasherVariants.byId(variant).texture("hammer");
    }

    private static long lastDebug;
    /**
     * At most one message a second across all callers: later ones in that second are dropped, not
     * queued, and the clock advances even when quarry logging is off.
     */
    private static void debug(String msg, Object... args) {
        long now = System.nanoTime();
        if (now - lastDebug < 1_000_000_000L) return;
        lastDebug = now;
        if (QuarryLog.on()) LOGGER.info("[quarry debug/client] " + msg, args);
    }

    public static void receive(ResourceLocation home, long quarry, float[] line, float ground,
                               Map<ResourceLocation, Float> shifts, String variant) {
        var homeDim = ResourceKey.m_135785_(Registries.f_256858_, home);
        // the key mixes the quarry id with the home dimension
        long key = quarry ^ ((long) home.hashCode() << 32);
        var view = VIEWS.computeIfAbsent(key, k -> new View());
        // A NaN first coordinate is the removal signal; the view just found or created is removed
        // under the same key.
        if (Float.isNaN(line[0])) {
            VIEWS.remove(quarry ^ ((long) home.hashCode() << 32));
            return;
        }
        // line holds the chain's top end in its first three floats and the hammer in the next
        // three, both in home coordinates.
        Vec3 top = new Vec3(line[0], line[1], line[2]);
        Vec3 bottom = new Vec3(line[3], line[4], line[5]);
        // a new line re-anchors without a snap: where the hammer is, is where it keeps moving from
        view.previousTop = view.top == null ? top : view.top;
        view.previousBottom = view.bottom == null ? bottom : view.bottom;
        view.top = top;
        view.bottom = bottom;
        view.home = homeDim;
        view.ground = ground;
        view.variant = variant;
        // Cleared before refilling, so a dimension left out of this packet stops drawing the line
        // at once.
        view.shifts.clear();
        for (var e : shifts.entrySet()) {
            view.shifts.put(ResourceKey.m_135785_(Registries.f_256858_, e.getKey()), e.getValue());
        }
        // This timestamp drives both the interpolation and the expiry.
        view.at = System.nanoTime();
        // lastReceive is shared by all quarries, so the logged gap counts from any quarry's last
        // packet.
        if (view.at - lastReceive > 1_000_000_000L && QuarryLog.on()) {
            LOGGER.info("[quarry debug/client] packet: home={} top={} hammer={} shifts={} " +
                            "(gap since last packet {} ms)", home, top, bottom, view.shifts.keySet(),
                    (view.at - lastReceive) / 1_000_000);
        }
        lastReceive = view.at;
    }

    private static long lastReceive;

    /** Draws {@code buffer} under {@code type} with shader fog turned off, then restores the fog. */
    private static void drawWithoutFog(MultiBufferSource.BufferSource buffer, RenderType type) {
        float fogStart = RenderSystem.getShaderFogStart();
        float fogEnd = RenderSystem.getShaderFogEnd();
        FogShape fogShape = RenderSystem.getShaderFogShape();

        // Fog is off only around this flush, because the queued vertices are drawn when the batch
        // for type ends here.
        FogRenderer.m_109017_();
        buffer.m_109912_(type);

        // Restored from the saved values so later rendering in the frame keeps its fog.
        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
        RenderSystem.setShaderFogShape(fogShape);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Only the stage after entities draws, and nothing happens without views.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || VIEWS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        long now = System.nanoTime();
        // Expiry runs before drawing, so a line whose packets stopped disappears within
        // STALE_NANOS.
        expireViews(now);
        if (VIEWS.isEmpty()) return;
        var dimension = level.m_46472_();
        int[] range = StackSpace.range(level);

        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        boolean any = false;

        for (View view : VIEWS.values()) {
            // the shift moves the line from home terms into this dimension's
            boolean isHome = dimension.equals(view.home);
            // Home lines are drawn unshifted; elsewhere the packet's shift for this dimension
            // applies, and a missing shift hides the line here.
            Float shift = isHome ? Float.valueOf(0f) : view.shifts.get(dimension);
            if (shift == null) {
                debug("view skipped: player's dimension {} is neither home {} nor in shifts {}",
                        dimension.m_135782_(), view.home.m_135782_(), view.shifts.keySet());
                continue;
            }

            // Example: 25 ms after a packet t is 0.5, halfway from the previous line to the new
            // one; from 50 ms on it stays at the new line.
            double t = Math.min(1, Math.max(0, (now - view.at) / TICK_NANOS));
            // The shift is subtracted from y only, moving home heights into this dimension's.
            Vec3 top = view.previousTop.m_165921_(view.top, t).m_82492_(0, shift, 0);
            Vec3 bottom = view.previousBottom.m_165921_(view.bottom, t).m_82492_(0, shift, 0);
            double span = top.f_82480_ - bottom.f_82480_;
            // A flat or inverted line has nothing to draw, and its span would divide by zero or
            // flip the fractions below.
            if (span <= 0.0001) {
                debug("view skipped: chain has no length (span {})", span);
                continue;
            }

            // the part of the line inside this dimension's range; home draws from the top
            double from = isHome ? 0 : Math.max(0, (top.f_82480_ - range[1]) / span);
            double to = Math.min(1, (top.f_82480_ - range[0]) / span);
            if (from < to) {
                drawChain(level, camera, pose, buffer, top, bottom, from, to);
                any = true;
            }
            // The hammer head sits 0.75 blocks below the line's lower end.
            Vec3 head = bottom.m_82492_(0, 0.75, 0);
            debug("drawing in {} (home={}): chain {}..{} of line, hammer at y={} (this dimension's y range {}..{}), hammer here={}, model ready={}",
                    dimension.m_135782_(), isHome, from, to, head.f_82480_, range[0], range[1],
                    head.f_82480_ >= range[0] - 3 && head.f_82480_ <= range[1] + 3, !broken);
            // the hammer is drawn within three blocks of this dimension's range
            if (head.f_82480_ >= range[0] - 3 && head.f_82480_ <= range[1] + 3 &&
                    drawHammer(event, level, pose, camera, buffer, view, head)) any = true;
        }
        // Flushes the hammers' queued vertices; chain types were already flushed in drawChain.
        if (any) buffer.m_109911_();
    }

    /**
     * Removes views that got no packet for STALE_NANOS.
     */
    private static void expireViews(long now) {
        // Any view with a packet gap over 300 ms is dropped, even mid-animation.
        boolean expired = VIEWS.values().removeIf(v -> now - v.at > STALE_NANOS);
        if (expired && QuarryLog.on()) {
            LOGGER.info("[quarry debug/client] a quarry view expired: no packet for {} ms " +
                            "(remaining views: {})", STALE_NANOS / 1_000_000, VIEWS.size());
        }
    }

    private static void drawChain(ClientLevel level, Vec3 camera, PoseStack pose,
                                  MultiBufferSource.BufferSource buffer,
                                  Vec3 top, Vec3 bottom, double from, double to) {
        // a is the upper end and b the lower end of the drawn part.
        Vec3 a = top.m_165921_(bottom, from);
        Vec3 b = top.m_165921_(bottom, to);
        // Light is sampled once, at the block holding the segment's midpoint.
        int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(a.m_165921_(b, 0.5)));
        RenderType chainType = RenderType.m_110458_(CHAIN);
        var chain = buffer.m_6299_(chainType);
        pose.m_85836_();
        // The pose is moved to the lower end relative to the camera, and the chain is drawn up to
        // a by the offset a minus b.
        pose.m_85837_(b.f_82479_ - camera.f_82479_, b.f_82480_ - camera.f_82480_, b.f_82481_ - camera.f_82481_);
        BoundroidWinchRenderer.renderChain(a.m_82546_(b), pose, chain, light, OverlayTexture.f_118083_);
        pose.m_85849_();
        // the chain is drawn without fog
        drawWithoutFog(buffer, chainType);
    }

    private static boolean drawHammer(RenderLevelStageEvent event, ClientLevel level, PoseStack pose,
                                      Vec3 camera, MultiBufferSource.BufferSource buffer, View view,
                                      Vec3 head) {
        if (!prepare()) {
            debug("hammer not drawn: its model could not be set up by reflection");
            return false;
        }
        // Game time is cut below a million before the partial tick is added, so the float keeps
        // enough precision for the fraction to matter.
        float age = (level.m_46467_() % 1_000_000L) + event.getPartialTick();
        int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(head));
        var hammer = buffer.m_6299_(RenderType.m_110458_(hammerTexture(view.variant)));
        pose.m_85836_();
        // Raised 1.5 blocks above the head before the model is flipped.
        pose.m_85837_(head.f_82479_ - camera.f_82479_, head.f_82480_ - camera.f_82480_ + 1.5,
                head.f_82481_ - camera.f_82481_);
        // the model is turned upside down about X
        pose.m_252781_(Axis.f_252529_.m_252977_(180));
        try {
            animate.invoke(model, age, view.ground);
            render.invoke(model, pose, hammer, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // a failing model turns the hammer off instead of crashing or flooding the log
            LOGGER.error("[quarry debug/client] drawing the hammer failed, it is turned off", e);
            broken = true;
        }
        pose.m_85849_();
        // Returns true whenever a hammer buffer was requested, even if drawing failed, so the
        // final flush still runs.
        return true;
    }

    /**
     * Holds the latest streamed line for one quarry, plus what is needed to interpolate it and
     * place it in other dimensions.
     */
    private static final class View {
        ResourceKey<Level> home;
        /** The chain's top end, in home terms. */
        Vec3 top;
        /** The hammer, in home terms. */
        Vec3 bottom;
        /** The previous line, interpolated from. */
        Vec3 previousTop;
        Vec3 previousBottom;
        /**
         * Passed to the hammer model's animation as its second argument.
         */
        float ground;
        /** The smasher variant id; empty until the first packet. */
        String variant = "";
        /** Height shift per other dimension; absent means not drawn there. */
        Map<ResourceKey<Level>, Float> shifts = new HashMap<>();
        /**
         * System.nanoTime of the latest packet for this view.
         */
        long at;
    }

}
