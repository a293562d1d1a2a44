/*
 * Turns a traced block set into static GPU meshes and draws them through a caller-supplied shader.
 * Both bake methods read each listed position's mark from the traced map, offset it so the anchor
 * block sits at the origin, and write quads into the one shared builder. They then pass the
 * finished data to upload, which returns null when nothing was emitted. A returned buffer can be
 * drawn any number of times through draw. Because the builder is a single static, each bake must
 * finish before another one starts.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * Builds a traced set's block meshes and draws them through a given shader.
 * Each full cube emits only the faces it exposes; any other block emits its own
 * collision boxes, so a slab keeps its half-height and a stair its step. Plants
 * are baked from their block models instead — see {@link #bakePlants}.
 */
final class SonarMeshes {

    /**
     * One builder shared by both bake methods, so bakes must not run at the same time; 65536 is
     * only its starting capacity.
     */
    static final BufferBuilder BUILDER = new BufferBuilder(65536);

    /** Alpha of the solid fill. */
    private static final float HIGHLIGHT_ALPHA = 0.45F;

    /** Reddish tint of plant quads. */
    private static final float PLANT_RED = 1.0F;
    private static final float PLANT_GREEN = 0.35F;
    private static final float PLANT_BLUE = 0.3F;

    /** Alpha of plant quads. */
    private static final float THROUGH_PLANTS_OPACITY = 0.5F;

    private SonarMeshes() {}

    /**
     * Builds one fill mesh for the solid blocks of the set, positioned relative to
     * the anchor. Null when the list is null or nothing was drawn.
     */
    static VertexBuffer bakeSolids(Long2ObjectOpenHashMap<SonarMark> traced, LongArrayList blocks, BlockPos center) {
        if (blocks == null) return null;
        // Position-plus-colour quads: the solid fill carries no texture coordinates.
        BUILDER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        float alpha = HIGHLIGHT_ALPHA;
        for (int s = 0; s < blocks.size(); s++) {
            long pos = blocks.getLong(s);
            SonarMark mark = traced.get(pos);
            // Anchor-relative offsets keep vertex coordinates small, for example block (105, 64,
            // -3) against anchor (100, 60, 0) gives (5, 4, -3).
            double ox = BlockPos.m_121983_(pos) - center.m_123341_();
            double oy = BlockPos.m_122008_(pos) - center.m_123342_();
            double oz = BlockPos.m_122015_(pos) - center.m_123343_();
            // A non-full mark draws every box with all six faces (0x3F) and no culling, so
            // adjacent boxes can overlap.
            if (!mark.full) {
                for (AABB box : mark.boxes) {
                    // The 0.004 growth lifts the fill just off the block's own surfaces.
                    fill(BUILDER, box.m_82386_(ox, oy, oz).m_82400_(0.004), 0x3F, alpha);
                }
            } else {
                // Only faces not covered by a full, non-plant neighbour in the set.
                int exposed = 0;
                // Bit n of the mask is the face for Direction ordinal n, which matches the
                // 0x01..0x20 face bits tested in fill.
                for (Direction dir : Direction.values()) {
                    SonarMark neighbor = traced.get(BlockPos.m_121915_(pos, dir));
                    // A missing, plant or non-full neighbour leaves this face visible. For
                    // example, full non-plant blocks directly above and below clear bits 0 and 1
                    // and leave mask 0x3C, the four side faces.
                    if (neighbor == null || neighbor.plant || !neighbor.full) {
                        exposed |= 1 << dir.ordinal();
                    }
                }
                // A block enclosed on all six sides emits nothing at all.
                if (exposed != 0) {
                    fill(BUILDER, SonarMark.Shapes.UNIT.m_82386_(ox, oy, oz).m_82400_(0.004), exposed, alpha);
                }
            }
        }
        return upload(BUILDER.m_231175_());
    }

    /**
     * Bakes the set's plant members into a textured mesh. The baked model quads
     * are reused for position and texture coordinates and tinted with a fixed
     * reddish colour. Null when the list is null or nothing was drawn.
     */
    static VertexBuffer bakePlants(Long2ObjectOpenHashMap<SonarMark> traced, LongArrayList blocks, BlockPos center) {
        if (blocks == null) return null;
        // This format carries texture coordinates, unlike the solid mesh, because plant quads keep
        // their model textures.
        BUILDER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
        // The vertex stride, in ints, used to index the packed quad data below.
        int stride = DefaultVertexFormat.f_85811_.m_86017_();
        for (int p = 0; p < blocks.size(); p++) {
            long pos = blocks.getLong(p);
            // Float offsets, since they are added straight to the float vertex positions read from
            // the quad.
            float ox = BlockPos.m_121983_(pos) - center.m_123341_();
            float oy = BlockPos.m_122008_(pos) - center.m_123342_();
            float oz = BlockPos.m_122015_(pos) - center.m_123343_();
            // Every listed position must have a mark in the traced map; its state picks the model.
            for (BakedQuad quad : modelOf(traced.get(pos).state)) {
                int[] data = quad.m_111303_();
                for (int v = 0; v < 4; v++) {
                    int i = v * stride;
                    // Offsets 0 to 2 of each vertex are read as position floats and 4 to 5 as
                    // texture coordinates; offset 3 is skipped, and the fixed tint and alpha take
                    // its place.
                    BUILDER.m_5483_(ox + Float.intBitsToFloat(data[i]), oy + Float.intBitsToFloat(data[i + 1]),
                            oz + Float.intBitsToFloat(data[i + 2]))
                            .m_85950_(PLANT_RED, PLANT_GREEN, PLANT_BLUE, THROUGH_PLANTS_OPACITY)
                            .m_7421_(Float.intBitsToFloat(data[i + 4]), Float.intBitsToFloat(data[i + 5]))
                            .m_5752_();
                }
            }
        }
        return upload(BUILDER.m_231175_());
    }

