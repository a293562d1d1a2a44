/*
 * Builds the GPU texture for one parallax layer from a ParallaxLevels object. The levels arrive
 * either as DXT5 blocks, which are uploaded level by level, or as images, which go through
 * TextureUtil. The constructor must run on the render thread. It always closes the levels, even
 * when an upload throws, and then clamps both wrap directions. The static levels and half build a
 * mip chain from one picture by repeated alpha-weighted halving.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.EXTTextureCompressionS3TC;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

// A parallax layer's texture, uploaded with all of its mip levels at once and clamped at the edges.
final class ParallaxTexture extends AbstractTexture {
    /**
     * Read from levels before the finally block closes them.
     */
    private final float darken;
    /**
     * Caps the halvings, so levels returns at most six images: the original plus five halves.
     */
    private static final int MOST_LEVELS = 5;
    private static final int SMALLEST = 64;

    ParallaxTexture(ParallaxLevels levels) {
        RenderSystem.assertOnRenderThreadOrInit();
        this.darken = levels.darken();
        try {
            if (levels.isCompressed()) {
                uploadCompressed(levels);
            } else {
                // prepareImage takes the highest level index, count - 1, and the size of level 0;
                // each image then goes in at its own level index.
                TextureUtil.prepareImage(this.m_117963_(), levels.count() - 1,
                        levels.width(0), levels.height(0));
                for (int level = 0; level < levels.count(); level++) {
                    levels.image(level).m_85040_(level, 0, 0, true);
                }
            }
        } finally {
            // The texture keeps no reference to the levels, so closing them here frees them
            // whether or not an upload threw.
            levels.close();
        }
        // Clamping stops filtering at one border from pulling in texels from the opposite border.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
                GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
                GL12.GL_CLAMP_TO_EDGE);
    }

    // Uploads the DXT5-compressed levels directly and limits sampling to the levels uploaded.
    private void uploadCompressed(ParallaxLevels levels) {
        // Binding first makes the parameter and upload calls below apply to this texture.
        GlStateManager._bindTexture(this.m_117963_());
        int last = levels.count() - 1;
        // Capping MAX_LEVEL and MAX_LOD at the last uploaded index stops sampling from levels that
        // were never supplied; with four levels, last is 3.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, last);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MIN_LOD, 0);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LOD, last);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_LOD_BIAS, 0.0F);
        for (int level = 0; level <= last; level++) {
            GL13.glCompressedTexImage2D(GL11.GL_TEXTURE_2D, level,
                    EXTTextureCompressionS3TC.GL_COMPRESSED_RGBA_S3TC_DXT5_EXT,
                    levels.width(level), levels.height(level), 0, levels.data(level));
        }
    }

    float darken() {
        return this.darken;
    }

    @Override
    public void m_6704_(ResourceManager manager) {
    }

    // Sharp turns blur off; mipmapping stays on either way.
    void sharp(boolean sharp) {
        this.m_117960_(!sharp, true);
    }

    // The picture followed by successive halves: at most MOST_LEVELS halvings, and none
    // that would leave the width below SMALLEST or the height below one pixel.
    static NativeImage[] levels(NativeImage picture) {
        // For a 1024x512 picture the loop stops at count 5, because 1024 >> 5 is 32, below
        // SMALLEST; that gives widths 1024, 512, 256, 128 and 64. A 4096-wide picture stops at six
        // images instead, because of MOST_LEVELS.
        int count = 1;
        while (count <= MOST_LEVELS
                && picture.m_84982_() >> count >= SMALLEST
                && picture.m_85084_() >> count >= 1) {
            count++;
        }
        NativeImage[] levels = new NativeImage[count];
        levels[0] = picture;
        for (int level = 1; level < count; level++) {
            levels[level] = half(levels[level - 1]);
        }
        return levels;
    }

    // Halves an image by averaging each 2x2 block; colours are weighted by alpha so that
    // transparent texels add no colour of their own.
    private static NativeImage half(NativeImage parent) {
        // Odd sizes round down, so a 129-wide parent gives 64 and drops its last column; the min
        // clamps below only matter for one-pixel parents.
        int width = Math.max(1, parent.m_84982_() / 2), height = Math.max(1, parent.m_85084_() / 2);
        NativeImage child = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                long alpha = 0, weighted0 = 0, weighted1 = 0, weighted2 = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        int argb = parent.m_84985_(
                                Math.min(parent.m_84982_() - 1, x * 2 + dx),
                                Math.min(parent.m_85084_() - 1, y * 2 + dy));
                        // The unsigned shift keeps alpha in 0..255, where >> would sign-extend.
                        long a = argb >>> 24;
                        alpha += a;
                        weighted0 += (argb & 0xFF) * a;
                        weighted1 += (argb >> 8 & 0xFF) * a;
                        weighted2 += (argb >> 16 & 0xFF) * a;
                    }
                }
                // A block with no alpha at all stays fully transparent zero, which also avoids
                // dividing by zero.
                int out = 0;
                if (alpha > 0) {
                    // Alpha rounds to the nearest quarter-sum. Each colour byte goes back to the
                    // bit position it came from, divided by the alpha total. For alphas 255, 255,
                    // 0, 0: (510 + 2) / 4 = 128, and the colour is the average of the two opaque
                    // texels only.
                    out = (int) ((alpha + 2) / 4) << 24
                            | (int) (weighted2 / alpha) << 16
                            | (int) (weighted1 / alpha) << 8
                            | (int) (weighted0 / alpha);
                }
                child.m_84988_(x, y, out);
            }
        }
        return child;
    }
}
