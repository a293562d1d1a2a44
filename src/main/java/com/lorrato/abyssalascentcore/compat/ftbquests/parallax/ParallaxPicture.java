/*
 * Draws a texture as nine quads in one batch. The centre quad maps the whole texture onto the
 * board. The four side strips stretch the matching border column or row of texels, and the four
 * corners repeat a single corner texel, so the picture appears to run on past the board out to the
 * given bounds. The shade is applied as the shader colour and reset to white afterwards.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Draws a layer's texture in a single batch of nine quads: the board itself and an
 * edge-clamped margin around it, stretching the border texels out past the given
 * bounds.
 */
final class ParallaxPicture {
    private ParallaxPicture() {
    }

    /**
     * Draw a texture over the board, UVs inset by a hundredth of a texel, with an
     * edge-clamped margin reaching past the given bounds.
     */
    static void draw(GuiGraphics graphics, ResourceLocation texture, float shade, float drawX,
                     float drawY, float boardW, float boardH, int textureW, int textureH,
                     int minX, int minY, int maxX, int maxY) {
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(shade, shade, shade, 1.0f);
        RenderSystem.setShader(GameRenderer::m_172817_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Keeps the UVs a hundredth of a texel inside 0..1; for a 256-texel width that is
        // 0.01/256.
        float insetU = 0.01f / textureW;
        float insetV = 0.01f / textureH;
        float uMax = 1.0f - insetU;
        float vMax = 1.0f - insetV;
        float boardRight = drawX + boardW;
        float boardBottom = drawY + boardH;
        // Each far edge reaches whichever is further out, the bound or the board, plus one pixel.
        // If the bounds lie inside the board, that margin is one pixel wide.
        float farLeft = Math.min(minX, drawX) - 1;
        float farRight = Math.max(maxX, boardRight) + 1;
        float farTop = Math.min(minY, drawY) - 1;
        float farBottom = Math.max(maxY, boardBottom) + 1;
        quad(buffer, pose, drawX, drawY, boardRight, boardBottom, insetU, insetV, uMax, vMax);
        // u0 = u1 = insetU, so the whole left strip samples the texture's left column while v
        // still follows the board's rows.
        quad(buffer, pose, farLeft, drawY, drawX, boardBottom, insetU, insetV, insetU, vMax);
        quad(buffer, pose, boardRight, drawY, farRight, boardBottom, uMax, insetV, uMax, vMax);
        quad(buffer, pose, drawX, farTop, boardRight, drawY, insetU, insetV, uMax, insetV);
        quad(buffer, pose, drawX, boardBottom, boardRight, farBottom, insetU, vMax, uMax, vMax);
        // Corners collapse both u and v to the single corner texel.
        quad(buffer, pose, farLeft, farTop, drawX, drawY, insetU, insetV, insetU, insetV);
        quad(buffer, pose, boardRight, farTop, farRight, drawY, uMax, insetV, uMax, insetV);
        quad(buffer, pose, farLeft, boardBottom, drawX, farBottom, insetU, vMax, insetU, vMax);
        quad(buffer, pose, boardRight, boardBottom, farRight, farBottom, uMax, vMax, uMax, vMax);
        BufferUploader.m_231202_(buffer.m_231175_());
        // Without this reset the shade would tint every later draw.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    private static void quad(BufferBuilder buffer, Matrix4f pose,
                             float x0, float y0, float x1, float y1,
                             float u0, float v0, float u1, float v1) {
        // A rectangle with no width or height, or an inverted one, adds no vertices.
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        buffer.m_252986_(pose, x0, y0, 0).m_7421_(u0, v0).m_5752_();
        buffer.m_252986_(pose, x0, y1, 0).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(pose, x1, y1, 0).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(pose, x1, y0, 0).m_7421_(u1, v0).m_5752_();
    }
}
