/*
 * Reads a block state's baked model into the flat pieces the parallax bake needs: the quads facing
 * the viewer, one side face and a particle layer. look gets the model of the state from the client
 * block renderer, turning it upright first when it is in either axis tag. Every quad query uses a
 * fixed seed of 42, so repeated calls return the same quads. Quad.of lays the front quads out as
 * block-space origins, edges and sprite-relative UVs, and they are sorted by depth; Quad.pixel
 * later samples one quad onto a 16×16 face grid. The side face falls back from the first culled
 * direction that has quads, to the largest unculled quads, and finally to the particle alone.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.client.model.data.ModelData;

/** How a block state looks in flat form, taken from its baked model. */
final class ParallaxLook {
    /** Fraction of a flowing fluid texture used for the particle. */
    private static final float FLOW_SPAN = 0.5f;

    private ParallaxLook() {
    }

    /** The front quads, a side face and the particle of a block state; falling liquids use their
        flowing texture for the particle. */
    static Look look(BlockState state) {
        // The model is looked up for the upright state, while the quads below are still queried
        // with the original state.
        BlockRenderDispatcher renderer = Minecraft.m_91087_().m_91289_();
        BakedModel model = renderer.m_110910_(upright(state));

        List<Quad> front = front(model, state);
        Face side = null;
        // The first of these directions with any culled quads supplies the side, so their order
        // sets the priority.
        for (Direction direction : new Direction[]{
                Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST, Direction.UP}) {
            side = face(model.getQuads(state, direction, RandomSource.m_216335_(42), ModelData.EMPTY, null));
            if (side != null) {
                break;
            }
        }
        // With no culled quads, the unculled ones are filtered down to the biggest in one
        // direction; face returns null again if that leaves none.
        if (side == null) {
            side = face(biggestFacing(model.getQuads(state, null, RandomSource.m_216335_(42), ModelData.EMPTY, null)));
        }
        TextureAtlasSprite sprite = renderer.m_110907_().m_110882_(state);
        TextureAtlasSprite flowing = flowing(state);
        Part particle = flowing != null ? new Part(texture(flowing), false, flowing, FLOW_SPAN)
                : new Part(texture(sprite), false, sprite, 1);
        // A model with no quads at all shows the particle as its side face.
        return new Look(front, side != null ? side : new Face(List.of(particle)), particle);
    }

    /** The flowing texture of a falling liquid, or null. */
    private static TextureAtlasSprite flowing(BlockState state) {
        FluidState fluid = state.m_60819_();
        // Only a LiquidBlock whose fluid passes both checks and has the f_75947_ property set to
        // true gets a flowing texture; anything else leaves look with the block's own particle
        // sprite.
        if (!(state.m_60734_() instanceof LiquidBlock) || fluid.m_76178_() || fluid.m_76170_()) {
            return null;
        }
        if (!fluid.m_61138_(FlowingFluid.f_75947_) || !fluid.m_61143_(FlowingFluid.f_75947_)) {
            return null;
        }
        // The flowing texture is looked up in the block atlas, and a fluid type that reports none
        // yields null.
        ResourceLocation texture = IClientFluidTypeExtensions.of(fluid).getFlowingTexture();
        return texture == null ? null
                : Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(texture);
    }

