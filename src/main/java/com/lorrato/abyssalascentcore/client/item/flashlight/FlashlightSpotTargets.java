/*
 * Keeps the GL objects the flashlight spot shader reads, all in static fields shared across
 * frames: one DepthCopy, a colour copy tracked by sceneColour, and one reused framebuffer. Each
 * copy method creates or resizes its texture only when it has none yet or when main's f_83915_ by
 * f_83916_ size has changed. It then binds main.f_83920_ as the read framebuffer, copies the whole
 * area with glCopyTexSubImage2D, and restores the previous 2D texture and read-framebuffer
 * bindings, so surrounding rendering sees no binding change. DepthCopy.fits tells a caller whether
 * a copy matches main's current size before it is sampled. Every method issues GL calls, so the GL
 * context must be current.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.ShaderLog;
import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * The render targets the flashlight spot shader works with: copies of the
 * main target's depth and colour buffers, and a framebuffer with only the
 * main target's colour attached.
 */
public final class FlashlightSpotTargets {
    private FlashlightSpotTargets() {}

    /**
     * A depth texture copied from a render target, and the size it was
     * copied at.
     */
    static final class DepthCopy {
        /**
         * -1 means no texture has been generated yet; copyDepth generates one on first use and
         * reuses it from then on.
         */
        int texture = -1;
        int width;
        int height;
        /**
         * Set by copyDepth after its copy; nothing shown clears it, so once true, fits rests on
         * the size check alone.
         */
        boolean copied;

        /**
         * True only when a copy exists at main's current f_83915_ by f_83916_ size; e.g. after the
         * target changes from 1920x1080 to 1280x720 this is false until copyDepth runs again.
         */
        boolean fits(RenderTarget main) {
            return copied
                    && width == main.f_83915_
                    && height == main.f_83916_;
        }
    }

    static final DepthCopy FINISHED_DEPTH = new DepthCopy();

    /**
     * A copy of the main target's colour buffer, and the size it was made
     * for.
     */
    static int sceneColour = -1;
    /**
     * Zero until the first copy; while sceneColour is -1 the first call allocates whatever these
     * hold.
     */
    static int sceneColourWidth;
    static int sceneColourHeight;

