/*
 * Draws the blocks that must come from the live block atlas rather than the baked texture: one
 * glow quad per glowing block, and the animated blocks row by row. Each entry point first asks the
 * cached mesh in ParallaxBaked whether it still holds the current Live layout. Only when it does
 * not is the mesh rebuilt in the shared Tesselator buffer; after that the block atlas is bound and
 * the mesh drawn. Block coordinates are scaled by blockPx, flipped so screen y runs down, and
 * snapped by edge to whole steps of 1/scale. The static scratch arrays are reused for every block,
 * so mesh building must not run on two threads at once.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookProfiler;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;

/** Draws glowing and animated blocks live from the block atlas, over the baked parallax texture. */
final class ParallaxLive {
    /**
     * Scratch corner data for one animated block, made of screen positions and clamped UV
     * fractions, overwritten for each block.
     */
    private static final float[] SX = new float[4], SY = new float[4], FU = new float[4], FV = new float[4];
    /**
     * Weights along the shape's a and b edges, going (0,0), (1,0), (1,1), (0,1) so the four
     * vertices wind around the quad.
     */
    private static final float[] CORNER_S = {0, 1, 1, 0}, CORNER_T = {0, 0, 1, 1};

    private ParallaxLive() {
    }

    /**
     * glowCount is written only on a rebuild and is reused by the profiler on the frames that
     * follow.
     */
    static void glows(ParallaxBaked baked, Live live, Matrix4f modelView) {
        if (baked.glows.isEmpty()) {
            return;
        }
        if (!baked.glowMesh.holds(live)) {
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
            baked.glowCount = glowQuads(builder, baked.glows, live);
            // The last argument records whether any quad was built at all.
            baked.glowMesh.store(live, builder, baked.glowCount > 0);
        }
        QuestBookProfiler.count(QuestBookProfiler.Count.GLOWS, baked.glowCount);
        RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
        RenderSystem.setShader(GameRenderer::m_172814_);
        baked.glowMesh.draw(modelView, RenderSystem.getShader());
    }

    /** One quad per glowing block, cut from its atlas sprite with a small inset and faded by its fog. */
    private static int glowQuads(BufferBuilder builder, List<ParallaxBake.Glow> glows, Live live) {
        int count = 0;
        float scale = live.scale();
        for (ParallaxBake.Glow glow : glows) {
            // Each block covers blockPx screen units; e.g. blockPx 4, scale 2 and glow x 3 give
            // edges 12 and 16, already on the half-unit grid.
            float sx = edge(glow.x() * live.blockPx(), scale);
            float sx1 = edge((glow.x() + 1) * live.blockPx(), scale);
            // Block y counts up from the bottom, so height-1-y gives the block's top edge in
            // screen rows that run down.
            float sy = edge((live.height() - 1 - glow.y()) * live.blockPx(), scale);
            float sy1 = edge((live.height() - glow.y()) * live.blockPx(), scale);
            // Fog 0 keeps full alpha, and fog 1 halves it.
            float alpha = (float) (1 - glow.fog() * 0.5);
            TextureAtlasSprite sprite = glow.sprite();
            float spanU = (sprite.m_118410_() - sprite.m_118409_()) * glow.span();
            float spanV = (sprite.m_118412_() - sprite.m_118411_()) * glow.span();
            // A 2% inset on each side keeps sampling off the sprite border; e.g. span 0.5 of a
            // sprite 0.1 wide gives spanU 0.05 and u from min+0.001 to min+0.049.
            float insetU = spanU * 0.02f;
            float insetV = spanV * 0.02f;
            float u0 = sprite.m_118409_() + insetU;
            float u1 = sprite.m_118409_() + spanU - insetU;
            float v0 = sprite.m_118411_() + insetV;
            float v1 = sprite.m_118411_() + spanV - insetV;
            // Corners go top-left, bottom-left, bottom-right, top-right on screen.
            builder.m_5483_(sx, sy, 0).m_85950_(1, 1, 1, alpha).m_7421_(u0, v0).m_5752_();
            builder.m_5483_(sx, sy1, 0).m_85950_(1, 1, 1, alpha).m_7421_(u0, v1).m_5752_();
            builder.m_5483_(sx1, sy1, 0).m_85950_(1, 1, 1, alpha).m_7421_(u1, v1).m_5752_();
            builder.m_5483_(sx1, sy, 0).m_85950_(1, 1, 1, alpha).m_7421_(u1, v0).m_5752_();
            count++;
        }
        return count;
    }

