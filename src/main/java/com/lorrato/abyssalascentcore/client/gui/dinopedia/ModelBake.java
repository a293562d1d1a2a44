/*
 * Draws a living entity into an offscreen texture once per model, silhouette flag and slot size,
 * then shows that texture as one textured quad. draw() bakes again when the facing changes,
 * releasing the old target first. free() releases every target and must be called when the
 * pictures are no longer needed. bake() sets up its own projection and model-view and draws
 * through the inventory entity renderer. It reads back the top rows and redraws smaller while the
 * model reaches them, then restores the global render state.
 */
package com.lorrato.abyssalascentcore.client.gui.dinopedia;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/**
 * Every model is first drawn into its own texture, and that picture is what
 * the pages show, so a slot draws one quad instead of running the full entity
 * renderer every frame.
 */
final class ModelBake {

    /** Scale of the bake relative to the slot it fills (supersampling). */
    private static final int RES = 2;
    /** Texture filter of the baked picture. */
    private static final int GL_NEAREST = 0x2600;

    /** Share of the picture's smaller side the model's largest dimension fills at first. */
    private static final float FILL = 0.55f;
    /** Default facing of the figure, in degrees. */
    private static final float FACING = 155f;
    /** How many times the model is drawn at most while fitting it. */
    private static final int FITS = 4;
    /** Pixel rows at the top of the picture that the model must leave empty. */
    private static final int TOP_ROWS = 3;
    /** Per attempt the fill shrinks by this factor. */
    private static final float SHRINK = 0.8f;

    /** One baked picture per model, silhouette and slot size. */
    private final Map<String, Baked> pictures = new HashMap<>();

    /**
     * Draws the model into the slot, from a picture of it.
     *
     * @param turn degrees added to the default facing; a changed facing
     *            bakes the picture again
     */
    void draw(GuiGraphics graphics, ResourceLocation id, LivingEntity entity,
              boolean silhouette, int x, int y, int w, int h, float turn) {
        // Example key: "somemod:raptor#dark@40x60". Facing is not part of the key, so each key
        // keeps one facing at a time.
        String key = id + (silhouette ? "#dark" : "") + "@" + w + "x" + h;
        float facing = FACING + turn;
        Baked old = pictures.get(key);
        // The facing is compared exactly, so a turn that changes every frame bakes a new picture
        // every frame.
        if (old == null || old.facing() != facing) {
            if (old != null) {
                old.target().m_83930_();
            }
            // The picture is RES times the slot size, so a 40x60 slot bakes at 80x120.
            old = new Baked(bake(graphics, entity, silhouette, w * RES, h * RES, facing), facing);
            pictures.put(key, old);
        }
        blit(graphics, old.target(), x, y, w, h);
    }

    void free() {
        for (Baked baked : pictures.values()) {
            baked.target().m_83930_();
        }
        pictures.clear();
    }

    /**
     * Draws the model into a fresh target, and draws it again smaller while
     * its pixels reach the top rows of the picture.
     */
    private static RenderTarget bake(GuiGraphics graphics, LivingEntity entity, boolean silhouette, int pw, int ph, float facing) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Pending GUI drawing is flushed before the new target is bound.
        graphics.m_280262_();
        TextureTarget target = new TextureTarget(pw, ph, true, Minecraft.f_91002_);
        // The clear color is fully transparent, so an alpha of zero means an empty pixel when
        // touchesTop reads it back.
        target.m_83931_(0f, 0f, 0f, 0f);
        target.m_83936_(GL_NEAREST);
        target.m_83954_(Minecraft.f_91002_);
        target.m_83947_(true);

