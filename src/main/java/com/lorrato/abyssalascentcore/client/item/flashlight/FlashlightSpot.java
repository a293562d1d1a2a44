/*
 * Draws the light spot of each nearby beam as screen-space quads once the level has been rendered.
 * At AFTER_BLOCK_ENTITIES, onRenderLevel stores the projection, model view, camera, fog and
 * possibly a solid depth copy in the View slot for the current AfterShaderPack.levelDepth. Later,
 * levelFinishing takes that projection and clears it, so each capture is drawn from at most once.
 * It then picks the nearest beams, binds a target and sets the uniforms common to all beams once.
 * For each beam and each pass it sets the per-beam uniforms and draws one quad. lighting gives the
 * same per-beam data without drawing.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.ShaderLog;
import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;
import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Draws the light spot of each nearby beam as a screen-space quad, shader pack or not.
 * Two passes are drawn per beam: the spot and its glow.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class FlashlightSpot {

    /**
     * One shader pass: its shader name, strength and dark lift.
     */
    private record Pass(String shader, float strength, float darkLift) {}

    /**
     * Order matters: each beam draws the spot pass, then the glow pass. A pass's strength is
     * multiplied by the beam's own strength into the w of the Beam uniform, and darkLift goes to
     * DarkLift. The shader names double as the keys of SHADERS.
     */
    private static final List<Pass> PASSES = List.of(
            new Pass("flashlight_spot", 1.1F, 12.0F),
            new Pass("flashlight_spot_glow", 0.07F, 0.0F));

    private static final float[] TINT = {1.0F, 1.0F, 1.0F};

    /**
     * Fog distance used under a shader pack, far enough that nothing is fogged.
     */
    private static final float NO_FOG = 100_000.0F;

    /**
     * Near cut applied under a shader pack.
     */
    private static final float HAND_CUT = 0.15F;

    /**
     * Only the nearest beams are drawn.
     **/
    private static final int MOST_BEAMS = 4;

    /**
     * Filled by the callbacks given in registerShaders, keyed by pass shader name. loaded() only
     * compares its size with PASSES, so two passes sharing a shader name could never count as
     * fully loaded.
     */
    private static final Map<String, ShaderInstance> SHADERS = new HashMap<>();

    /**
     * What the level view looked like at AFTER_BLOCK_ENTITIES, one per level depth.
     */
    private static final class View {
        @Nullable Matrix4f projection;
        Matrix4f modelView = new Matrix4f();
        Vec3 camera = Vec3.f_82478_;
        float fogStart;
        float fogEnd;
        /**
         * Copy of the solid depth, taken at AFTER_BLOCK_ENTITIES.
         */
        final FlashlightSpotTargets.DepthCopy solid = new FlashlightSpotTargets.DepthCopy();
    }

    private static final int MOST_VIEWS = 8;

    /**
     * One slot more than MOST_VIEWS, so a level depth indexes the array directly; slot 0 is never
     * used because view() rejects depths below 1.
     */
    private static final View[] VIEWS = new View[MOST_VIEWS + 1];

    /**
     * Whether the driver refused the colour-only framebuffer on the last try;
     * the spots are off then and per-block light is used.
     */
    private static boolean failed;

    /**
     * Returns null for depths outside 1..MOST_VIEWS, otherwise the slot for that depth, created on
     * first use. Captures at different depths never overwrite each other.
     */
    @Nullable
    private static View view(final int depth) {
        if (depth < 1 || depth > MOST_VIEWS) return null;
        if (VIEWS[depth] == null) VIEWS[depth] = new View();
        return VIEWS[depth];
    }

    private FlashlightSpot() {}

    /**
     * Each pass gets its own ShaderInstance, and the registration callback stores it under the
     * pass name. Any IOException from building an instance reaches the caller.
     */
    public static void registerShaders(final RegisterShadersEvent event) throws IOException {
        for (final Pass pass : PASSES) {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            new ResourceLocation("abyssalascentcore", pass.shader()),
                            DefaultVertexFormat.f_85814_), loaded -> SHADERS.put(pass.shader(), loaded));
        }
    }

    /**
     * Whether the spot is drawn here: all shaders loaded and the framebuffer not refused.
     */
    public static boolean active() {
        return !failed && loaded();
    }

    private static boolean loaded() {
        return SHADERS.size() == PASSES.size();
    }

    /**
     * Keeps the projection, model view, camera and fog of the view at this level depth,
     * and a copy of its solid depth when spots will be drawn. Nothing is kept outside
     * the supported depths or during a shadow pass.
     */
    @SubscribeEvent
    public static void onRenderLevel(final RenderLevelStageEvent event) {
        // Only this stage is captured; every other stage returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;

        final View view = view(AfterShaderPack.levelDepth());
        // Also skipped during a shadow pass, so a shadow view never replaces the camera view kept
        // for this depth.
        if (view == null || ShaderPacks.renderingShadowPass()) {
            ShaderLog.info("flashlight spot view",
                    "not kept: level depth " + AfterShaderPack.levelDepth()
                            + ", shadow pass " + ShaderPacks.renderingShadowPass());
            return;
        }

        // The matrices are copied, so later changes the renderer makes to its own projection or
        // pose do not alter the kept view.
        view.projection = new Matrix4f(event.getProjectionMatrix());
        view.modelView = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
        view.camera = event.getCamera().m_90583_();

        // With a shader pack the fog is pushed out of reach.
        final boolean pack = ShaderPacks.inUse();
        view.fogStart = (pack ? NO_FOG : RenderSystem.getShaderFogStart());
        // NO_FOG + 1 keeps the end above the start, so the fog range never collapses to zero
        // width.
        view.fogEnd = (pack ? NO_FOG + 1.0F : RenderSystem.getShaderFogEnd());

        // Copy the solid depth only when spots will be drawn.
        if (loaded() && !BeamLighting.active() && !FloodlightModel.beams().isEmpty())
            FlashlightSpotTargets.copyDepth(Minecraft.m_91087_().m_91385_(), view.solid);
    }

    /**
     * Once the level is finished: copies the scene colour, binds the spot target and
     * draws each of the nearest beams' spots over the scene.
     */
    public static void levelFinishing() {
        // Uses the same level-depth key as the capture, so it reads the View stored during this
        // depth's level render.
        final View view = view(AfterShaderPack.levelDepth());
        if (view == null) return;

        // While BeamLighting is active no spots are drawn, but the capture is still dropped so a
        // later frame cannot reuse it.
        if (BeamLighting.active()) {
            view.projection = null;
            return;
        }
        // A null projection means no AFTER_BLOCK_ENTITIES capture has happened since the last draw
        // at this depth.
        if (view.projection == null || !loaded()) {
            ShaderLog.info("flashlight spot skipped",
                    view.projection == null
                            ? "no view kept this frame (AFTER_BLOCK_ENTITIES not seen)"
                            : SHADERS.size() + "/" + PASSES.size() + " shaders loaded");
            return;
        }
        final Matrix4f viewProjection = view.projection;
        // Cleared before drawing, so a frame that skips the capture skips the spot instead of
        // reusing old matrices.
        view.projection = null;

        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        FlashlightSpotVoxels.forgetOld();
        // With no client level the list is empty; the code below still marks the depth copy as
        // used before returning.
        final List<FloodlightModel.Beam> beams = level == null ? List.of() : nearest(level, view.camera);
        final RenderTarget main = Minecraft.m_91087_().m_91385_();
        // Use the kept depth only when it fits the game buffer.
        final boolean solid = view.solid.fits(main);
        // The kept copy is used up; the next frame takes a new one.
        view.solid.copied = false;
        // Nothing else is drawn or bound for an empty list, but the copy has already been marked
        // used.
        if (beams.isEmpty()) return;

        if (ShaderConfig.logging()) FlashlightSpotTargets.logDepth(main, beams.size());

        {
            // The scene colour is copied before the spot target is bound, because the shaders
            // sample SceneColour while drawing over the scene.
            FlashlightSpotTargets.copySceneColour(main);
            final int finishedDepth = bindSpotTarget(main);
            // -1 means the driver refused the framebuffer; bindSpotTarget has already rebound the
            // main target.
            if (finishedDepth < 0) return;
            // Projection times model view. Every position passed to the shaders is relative to the
            // camera, so this maps camera-relative points straight to clip space.
            final Matrix4f toScreen = new Matrix4f(viewProjection).mul(view.modelView);

            // Set once per frame, because these values are the same for every beam and pass.
            setShared(view, main, toScreen, solid, finishedDepth);
            drawAll(level, beams, toScreen, view.camera, main);
        }
        if (ShaderConfig.logging()) {
            // glGetError returns and clears the oldest pending GL error flag; this only happens
            // when logging is on.
            final int error = GL11.glGetError();
            ShaderLog.info("flashlight spot drawn",
                    beams.size() + " beam(s), level depth " + AfterShaderPack.levelDepth()
                            + ", shader pack " + ShaderPacks.inUse() + ", GL error after: " + error);
        }
    }

    /**
     * Binds the target the spots are drawn into and returns the depth texture of the
     * finished scene, or -1 when the driver refused the colour-only framebuffer.
     * With stencil testing on, the depth is copied and the main target bound instead.
     */
    private static int bindSpotTarget(final RenderTarget main) {
        if (GL11.glIsEnabled(GL11.GL_STENCIL_TEST)) {
            FlashlightSpotTargets.copyDepth(main, FlashlightSpotTargets.FINISHED_DEPTH);
            final int finishedDepth = FlashlightSpotTargets.FINISHED_DEPTH.texture;
            main.m_83947_(true);
            return finishedDepth;
        }
        // failed is rewritten on every non-stencil bind, so one successful bind later turns the
        // spots back on through active().
        failed = !FlashlightSpotTargets.bindColourOnly(main);
        if (failed) {
            ShaderLog.info("flashlight spot framebuffer",
                    "refused by the driver this frame: spots off, per-block light back");
            main.m_83947_(true);
            return -1;
        }
        return main.m_83980_();
    }

    private static void setShared(final View view, final RenderTarget main, final Matrix4f toScreen,
                                  final boolean solid, final int finishedDepth) {
        final Matrix4f inverse = new Matrix4f(toScreen).invert();
        // Set on every loaded shader, so both passes see the same screen mapping, fog and depth
        // textures.
        for (final ShaderInstance spot : SHADERS.values()) {
            spot.m_173356_("InvProjView").m_5679_(inverse);
            spot.m_173356_("ScreenSize").m_7971_(main.f_83915_, main.f_83916_);
            spot.m_173356_("Tint").m_5889_(TINT[0], TINT[1], TINT[2]);
            spot.m_173356_("Fog").m_7971_(view.fogStart, view.fogEnd);
            // The near cut applies only under a shader pack; without one it is zero.
            spot.m_173356_("NearCut").m_5985_(ShaderPacks.inUse() ? HAND_CUT : 0.0F);
            // The kept solid depth when it fits the buffer, otherwise the finished depth.
            spot.m_173350_("DepthSampler", solid ? view.solid.texture : finishedDepth);
            spot.m_173350_("FinalDepth", finishedDepth);
            spot.m_173350_("SceneColour", FlashlightSpotTargets.sceneColour);
        }
    }

    /**
     * Draws each beam with depth test, depth writes, culling and clip plane off,
     * then restores the state found on entry.
     */
    private static void drawAll(final ClientLevel level, final List<FloodlightModel.Beam> beams,
                                final Matrix4f toScreen, final Vec3 camera, final RenderTarget main) {
        // The state is read before anything changes, so the finally block can restore exactly what
        // was found, even if a draw throws.
        final boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        final boolean depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        final boolean clipping = GL11.glIsEnabled(GL11.GL_CLIP_PLANE0);

        RenderSystem.viewport(0, 0, main.f_83915_, main.f_83916_);
        // With DST_COLOR and ONE, the result is dst × (src + 1). For example, a scene value of 0.2
        // under a spot value of 0.5 becomes 0.3, and black stays black.
        RenderSystem.enableBlend();
        // Adds the spot scaled by the scene colour beneath it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.ONE);

        // The quad sits at depth 0 over the whole spot area, so the depth test is switched off to
        // keep it from being rejected. Depth writes are off so the scene's depth is left
        // untouched.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glDisable(GL11.GL_CULL_FACE);

        GL11.glDisable(GL11.GL_CLIP_PLANE0);
        try {
            for (final FloodlightModel.Beam beam : beams) drawBeam(level, beam, toScreen, camera);
        }
        finally {
            if (clipping) GL11.glEnable(GL11.GL_CLIP_PLANE0);
            if (cull) GL11.glEnable(GL11.GL_CULL_FACE);
            GL11.glDepthMask(depthWrite);
            if (depthTest) GL11.glEnable(GL11.GL_DEPTH_TEST);
            RenderSystem.defaultBlendFunc();
            if (!blend) RenderSystem.disableBlend();
            // The main target is bound again last, after the GL state has been restored.
            main.m_83947_(true);
        }
    }

    /**
     * Keeps only beams whose level is this exact level object, sorts them, and returns a view of
     * at most MOST_BEAMS entries from the front of a local list.
     */
    private static List<FloodlightModel.Beam> nearest(final ClientLevel level, final Vec3 camera) {
        final List<FloodlightModel.Beam> inLevel = new ArrayList<>();
        for (final FloodlightModel.Beam beam : FloodlightModel.beams())
            if (beam.level() == level) inLevel.add(beam);
        // Sorted ascending by m_82557_ of each beam's origin against the camera, so the smallest
        // values come first.
        inLevel.sort(Comparator.comparingDouble(beam -> beam.origin().m_82557_(camera)));
        return inLevel.subList(0, Math.min(MOST_BEAMS, inLevel.size()));
    }

    private static void drawBeam(final ClientLevel level, final FloodlightModel.Beam beam,
                                 final Matrix4f toScreen, final Vec3 camera) {
        // Computed once per beam and shared by both passes.
        final Lit lit = lit(level, beam, camera);

        final float[] area = FlashlightSpotGeometry.screenArea(toScreen, lit.origin(), lit.axis(),
                beam.tanHalf(), beam.distance());
        // A null area means the cone's screen box is empty, so neither pass is drawn for this
        // beam.
        if (area == null) return;

        final FlashlightSpot.Voxels voxels = lit.voxels();

        // A beam that goes on beyond a portal is gated at that portal.
        final FloodlightModel.Through gate = beam.beyond() != null ? beam.beyond().through() : null;

        // Each pass has its own ShaderInstance, so every per-beam uniform has to be set again on
        // each pass's shader.
        for (final Pass pass : PASSES) {
            final ShaderInstance spot = SHADERS.get(pass.shader());
            spot.m_173356_("Origin").m_5889_((float) lit.origin().f_82479_, (float) lit.origin().f_82480_,
                    (float) lit.origin().f_82481_);
            spot.m_173356_("Axis").m_5889_((float) lit.axis().f_82479_, (float) lit.axis().f_82480_,
                    (float) lit.axis().f_82481_);
            spot.m_173356_("Clip").m_5805_(lit.clip()[0], lit.clip()[1], lit.clip()[2], lit.clip()[3]);
            setGate(spot, gate, camera);
            // Beam holds tanHalf in x, 0 in y, distance in z and the strength in w. For example,
            // the glow pass on a dry spot-only beam gets 0.07 × 0.875 = 0.06125.
            spot.m_173356_("Beam").m_5805_((float) beam.tanHalf(), 0.0F, (float) beam.distance(),
                    pass.strength() * lit.strength());
            spot.m_173356_("DarkLift").m_5985_(pass.darkLift());
            spot.m_173356_("VoxelOffset").m_5889_(
                    lit.voxelOffset()[0], lit.voxelOffset()[1], lit.voxelOffset()[2]);
            spot.m_173356_("VoxelSize").m_5889_(voxels.sizeX(), voxels.sizeY(), voxels.sizeZ());
            spot.m_173350_("Occlusion", voxels.texture());
            final float[] lens = lit.lens();
            spot.m_173356_("LensOrigin").m_5805_(lens[0], lens[1], lens[2], lens[3]);
            spot.m_173356_("LensAxis").m_5805_(lens[4], lens[5], lens[6], lens[7]);
            spot.m_173356_("LensAcross").m_5805_(lens[8], lens[9], lens[10], lens[11]);
            spot.m_173356_("LensUp").m_5805_(lens[12], lens[13], lens[14], lens[15]);
            spot.m_173350_("LensDepth", voxels.depth());
            // The shader supplier is set per pass, so this quad uses the shader whose uniforms
            // were just set.
            RenderSystem.setShader(() -> spot);

            final BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
            // The corners are minimum x and y, then maximum x, then both maxima, then minimum x,
            // all at z 0. The quad is exactly the box returned by screenArea.
            builder.m_5483_(area[0], area[1], 0.0D).m_5752_();
            builder.m_5483_(area[2], area[1], 0.0D).m_5752_();
            builder.m_5483_(area[2], area[3], 0.0D).m_5752_();
            builder.m_5483_(area[0], area[3], 0.0D).m_5752_();
            BufferUploader.m_231202_(builder.m_231175_());
        }
    }

    /**
     * Everything the shaders are fed for one beam, worked out by FlashlightSpotGeometry.
     */
    record Lit(Vec3 origin, Vec3 axis, float tanHalf, float distance,
               Voxels voxels, float[] voxelOffset, float[] clip, float strength, float[] lens) {}

    /**
     * What one beam lights, relative to the camera.
     */
    static Lit lit(final ClientLevel level, final FloodlightModel.Beam beam, final Vec3 camera) {
        // Delegates to FlashlightSpotGeometry, which holds all the per-beam math.
        return FlashlightSpotGeometry.lit(level, beam, camera);
    }

    /**
     * The nearest beams' lighting, without drawing.
     */
    static List<Lit> lighting(final ClientLevel level, final Vec3 camera) {
        // Calls forgetOld and uses nearest just as levelFinishing does, so it yields the beams
        // that would be drawn, in the same order.
        FlashlightSpotVoxels.forgetOld();
        final List<Lit> lit = new ArrayList<>();
        for (final FloodlightModel.Beam beam : nearest(level, camera))
            lit.add(lit(level, beam, camera));
        return lit;
    }

    /**
     * The occlusion voxel texture with its size, and the lens depth texture.
     */
    record Voxels(int texture, int sizeX, int sizeY, int sizeZ, int depth) {}

    private static void setGate(final ShaderInstance spot, @Nullable final FloodlightModel.Through gate, final Vec3 camera) {
        // With no gate, GateCentre is all zeros, including w; with a gate, w is ON_PORTAL. The
        // other gate uniforms are not written here and keep whatever they last held.
        if (gate == null) {
            spot.m_173356_("GateCentre").m_5805_(0.0F, 0.0F, 0.0F, 0.0F);
            return;
        }
        // The centre is made camera-relative, like Origin. The normal, width and height directions
        // are sent as they are, with the half sizes in w.
        final Vec3 centre = gate.nearCentre().m_82546_(camera);
        spot.m_173356_("GateCentre").m_5805_((float) centre.f_82479_, (float) centre.f_82480_, (float) centre.f_82481_,
                FlashlightSpot.ON_PORTAL);
        spot.m_173356_("GateNormal").m_5889_((float) gate.nearNormal().f_82479_, (float) gate.nearNormal().f_82480_,
                (float) gate.nearNormal().f_82481_);
        spot.m_173356_("GateWidth").m_5805_((float) gate.nearWidth().f_82479_, (float) gate.nearWidth().f_82480_,
                (float) gate.nearWidth().f_82481_, (float) gate.halfWidth());
        spot.m_173356_("GateHeight").m_5805_((float) gate.nearHeight().f_82479_, (float) gate.nearHeight().f_82480_,
                (float) gate.nearHeight().f_82481_, (float) gate.halfHeight());
    }

    /**
     * Fourth component of the gate centre uniform when a gate is set.
     */
    private static final float ON_PORTAL = 0.05F;
}