    /**
     * The block model's quads for the state in a fixed order — each face, then the
     * general list — with a fixed seed, so the same state always yields the same quads.
     */
    private static List<BakedQuad> modelOf(BlockState state) {
        BakedModel model = Minecraft.m_91087_().m_91289_().m_110910_(state);
        List<BakedQuad> quads = new ArrayList<>();
        RandomSource random = RandomSource.m_216327_();
        for (Direction dir : Direction.values()) {
            // The seed is reset before every query so each face list, and the general list, sees
            // the same random sequence no matter how many draws the previous query used.
            random.m_188584_(42L);
            quads.addAll(model.getQuads(state, dir, random, ModelData.EMPTY, null));
        }
        random.m_188584_(42L);
        quads.addAll(model.getQuads(state, null, random, ModelData.EMPTY, null));
        return quads;
    }

    /**
     * Uploads a built mesh, or closes it and returns null when there's nothing to
     * draw — shared by {@link #bakeSolids} and {@link #bakePlants}.
     */
    static VertexBuffer upload(BufferBuilder.RenderedBuffer rendered) {
        // An empty result is released here instead of being uploaded, and the null tells the
        // caller there is nothing to draw.
        if (rendered.m_231199_()) {
            rendered.m_231200_();
            return null;
        }
        // The buffer is bound while the data is uploaded and then released from binding; the
        // caller owns the returned buffer.
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        buffer.m_231221_(rendered);
        VertexBuffer.m_85931_();
        return buffer;
    }

    /** Draws a baked mesh through the given shader at the pose's current matrix. */
    static void draw(VertexBuffer buffer, PoseStack poseStack, Matrix4f projection, ShaderInstance shader) {
        // The buffer has to be bound before it can draw with the pose's current matrix, the
        // projection and the shader.
        buffer.m_85921_();
        buffer.m_253207_(poseStack.m_85850_().m_252922_(), projection, shader);
    }

    /** Adds the selected faces of a box's fill to the given consumer. */
    private static void fill(VertexConsumer out, AABB box, int faces, float alpha) {
        // Box corners are cast to float once; (x0,y0,z0) is the minimum corner and (x1,y1,z1) the
        // maximum.
        float x0 = (float) box.f_82288_, y0 = (float) box.f_82289_, z0 = (float) box.f_82290_;
        float x1 = (float) box.f_82291_, y1 = (float) box.f_82292_, z1 = (float) box.f_82293_;
        // The bits are 0x01 bottom (y0), 0x02 top (y1), 0x04 z0, 0x08 z1, 0x10 x0 and 0x20 x1, in
        // that order.
        if ((faces & 0x01) != 0) quad(out, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, alpha);
        if ((faces & 0x02) != 0) quad(out, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, alpha);
        if ((faces & 0x04) != 0) quad(out, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, alpha);
        if ((faces & 0x08) != 0) quad(out, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, alpha);
        if ((faces & 0x10) != 0) quad(out, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, alpha);
        if ((faces & 0x20) != 0) quad(out, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, alpha);
    }

    /**
     * Writes the four corners in the order given, all in the same fixed red with the caller's
     * alpha, so the corner order decides the quad's winding.
     */
    private static void quad(VertexConsumer out,
                             float ax, float ay, float az,
                             float bx, float by, float bz,
                             float cx, float cy, float cz,
                             float dx, float dy, float dz, float alpha) {
        out.m_5483_(ax, ay, az).m_85950_(1.0F, 0.12F, 0.08F, alpha).m_5752_();
        out.m_5483_(bx, by, bz).m_85950_(1.0F, 0.12F, 0.08F, alpha).m_5752_();
        out.m_5483_(cx, cy, cz).m_85950_(1.0F, 0.12F, 0.08F, alpha).m_5752_();
        out.m_5483_(dx, dy, dz).m_85950_(1.0F, 0.12F, 0.08F, alpha).m_5752_();
    }
}