        Matrix4f projection = RenderSystem.getProjectionMatrix();
        VertexSorting sorting = RenderSystem.getVertexSorting();
        // The orthographic box puts y = 0 at the top of the picture. With the view moved to
        // -11000, the model sits inside the 1000 to 21000 depth range.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0f, (float) pw, (float) ph, 0f, 1000f, 21000f),
                VertexSorting.f_276633_);
        PoseStack view = RenderSystem.getModelViewStack();
        view.m_85836_();
        view.m_166856_();
        view.m_252880_(0f, 0f, -11000f);
        RenderSystem.applyModelViewMatrix();

        try {
            face(entity, facing);
            // A floor of 0.3 keeps very small mobs from being scaled far past the picture.
            float size = Math.max(Math.max(entity.m_20205_(), entity.m_20206_()), 0.3f);
            if (silhouette) {
                // Silhouettes are drawn in flat black.
                RenderSystem.setShaderColor(0f, 0f, 0f, 1f);
            }
            float fill = FILL;
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_166856_();
            for (int attempt = 0; attempt < FITS; attempt++) {
                // Example: an 80x120 picture, fill 0.55 and size 2 give a scale of 80 * 0.55 / 2 =
                // 22; one shrink gives 17.6, truncated to 17.
                int scale = Math.max(1, (int) (Math.min(pw, ph) * fill / size));
                // The feet are centered horizontally, a tenth of the height above the bottom, and
                // the Z rotation of pi turns the model upright for this projection.
                InventoryScreen.m_280432_(graphics, pw / 2, ph - ph / 10,
                        scale, new Quaternionf().rotateZ((float) Math.PI), null, entity);
                // The draw must be flushed before the pixels are read back.
                graphics.m_280262_();
                if (!touchesTop(pw, ph)) {
                    break;
                }
                fill *= SHRINK;
                // Clear the target before drawing again at the smaller size.
                target.m_83954_(Minecraft.f_91002_);
                target.m_83947_(true);
            }
            graphics.m_280168_().m_85849_();
            return target;
        } finally {
            // A failed draw must not leave the silhouette tint behind.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            view.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, sorting);
            target.m_83970_();
            minecraft.m_91385_().m_83947_(true);
        }
    }

    private static boolean touchesTop(int pw, int ph) {
        // The buffer holds TOP_ROWS rows of RGBA bytes, 4 per pixel.
        ByteBuffer pixels = MemoryUtil.memAlloc(pw * TOP_ROWS * 4);
        try {
            // glReadPixels counts rows from the bottom, so the last TOP_ROWS rows are the top of
            // the picture under this projection.
            GL11.glReadPixels(0, ph - TOP_ROWS, pw, TOP_ROWS, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            // Only each pixel's alpha byte, at offset 3, is tested.
            for (int i = 3; i < pixels.limit(); i += 4) {
                if ((pixels.get(i) & 0xFF) != 0) {
                    return true;
                }
            }
            return false;
        } finally {
            MemoryUtil.memFree(pixels);
        }
    }

    private static void face(LivingEntity entity, float facing) {
        // The body, head and view rotations and their previous-tick values all get the same angle,
        // so interpolation cannot blend toward an older angle; pitch is set to zero.
        entity.f_20883_ = facing;
        entity.f_20884_ = facing;
        entity.m_146922_(facing);
        entity.f_19859_ = facing;
        entity.m_146926_(0f);
        entity.f_19860_ = 0f;
        entity.f_20885_ = facing;
        entity.f_20886_ = facing;
    }

    private static void blit(GuiGraphics graphics, RenderTarget picture, int x, int y, int w, int h) {
        graphics.m_280262_();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, picture.m_83975_());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The quad uses the current pose, so any GUI transform also applies to the picture.
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // v runs from 0 at the bottom to 1 at the top, because the texture's rows start at the
        // bottom.
        buffer.m_252986_(matrix, x, y + h, 0f).m_7421_(0f, 0f).m_5752_();
        buffer.m_252986_(matrix, x + w, y + h, 0f).m_7421_(1f, 0f).m_5752_();
        buffer.m_252986_(matrix, x + w, y, 0f).m_7421_(1f, 1f).m_5752_();
        buffer.m_252986_(matrix, x, y, 0f).m_7421_(0f, 1f).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Pairs a target with the facing it was baked at, so draw() can tell when to bake again.
     */
    private record Baked(RenderTarget target, float facing) {
    }
}