    /**
     * Copies the main target's colour buffer into {@link #sceneColour},
     * resizing that texture when the target's size has changed.
     */
    static void copySceneColour(RenderTarget main) {
        // Saved because this method binds sceneColour, and the caller's 2D texture binding is put
        // back at the end.
        int wasBound = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        if (sceneColour < 0
                || main.f_83915_ != sceneColourWidth
                || main.f_83916_ != sceneColourHeight) {
            // The texture name is generated only once; a later size change reallocates the same
            // name in place through glTexImage2D.
            if (sceneColour < 0) {
                sceneColour = GlStateManager._genTexture();
            }
            RenderSystem.bindTexture(sceneColour);
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                    GL11.GL_NEAREST);
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                    GL11.GL_NEAREST);
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
                    GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
                    GL12.GL_CLAMP_TO_EDGE);
            // Null data allocates storage at the new size without uploading pixels, and the copy
            // below fills it; nearest filtering and clamped edges make the shader read exact
            // pixels.
            GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8,
                    main.f_83915_, main.f_83916_, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                    (ByteBuffer) null);
            sceneColourWidth = main.f_83915_;
            sceneColourHeight = main.f_83916_;
        }
        int wasReading = GL11.glGetInteger(
                GL30.GL_READ_FRAMEBUFFER_BINDING);
        // Read from the main target's framebuffer, then restore the old one.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
        RenderSystem.bindTexture(sceneColour);
        // Copies the full f_83915_ by f_83916_ area, from the origin of the read framebuffer into
        // level 0 at the origin; the texture must be at least that large, which the resize step
        // above ensures.
        GL11.glCopyTexSubImage2D(
                GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0,
                main.f_83915_, main.f_83916_);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, wasReading);
        RenderSystem.bindTexture(wasBound);
    }

    private static int framebuffer = -1;

    /**
     * Binds a framebuffer that has only {@code main}'s colour texture
     * attached. True when that framebuffer is complete.
     */
    static boolean bindColourOnly(RenderTarget main) {
        // -1 until the first call generates the framebuffer.
        if (framebuffer < 0) {
            framebuffer = GlStateManager.glGenFramebuffers();
        }
        // Created once and reused on every call.
        GlStateManager._glBindFramebuffer(
                GL30.GL_FRAMEBUFFER, framebuffer);
        // The attachment is set on every call, so it always points at whatever main.m_83975_()
        // returns at that moment.
        GlStateManager._glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, main.m_83975_(), 0);
        // The framebuffer stays bound on return, complete or not, and the old binding is not
        // restored; the caller must bind the next framebuffer itself.
        return GlStateManager.glCheckFramebufferStatus(
                GL30.GL_FRAMEBUFFER)
                == GL30.GL_FRAMEBUFFER_COMPLETE;
    }

    /**
     * Logs the depth at the middle of the screen, the number of beams,
     * the shader pack in use and the main target's size and textures.
     */
    static void logDepth(RenderTarget main, int beams) {
        int wasReading = GL11.glGetInteger(
                GL30.GL_READ_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
        float[] depth = new float[1];
        // Reads one depth value at integer half of each size; e.g. a 1919x1079 target is sampled
        // at pixel (959, 539). The read binding is restored straight after.
        GL11.glReadPixels(
                main.f_83915_ / 2, main.f_83916_ / 2, 1, 1,
                GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, depth);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, wasReading);
        ShaderLog.info("flashlight spot depth",
                "middle of the screen " + depth[0]
                        + ", " + beams + " beam(s), shader pack "
                        + ShaderPacks.inUse()
                        + ", main " + main.f_83915_ + "x"
                        + main.f_83916_ + " colour " + main.m_83975_()
                        + " depth " + main.m_83980_());
    }

    /**
     * Copies the main target's depth buffer into {@code into}, resizing
     * its texture when the target's size has changed, and logs the result
     * when shader logging is on.
     */
    static void copyDepth(RenderTarget main, DepthCopy into) {
        int wasBound = GL11.glGetInteger(
                GL11.GL_TEXTURE_BINDING_2D);
        // Same order as copySceneColour: allocate or resize, bind f_83920_ for reading, copy, then
        // restore both bindings, here with 32-bit float depth storage.
        if (into.texture < 0
                || main.f_83915_ != into.width
                || main.f_83916_ != into.height) {
            if (into.texture < 0) {
                into.texture = GlStateManager._genTexture();
            }
            RenderSystem.bindTexture(into.texture);
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                    GL11.GL_NEAREST);
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                    GL11.GL_NEAREST);
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
                    GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
                    GL12.GL_CLAMP_TO_EDGE);
            // Sampled as plain depth values, without depth comparison.
            GlStateManager._texParameter(
                    GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE,
                    GL11.GL_NONE);
            // Because the destination format is a depth format, glCopyTexSubImage2D below takes
            // its data from the read framebuffer's depth buffer, not from its colour.
            GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT32F,
                    main.f_83915_, main.f_83916_, 0,
                    GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT,
                    (FloatBuffer) null);
            into.width = main.f_83915_;
            into.height = main.f_83916_;
        }
        int wasReading = GL11.glGetInteger(
                GL30.GL_READ_FRAMEBUFFER_BINDING);
        // Read from the main target's framebuffer, then restore the old one.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
        RenderSystem.bindTexture(into.texture);
        GL11.glCopyTexSubImage2D(
                GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0,
                main.f_83915_, main.f_83916_);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, wasReading);
        RenderSystem.bindTexture(wasBound);
        // Set only once the copy has been issued at the size just recorded, so fits cannot report
        // true for a texture that has never been filled.
        into.copied = true;
        if (ShaderConfig.logging()) {
            ShaderLog.info("flashlight spot depth copy", "level depth "
                    + AfterShaderPack.levelDepth()
                    + ", GL error " + GL11.glGetError());
        }
    }
}
