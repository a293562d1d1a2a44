/*
 * Keeps the flashlight beams of the level being drawn in one shared frame and pushes that frame
 * into each patched shader program just before it draws. At the AFTER_SKY stage a Frame is built
 * from FlashlightSpot.lighting, stored under the current level-nesting depth and made current.
 * levelEnded falls back to the enclosing depth's frame, and handDrawn switches to the empty frame.
 * Every switch bumps a version counter, so apply re-uploads a program's uniforms only when its
 * remembered version differs. Depth textures are bound on the top texture units and cached in
 * BOUND across programs.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.mojang.blaze3d.platform.GlStateManager;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * Hands the flashlight beams lit this frame to the programs that shade them: their
 * parameters as uniforms, their depth textures on the last texture units.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class BeamLighting {

    /**
     * Caps the beams per frame. Each uniform array holds MOST_BEAMS vec4s, 16 floats, and the beam
     * samplers take the last MOST_BEAMS texture units.
     */
    private static final int MOST_BEAMS = 4;
    /**
     * Cached result of firstUnit(); -1 means not yet queried.
     */
    private static int firstUnit = -1;

    /**
     * One frame per nesting depth of drawn levels, so an enclosing level's beams come back
     * once a level drawn inside it has ended.
     */
    private static final int MOST_VIEWS = 8;
    /**
     * Scales each beam's own strength before it is sent in the shape's w component, so a beam of
     * strength 1 is sent as 0.9.
     */
    private static final float STRENGTH = 0.9f;
    /**
     * Indexed directly by nesting depth 1 to MOST_VIEWS, so slot 0 is never used.
     */
    private static final Frame[] FRAMES = new Frame[MOST_VIEWS + 1];
    /**
     * The frame apply uploads. It starts as the empty frame, which sends a beam count of zero.
     */
    private static Frame current = Frame.NONE;
    // Bumped whenever `current` changes; each program compares it to the version it last got.
    private static int version;
    /** Whether the programs in use were patched with beam light. */
    private static volatile boolean active;
    /** The texture each unit used last, so steady state binds nothing. */
    private static final int[] BOUND = new int[MOST_BEAMS];

    private BeamLighting() { }

    /** Whether beam light was put into the programs this frame. */
    public static boolean active() {
        return active;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // With a shader pack the pack's terrain patch decides, otherwise the chunk patch.
            active = ShaderPacks.inUse() ? BeamPackPatch.patched() : BeamShaderPatch.chunksPatched();
            int depth = AfterShaderPack.levelDepth();
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // Without patched programs or a client level the empty frame is stored and used, and
            // no beams are collected.
            Frame frame = active && level != null
                    ? frame(level, event.getCamera().m_90583_(), event.getPoseStack().m_85850_().m_252922_())
                    : Frame.NONE;
            // A depth outside 1 to MOST_VIEWS still uses the frame but does not store it, so
            // levelEnded cannot return to it later.
            if (depth >= 1 && depth <= MOST_VIEWS) {
                FRAMES[depth] = frame;
            }
            use(frame);
        }
    }

    /** A level a renderer drew has ended. */
    public static void levelEnded() {
        // Go back to the enclosing level's beams, or to none when there is none to go back to.
        int depth = AfterShaderPack.levelDepth();
        // At depth 3 this reads FRAMES[2], the frame of the level enclosing the one that ends. At
        // depth 1 there is no enclosing slot and outer is null.
        Frame outer = depth >= 2 && depth - 1 <= MOST_VIEWS ? FRAMES[depth - 1] : null;
        if (depth >= 1 && depth <= MOST_VIEWS) {
            FRAMES[depth] = null;
        }
        if (outer != null) {
            use(outer);
        } else if (depth != 1) {
            use(Frame.NONE);
        }
    }

    /** The hand is drawn without beam light. */
    public static void handDrawn() {
        use(Frame.NONE);
    }

    /**
     * Says what the programs shade by now. Each program re-uploads once the version moves;
     * it stays put only when the frame stays empty.
     */
    private static void use(Frame frame) {
        if (frame != current || frame != Frame.NONE) {
            current = frame;
            version++;
            // Clearing BOUND makes apply bind the new frame's textures again, even where a unit
            // already holds the same texture id.
            Arrays.fill(BOUND, 0);
        }
    }

    /** The beams lit from the camera, at most {@link #MOST_BEAMS} of them, as uniform arrays. */
    private static Frame frame(ClientLevel level, Vec3 camera, Matrix4f view) {
        // Only the first MOST_BEAMS entries of the lit list are used, in the list's order.
        List<FlashlightSpot.Lit> lit = FlashlightSpot.lighting(level, camera);
        int count = Math.min(MOST_BEAMS, lit.size());
        Frame frame = new Frame(count, new float[16], new float[16], new float[16], new float[16],
                new float[16], new float[16], new float[16], new float[16], new int[MOST_BEAMS],
                new float[9]);
        // The inverse of the view's rotation, taking view-space directions back to the world.
        new Matrix3f(view).invert().get(frame.viewToWorld());
        for (int i = 0; i < count; i++) {
            FlashlightSpot.Lit beam = lit.get(i);
            // Origins and axes go out as vec4s with w set to 0.
            put(frame.origin(), i, (float) beam.origin().f_82479_, (float) beam.origin().f_82480_, (float) beam.origin().f_82481_, 0);
            put(frame.axis(), i, (float) beam.axis().f_82479_, (float) beam.axis().f_82480_, (float) beam.axis().f_82481_, 0);
            // The shape vec4 packs the tangent of the half angle, a 0, the beam's distance and its
            // scaled strength.
            put(frame.shape(), i, beam.tanHalf(), 0, beam.distance(), STRENGTH * beam.strength());
            // The lens holds four rows of four floats: origin, axis, across, up.
            System.arraycopy(beam.lens(), 0, frame.lensOrigin(), i * 4, 4);
            System.arraycopy(beam.lens(), 4, frame.lensAxis(), i * 4, 4);
            System.arraycopy(beam.lens(), 8, frame.lensAcross(), i * 4, 4);
            System.arraycopy(beam.lens(), 12, frame.lensUp(), i * 4, 4);
            put(frame.clip(), i, beam.clip()[0], beam.clip()[1], beam.clip()[2], beam.clip()[3]);
            // Each beam's depth texture id, bound by apply on unit firstUnit() + i.
            frame.textures()[i] = beam.voxels().depth();
        }
        return frame;
    }

    /**
     * Writes four components into vec4 slot index of a flat array; index 2 fills elements 8 to 11.
     */
    private static void put(float[] into, int index, float a, float b, float c, float d) {
        into[index * 4] = a;
        into[index * 4 + 1] = b;
        into[index * 4 + 2] = c;
        into[index * 4 + 3] = d;
    }

    /** Where the beam samplers sit - the last texture units. Queried once. */
    private static int firstUnit() {
        if (firstUnit < 0) {
            // With 16 image units, for example, the beams use units 12 to 15. The query runs on
            // first use, so a GL context must be current.
            firstUnit = GL11.glGetInteger(GL20.GL_MAX_TEXTURE_IMAGE_UNITS) - MOST_BEAMS;
        }
        return firstUnit;
    }

    /** The beam uniforms of the program currently in use. */
    public static Uniforms uniformsOfCurrentProgram() {
        // Each call queries the current program and looks every location up anew. The result's
        // version starts at -1, so its first apply uploads everything.
        return new Uniforms(GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM));
    }

    /** The beam uniforms of the given program. */
    public static Uniforms uniforms(int program) {
        return new Uniforms(program);
    }

    /**
     * One program's beam uniform locations. `-1` entries GL ignores - a program without
     * beam light.
     */
    public static final class Uniforms {
        final int count;
        final int viewToWorld;
        final int origin;
        final int axis;
        final int shape;
        final int lensOrigin;
        final int lensAxis;
        final int lensAcross;
        final int lensUp;
        final int clip;
        final int tint;
        /**
         * One sampler location per beam, AacoreLensDepth0 to AacoreLensDepth3.
         */
        final int[] occlusion = new int[MOST_BEAMS];
        /** The frame version last uploaded to this program. */
        int version = -1;

        /**
         * A name the program does not declare yields -1. apply skips the whole program when
         * AacoreBeamCount is missing.
         */
        Uniforms(int program) {
            count = GL20.glGetUniformLocation(program, "AacoreBeamCount");
            viewToWorld = GL20.glGetUniformLocation(program, "AacoreViewToWorld");
            origin = GL20.glGetUniformLocation(program, "AacoreOrigin");
            axis = GL20.glGetUniformLocation(program, "AacoreAxis");
            shape = GL20.glGetUniformLocation(program, "AacoreShape");
            lensOrigin = GL20.glGetUniformLocation(program, "AacoreLensOrigin");
            lensAxis = GL20.glGetUniformLocation(program, "AacoreLensAxis");
            lensAcross = GL20.glGetUniformLocation(program, "AacoreLensAcross");
            lensUp = GL20.glGetUniformLocation(program, "AacoreLensUp");
            clip = GL20.glGetUniformLocation(program, "AacoreClip");
            tint = GL20.glGetUniformLocation(program, "AacoreTint");
            for (int i = 0; i < MOST_BEAMS; i++) {
                occlusion[i] = GL20.glGetUniformLocation(program, "AacoreLensDepth" + i);
            }
        }
    }

    /**
     * Puts the current beams into the program the draw is about to use: uploads the uniforms
     * when the program's copy is stale, and binds the beams' depth textures.
     */
    public static void apply(Uniforms at) {
        // A program without the beam count uniform is treated as unpatched: nothing is uploaded or
        // bound.
        if (at.count >= 0) {
            Frame frame = current;
            // version starts at 0 and a fresh Uniforms at -1, so the first apply on any program
            // uploads. After that, a program uploads again only once use() has moved the version.
            if (at.version != version) {
                GL20.glUniform1i(at.count, frame.count());
                GL20.glUniformMatrix3fv(at.viewToWorld, false, frame.viewToWorld());
                GL20.glUniform4fv(at.origin, frame.origin());
                GL20.glUniform4fv(at.axis, frame.axis());
                GL20.glUniform4fv(at.shape, frame.shape());
                GL20.glUniform4fv(at.lensOrigin, frame.lensOrigin());
                GL20.glUniform4fv(at.lensAxis, frame.lensAxis());
                GL20.glUniform4fv(at.lensAcross, frame.lensAcross());
                GL20.glUniform4fv(at.lensUp, frame.lensUp());
                GL20.glUniform4fv(at.clip, frame.clip());
                // The tint stays white.
                GL20.glUniform3f(at.tint, 1, 1, 1);
                for (int i = 0; i < MOST_BEAMS; i++) {
                    // Samplers take a texture unit index, not a texture id, so each beam's sampler
                    // is pointed at its fixed unit.
                    GL20.glUniform1i(at.occlusion[i], firstUnit() + i);
                }
                at.version = version;
            }
            // An empty frame has nothing to bind; its zeroed uniforms are enough.
            if (frame.count() == 0) {
                return;
            }
            // Bind each beam's depth texture where its unit holds another one, then restore
            // the active unit.
            int was = GlStateManager._getActiveTexture();
            boolean switched = false;
            for (int i = 0; i < frame.count(); i++) {
                // BOUND is shared by all programs because texture units are global GL state, so a
                // texture bound for one program still counts for the next.
                if (BOUND[i] != frame.textures()[i]) {
                    GL13.glActiveTexture(GL13.GL_TEXTURE0 + firstUnit() + i);
                    GL11.glBindTexture(GL11.GL_TEXTURE_2D, frame.textures()[i]);
                    BOUND[i] = frame.textures()[i];
                    switched = true;
                }
            }
            // The active unit changed only if some unit was switched; restoring it leaves later
            // binds by the renderer on the unit it expects.
            if (switched) {
                GL13.glActiveTexture(was);
            }
        }
    }

    /** One view's beams, in the layout the uniforms take. */
    private record Frame(
            int count,
            float[] origin,
            float[] axis,
            float[] shape,
            float[] lensOrigin,
            float[] lensAxis,
            float[] lensAcross,
            float[] lensUp,
            float[] clip,
            int[] textures,
            float[] viewToWorld) {
        /**
         * The empty frame has count 0 and all-zero arrays of the full sizes, so uploading it still
         * fills every array uniform.
         */
        static final Frame NONE = new Frame(0, new float[16], new float[16], new float[16],
                new float[16], new float[16], new float[16], new float[16], new float[16],
                new int[MOST_BEAMS], new float[9]);
    }
}
