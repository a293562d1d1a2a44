/*
 * apply computes a LOD bias from the ratio of internal width to output width and writes it as a
 * texture parameter on the block atlas; reset returns the bias to 0. The last bias written is
 * cached in current, so reset makes GL calls only when needed. Any runtime failure in set marks
 * failed, and apply then does nothing for the rest of the run.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.lorrato.abyssalascentcore.client.config.UpscalingConfig;
import com.mojang.logging.LogUtils;
import com.purescale.client.classic.PurescaleClassicRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.slf4j.Logger;

/**
 * Gives the block atlas a negative mip bias while the level is drawn below the output resolution,
 * so the block textures are sampled at finer levels.
 */
public final class PureScaleMipBias {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static float current;
    private static boolean failed;

    private PureScaleMipBias() {}

    /** Updates the bias for the current upscaling ratio. */
    public static void apply() {
        if (failed) {
            return;
        }
        double strength = UpscalingConfig.mipBiasStrength();
        // Example: drawn 960 and window 1920 with strength 1 gives log2(0.5) = -1, one mip level
        // finer; strength 0.5 gives -0.5.
        int drawn = PurescaleClassicRenderer.internalWidth();
        int window = PurescaleClassicRenderer.outputWidth();
        // A zero or negative strength, no internal width, no downscaling, or an active Iris pack
        // all mean no bias.
        if (strength <= 0 || drawn <= 0 || window <= drawn || PurescaleClassicRenderer.isIrisShaderPackActive()) {
            reset();
            return;
        }
        // Sampling down factor k costs log2(k) levels; the strength is how much of that lands here.
        set((float) (strength * Math.log((double) drawn / window) / Math.log(2)));
    }

    /** Back to vanilla when upscaling stops or a shader pack takes the block textures over. */
    public static void reset() {
        // Skips the GL calls when the bias is already 0, so calling reset every frame costs
        // nothing. An atlas that was never changed counts as 0.
        if (current != 0.0f) {
            set(0.0f);
        }
    }

    private static void set(float bias) {
        try {
            // Binds textures, so it must run on the thread that holds the GL context.
            AbstractTexture atlas = Minecraft.m_91087_().m_91097_()
                    .m_118506_(TextureAtlas.f_118259_);
            // Restore the previous binding so later draws are unaffected.
            int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, atlas.m_117963_());
            GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_LOD_BIAS, bias);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
            // current changes only after every GL call has succeeded.
            current = bias;
        } catch (RuntimeException e) {
            // Once failed is set, apply never retries. reset has no such guard and still calls set
            // while current is nonzero.
            failed = true;
            LOGGER.warn("[Upscaling] could not set the texture bias; left off", e);
        }
    }
}