    /** Blocks in either tag are shown with their axis turned to Y. */
    private static BlockState upright(BlockState state) {
        // States without that axis property are returned unchanged.
        if (!state.m_61138_(BlockStateProperties.f_61365_)) {
            return state;
        }
        return state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_13062_)
                ? state.m_61124_(BlockStateProperties.f_61365_, Direction.Axis.Y) : state;
    }

    /** The south-facing and unculled quads of the model, laid out and sorted by depth. */
    private static List<Quad> front(BakedModel model, BlockState state) {
        // A mutable copy, so the unculled quads can be appended to it.
        List<BakedQuad> quads = new ArrayList<>(model.getQuads(state, Direction.SOUTH, RandomSource.m_216335_(42),
                ModelData.EMPTY, null));
        quads.addAll(model.getQuads(state, null, RandomSource.m_216335_(42), ModelData.EMPTY, null));
        List<Quad> front = new ArrayList<>();
        for (BakedQuad quad : quads) {
            // Quads that are degenerate or face away come back null from Quad.of and are dropped.
            Quad laid = Quad.of(quad, texture(quad.m_173410_()));
            if (laid != null) {
                front.add(laid);
            }
        }
        // Sorted by ascending mean z, so quads further to the south come later.
        front.sort((a, b) -> Float.compare(a.depth(), b.depth()));
        // List.copyOf makes the returned list unmodifiable.
        return List.copyOf(front);
    }

    /** The quads of the first direction that has any (null takes all), keeping those within 90% of
        the largest area; an empty list when there are none. */
    private static List<BakedQuad> biggestFacing(List<BakedQuad> quads) {
        for (Direction direction : new Direction[]{
                Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST, Direction.UP, null}) {
            List<BakedQuad> facing = new ArrayList<>();
            for (BakedQuad quad : quads) {
                // The final null pass keeps every quad, so any non-empty input returns something.
                if (direction == null || quad.m_111306_() == direction) {
                    facing.add(quad);
                }
            }
            if (!facing.isEmpty()) {
                float largest = 0f;
                for (BakedQuad quad : facing) {
                    largest = Math.max(largest, area(quad));
                }
                List<BakedQuad> biggest = new ArrayList<>();
                for (BakedQuad quad : facing) {
                    // Quads within 10% of the largest are kept; e.g. with largest 1.0, a quad of
                    // 0.95 stays and one of 0.5 is dropped.
                    if (area(quad) >= largest * 0.9f) {
                        biggest.add(quad);
                    }
                }
                return biggest;
            }
        }
        return List.of();
    }

    /** Bounding-box area of the quad across the two axes its face lies in. */
    private static float area(BakedQuad quad) {
        // Vertex data is 8 ints per vertex with the position in the first three, as Quad.of also
        // reads it.
        int[] vertices = quad.m_111303_();
        float[] low = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] high = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int corner = 0; corner + 2 < vertices.length; corner += 8) {
            for (int axis = 0; axis < 3; axis++) {
                float value = Float.intBitsToFloat(vertices[corner + axis]);
                low[axis] = Math.min(low[axis], value);
                high[axis] = Math.max(high[axis], value);
            }
        }
        // The axis of the quad's direction is the one the face is flat along, so it is left out;
        // e.g. a south quad spanning 0..1 in x and y has area 1.
        int flat = quad.m_111306_().m_122434_().ordinal();
        float result = 1;
        for (int axis = 0; axis < 3; axis++) {
            if (axis != flat) {
                result *= high[axis] - low[axis];
            }
        }
        return result;
    }

    /**
     * Returning null for no quads lets look move on to the next direction.
     */
    private static Face face(List<BakedQuad> quads) {
        if (quads.isEmpty()) {
            return null;
        }
        List<Part> parts = new ArrayList<>();
        for (BakedQuad quad : quads) {
            // Each quad becomes a full-span layer, and the quad's boolean flag becomes tinted.
            parts.add(new Part(texture(quad.m_173410_()),
                    quad.m_111304_(), quad.m_173410_(), 1));
        }
        return new Face(parts);
    }

    private static ResourceLocation texture(TextureAtlasSprite sprite) {
        // Turns a sprite name such as ns:block/x into the file path ns:textures/block/x.png.
        ResourceLocation name = sprite.m_245424_().m_246162_();
        return new ResourceLocation(name.m_135827_(), "textures/" + name.m_135815_() + ".png");
    }

    /** One texture layer of a face: {@code tinted} layers take the block's colour, {@code span} is
        the fraction of the sprite in use. */
    record Part(ResourceLocation texture, boolean tinted, TextureAtlasSprite sprite, float span) {
        @Override
        public String toString() {
            // Compact text form; e.g. a tinted layer using half its sprite ends in *~0.5.
            return texture + (tinted ? "*" : "") + (span < 1 ? "~" + span : "");
        }
    }

    /** The texture layers shown on a block's side. */
    record Face(List<Part> parts) {
    }

    /**
     * face is never null, because look falls back to the particle.
     */
    record Look(List<Quad> front, Face face, Part particle) {
    }

    /** One front quad in block space, with its UVs as fractions of its sprite. */
    record Quad(ResourceLocation texture, TextureAtlasSprite sprite, boolean tinted,
                float depth, float x, float y, float ax, float ay, float bx, float by,
                float u, float v, float au, float av, float bu, float bv,
                /** Frame height over width, so sampling stays within the first frame. */
                float ratio) {
        /**
         * Eight ints per baked vertex, with the UV pair starting at the fifth.
         */
        private static final int STRIDE = 8, UV = 4;

        /** Lays a baked quad out in block space; null for a quad that is degenerate or does not face
            the viewer. */
        static Quad of(BakedQuad quad, ResourceLocation texture) {
            int[] vertices = quad.m_111303_();
            TextureAtlasSprite sprite = quad.m_173410_();
            float spanU = sprite.m_118410_() - sprite.m_118409_();
            float spanV = sprite.m_118412_() - sprite.m_118411_();
            // Fewer than four vertices would overrun the reads below, and a zero-size sprite would
            // divide by zero, so such quads are skipped.
            if (vertices.length < STRIDE * 4 || spanU == 0 || spanV == 0) {
                return null;
            }
            /* Corner positions, and UVs as fractions of the sprite. */
            float[] px = new float[4], py = new float[4], pz = new float[4];
            float[] pu = new float[4], pv = new float[4];
            for (int i = 0; i < 4; i++) {
                px[i] = Float.intBitsToFloat(vertices[i * STRIDE]);
                py[i] = Float.intBitsToFloat(vertices[i * STRIDE + 1]);
                pz[i] = Float.intBitsToFloat(vertices[i * STRIDE + 2]);
                pu[i] = (Float.intBitsToFloat(vertices[i * STRIDE + UV]) - sprite.m_118409_()) / spanU;
                pv[i] = (Float.intBitsToFloat(vertices[i * STRIDE + UV + 1]) - sprite.m_118411_()) / spanV;
            }
            /* Edges from corner 0; the normal is flipped to agree with the quad's direction. */
            float ax = px[1] - px[0], ay = py[1] - py[0], az = pz[1] - pz[0];
            float bx = px[3] - px[0], by = py[3] - py[0], bz = pz[3] - pz[0];
            // Cross product of edges a and b.
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
            Direction facing = quad.m_111306_();
            // A negative dot with the quad's direction means the corners wind the other way; only
            // nz is flipped because it is all the test below reads.
            if (nx * facing.m_122429_() + ny * facing.m_122430_() + nz * facing.m_122431_() < 0) {
                nz = -nz;
            }
            // The normal must point toward +z, the viewer side, and the quad must have a non-zero
            // area in x and y, which also keeps det in pixel away from 0.
            if (nz <= 0.001f || Math.abs(ax * by - ay * bx) < 0.0001f) {
                return null;
            }
            // Depth is the mean z of the four corners, used by the sort in front.
            float depth = (pz[0] + pz[1] + pz[2] + pz[3]) / 4f;
            float ratio = (float) sprite.m_245424_().m_245330_() / sprite.m_245424_().m_246492_();
            // Only corner 0 and the edges to corners 1 and 3 are stored, so the quad is treated as
            // a parallelogram.
            return new Quad(texture, sprite, quad.m_111304_(), depth,
                    px[0], py[0], ax, ay, bx, by,
                    pu[0], pv[0], pu[1] - pu[0], pv[1] - pv[0], pu[3] - pu[0], pv[3] - pv[0], ratio);
        }

        /** The texel of this quad under the centre of pixel (px, py) of a 16x16 face, or 0 when
            that centre lies outside the quad. */
        int pixel(NativeImage image, int px, int py) {
            // Pixel centre in block units relative to corner 0, with y flipped because face rows
            // run down while block y runs up.
            float dx = (px + 0.5f) / 16 - x;
            float dy = 1 - (py + 0.5f) / 16 - y;
            float det = ax * by - ay * bx;
            // Solves (dx, dy) = s·a + t·b by Cramer's rule; e.g. origin 0, a (1,0), b (0,1) and
            // pixel (8,8) give dx 0.53125 and dy 0.46875, so s 0.53125 and t 0.46875.
            float s = (dx * by - dy * bx) / det, t = (ax * dy - ay * dx) / det;
            // A tolerance of 0.001 keeps pixels on the quad's edges.
            if (s < -0.001f || s > 1.001f || t < -0.001f || t > 1.001f) {
                return 0;
            }
            // The image is treated as one frame wide; the frame height is width×ratio, at least 1
            // and at most the image height, so a tall animation strip is sampled only in its first
            // frame.
            int frame = image.m_84982_();
            int height = Math.min(image.m_85084_(), Math.max(1, Math.round(frame * ratio)));
            // Texel indices are clamped so UV fractions of exactly 1 stay in range.
            int tx = Math.min(frame - 1,
                    Math.max(0, (int) Math.floor((u + s * au + t * bu) * frame)));
            int ty = Math.min(height - 1,
                    Math.max(0, (int) Math.floor((v + s * av + t * bv) * height)));
            return image.m_84985_(tx, ty);
        }

        /** Whether the sprite has more than one frame. */
        boolean moving() {
            return sprite.m_245424_().m_245638_().count() > 1;
        }

        @Override
        public String toString() {
            // Each number is written in rounded thousandths, so 0.5 prints as 500.
            StringBuilder text = new StringBuilder(texture.toString()).append(tinted ? "*" : "").append('@');
            for (float value : new float[]{depth, x, y, ax, ay, bx, by, u, v, au, av, bu, bv}) {
                text.append(Math.round(value * 1000)).append(',');
            }
            return text.toString();
        }
    }
}