    static void animated(ParallaxBaked baked, Live live, Matrix4f modelView) {
        if (baked.animated.isEmpty()) {
            return;
        }
        /* One mesh per row and pass, rebuilt only when the live layout changes. */
        if (!baked.liveMeshes.get(0).holds(live)) {
            buildAnimated(baked, live);
        }
        QuestBookProfiler.count(QuestBookProfiler.Count.ANIMATED, baked.animatedCount);
        // When the last build made no base quads, nothing is bound or drawn.
        if (baked.animatedCount == 0) {
            return;
        }
        RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
        /* Flat sprites may wind either way. */
        RenderSystem.disableCull();
        // Mesh row*2 is the row's base pass and row*2+1 its fog pass, as buildAnimated lays them
        // out.
        for (int row = 0; row < baked.rows.size(); row++) {
            // The shader is set again for each row because the previous row's fog pass switched
            // it.
            RenderSystem.setShader(GameRenderer::m_172814_);
            baked.liveMeshes.get(row * 2).draw(modelView, RenderSystem.getShader());
            float fog = baked.rowFogs[row];
            if (fog > 0) {
                /* The row again in its fog colour, faded by the row's fog strength. */
                RenderSystem.setShader(GameRenderer::m_172712_);
                RenderSystem.setShaderColor(1, 1, 1, fog);
                baked.liveMeshes.get(row * 2 + 1).draw(modelView, RenderSystem.getShader());
                // Shader colour is reset so later draws are not faded.
                RenderSystem.setShaderColor(1, 1, 1, 1);
            }
        }
        // Culling is restored for whatever draws next.
        RenderSystem.enableCull();
    }

    /**
     * Builds all rows×2 meshes at once, beginning the shared buffer afresh for each; animatedCount
     * counts only base-pass quads, one per sprite layer.
     */
    private static void buildAnimated(ParallaxBaked baked, Live live) {
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        int count = 0;
        for (int row = 0; row < baked.rows.size(); row++) {
            for (int pass = 0; pass < 2; pass++) {
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
                boolean fogPass = pass == 1;
                // A row without fog still stores an empty fog mesh, so every index matches the
                // current layout.
                int quads = fogPass && baked.rowFogs[row] <= 0 ? 0
                        : animatedPass(builder, baked.rows.get(row), fogPass, live);
                baked.liveMeshes.get(row * 2 + pass).store(live, builder, quads > 0);
                if (!fogPass) {
                    count += quads;
                }
            }
        }
        baked.animatedCount = count;
    }

    /**
     * Adds one quad per sprite layer of each block, coloured by that layer's colour on the base
     * pass or by the block's fog colour on the fog pass, and returns the number of quads.
     */
    private static int animatedPass(BufferBuilder builder, List<ParallaxBake.Animated> blocks,
                                    boolean fogPass, Live live) {
        int count = 0;
        float blockPx = live.blockPx();
        float scale = live.scale();
        for (ParallaxBake.Animated block : blocks) {
            ParallaxBake.Shape s = block.shape();
            /* Screen corners of the block's shape and its UVs as clamped fractions of the sprite. */
            for (int c = 0; c < 4; c++) {
                float cs = CORNER_S[c], ct = CORNER_T[c];
                // Each corner is origin + cs·a + ct·b; e.g. a full-block shape with origin 0, a
                // (1,0) and b (0,1) at block x 2 spans screen x from 2·blockPx to 3·blockPx.
                SX[c] = edge((block.x() + s.x() + cs * s.ax() + ct * s.bx()) * blockPx, scale);
                /* Screen y runs down while the shape's y runs up. */
                SY[c] = edge((live.height() - block.y() - s.y()
                        - cs * s.ay() - ct * s.by()) * blockPx, scale);
                // Clamping to 0.02–0.98 gives the same border inset the glow quads use.
                FU[c] = Math.max(0.02f, Math.min(0.98f, s.u() + cs * s.au() + ct * s.bu()));
                FV[c] = Math.max(0.02f, Math.min(0.98f, s.v() + cs * s.av() + ct * s.bv()));
            }
            List<TextureAtlasSprite> layers = block.sprites();
            for (int i = 0; i < layers.size(); i++) {
                TextureAtlasSprite sprite = layers.get(i);
                int colour = fogPass ? block.fog() : block.colours().get(i);
                // Colours are read as 0xRRGGBB with alpha fixed at 1; the fog strength is applied
                // through the shader colour at draw time.
                float r = (colour >> 16 & 255) / 255f, g = (colour >> 8 & 255) / 255f, b = (colour & 255) / 255f;
                float spanU = (sprite.m_118410_() - sprite.m_118409_()) * block.span();
                float spanV = (sprite.m_118412_() - sprite.m_118411_()) * block.span();
                for (int c = 0; c < 4; c++) {
                    builder.m_5483_(SX[c], SY[c], 0)
                            .m_85950_(r, g, b, 1)
                            .m_7421_(sprite.m_118409_() + spanU * FU[c],
                                    sprite.m_118411_() + spanV * FV[c])
                            .m_5752_();
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Snaps a screen place to the nearest 1/scale step; e.g. with scale 2, 3.3 becomes
     * round(6.6)/2 = 3.5, and scale 0 would give NaN.
     */
    static float edge(float place, float scale) {
        return Math.round(place * scale) / scale;
    }

    /**
     * blockPx is screen units per block, scale is the snapping factor used by edge, and height is
     * the number of block rows used to flip y.
     */
    record Live(float blockPx, float scale, int height) {
    }
}
