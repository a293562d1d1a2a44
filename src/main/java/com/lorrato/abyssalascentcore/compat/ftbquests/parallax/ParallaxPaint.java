/*
 * Renders a baked parallax slice into a NativeImage, one 16-pixel cell per block, with a 15-block
 * side strip on each side of the central region. draw first samples fog, grass and water colours
 * for every pixel column. It then walks the slice from the farthest depth plane to the nearest, so
 * closer blocks blend over farther ones, and finally paints the side strips. Each cell passes
 * through drawCell, which lays down water and works out shading and fog, then through paintBlock,
 * which picks the textures and hands each to paint for resampling, tinting, fogging and blending.
 * Textures are cached in one map per draw and closed before the image is returned.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackBackground;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

/**
 * Draws one parallax image from a baked slice, reading the block textures and writing the pixels.
 *
 * <p>
 * Layout of the image (in blocks, one block = 16 pixels):
 * 
 * <pre>
 *   [ 0..14 ] the left side strip
 *   [ 15..15+width ) the active quest region
 *   [ ...    ) the right side strip, 15 blocks wide
 * </pre>
 */
final class ParallaxPaint {
    private ParallaxPaint() {}

    /**
     * Turn value for an upside-down block: the face is mirrored vertically.
     */
    private static final int FLIPPED = 4;

    /**
     * Blocks already warned about for a missing texture.
     */
    private static final Set<Block> REPORTED = Collections.synchronizedSet(new HashSet<>());

    static NativeImage draw(ParallaxBake.Job job, ParallaxSlice slice) {
        ParallaxSets.SetSpec set = job.set();
        // Width adds 15 blocks on each side. For example, a slice 10 blocks wide gives (10+30)*16
        // = 640 pixels. The image is not closed here; the caller receives it.
        NativeImage image = new NativeImage((slice.width() + 15 + 15) * 16, slice.height() * 16,
                                            true);
        // Caches textures by location for this draw only. computeIfAbsent does not store a null
        // result, so a texture that fails to load is looked up again each time it is used.
        Map<ResourceLocation, NativeImage> textures = new HashMap<>();

        // Per-pixel fog, grass and water colours, sampled by world column.
        int pixels = image.m_84982_();
        int[] fogs = new int[pixels];
        int[] grasses = new int[pixels];
        int[] waters = new int[pixels];
        for (int px = 0; px < pixels; px++) {
            // Subtracting 240 (15 blocks of 16 pixels) puts pixel 240 at the start of the quest
            // region, so left-strip pixels map to columns before firstColumnX. With blocksPerQuest
            // 1, px 256 gives firstColumnX + 16.5/16.
            double at = job.firstColumnX() + (px - 240 + 0.5) / (16.0 * job.blocksPerQuest());
            fogs[px] = ParallaxRegions.colourIn(job.regions(), ParallaxRegions.Kind.FOG, at, set.fog());
            grasses[px] = ParallaxRegions.colourIn(job.regions(), ParallaxRegions.Kind.GRASS, at, set.grass());
            waters[px] = ParallaxRegions.colourIn(job.regions(), ParallaxRegions.Kind.WATER, at, set.water());
        }

        for (int x = 0; x < slice.width(); x++) {
            for (int y = 0; y < slice.height(); y++) {
                // nearest blocks last, so they land on top
                for (int z = slice.depth() - 1; z >= 0; z--) {
                    BlockState state = slice.at(x, y, z);
                    // Blocks listed in the set's glow list are never painted into the baked image.
                    if (state == null
                        || set.glow().contains(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())))
                        continue;
                    // Shifts the column by 15 so the slice lands after the left strip.
                    drawCell(image, textures, job, state, x + 15, y, z,
                             job.drawnLive(x, y, z), job.quadsLive(x, y, z), grasses, fogs, waters);
                }
            }
        }

        // Side strips last.
        drawSides(image, textures, job, slice, grasses, fogs, waters);

        // Null entries are skipped when closing, because only successfully loaded textures need
        // releasing.
        for (NativeImage texture : textures.values())
            if (texture != null)
                texture.close();
        return image;
    }

    /**
     * Paints one block, water under whatever is in it. {@code live} skips the block itself;
     * {@code liveQuads} skips its moving quads.
     */
    private static void drawCell(NativeImage image, Map<ResourceLocation, NativeImage> textures, ParallaxBake.Job job,
                                 BlockState state, int column, int y, int z,
                                 boolean live, boolean liveQuads,
                                 int[] grasses, int[] fogs, int[] waters) {
        ParallaxSets.SetSpec set = job.set();
        ParallaxSets.LayerSpec layer = set.layers().get(job.layerIndex());

        // Flips y so row 0 is the bottom. With a height of 4, y 0 gives top 48.
        int top = (layer.slice().height() - 1 - y) * 16;

        // Water goes under the block on this cell.
        if (layer.water() && state.m_60819_().m_192917_(Fluids.f_76193_))
            fill(image, column * 16, top, waters);

        // A plain water cell gets only the fill above.
        if (ParallaxBake.plainWater(state))
            return;

        if (live)
            return; // drawn live, so not painted here

        double fogAmount = ParallaxDepth.planeFogAmount(set, layer, z);
        // Darkening is weakened by planeTint. With brightness 1, darkening 0.5 and planeTint 0.2,
        // shade is 1 - 0.5*0.8 = 0.6.
        float shade = job.brightness()
                * (float) (1 - ParallaxDepth.planeDarkening(set, layer, z) * (1 - set.planeTint()));
        paintBlock(image, textures, job.looks().get(state), state, column * 16, top, grasses, shade, fogs, fogAmount,
                   turns(set, state), liveQuads);
    }

    /**
     * Paints the left and right side strips from the job's side slices.
     */
    private static void drawSides(NativeImage image, Map<ResourceLocation, NativeImage> textures, ParallaxBake.Job job,
                                  ParallaxSlice slice, int[] grasses, int[] fogs, int[] waters) {
        ParallaxSlice left = job.leftSide();
        ParallaxSlice right = job.rightSide();
        for (int y = 0; y < slice.height(); y++) {
            // Uses the deeper of the two side slices so that every plane of both is visited,
            // farthest first.
            for (int z = Math.max(left.depth(), right.depth()) - 1; z >= 0; z--) {
                for (int x = 0; x < 15; x++)
                    sideCell(image, textures, job, left.at(x, y, z), x, y, z, grasses, fogs, waters);
                for (int x = 0; x < 15; x++)
                    sideCell(image, textures, job, right.at(x, y, z), 15 + slice.width() + x, y, z,
                             grasses, fogs, waters);
            }
        }
    }

    private static void sideCell(NativeImage image, Map<ResourceLocation, NativeImage> textures, ParallaxBake.Job job,
                                 BlockState state, int column, int y, int z,
                                 int[] grasses, int[] fogs, int[] waters) {
        // Only water and blocks with a resolved look are drawn on the sides.
        if (state == null || !ParallaxBake.plainWater(state) && job.looks().get(state) == null)
            return;
        // Side cells are never treated as live, so they are always baked.
        drawCell(image, textures, job, state, column, y, z, false, false, grasses, fogs, waters);
    }

    /** Quarter-turns for a face's texture, read from the block's orientation properties. */
    private static int turns(ParallaxSets.SetSpec set, BlockState state) {
        // Only blocks named in the set's oriented list are rotated; all others use the texture as
        // it is.
        if (!set.oriented().contains(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())))
            return 0;

        Direction pointing = null;
        // The first property checked takes priority when a block has both.
        if (state.m_61138_(BlockStateProperties.f_61372_))
            pointing = state.m_61143_(BlockStateProperties.f_61372_);
        else if (state.m_61138_(BlockStateProperties.f_155997_))
            pointing = state.m_61143_(BlockStateProperties.f_155997_);
        // NORTH, UP and SOUTH fall through to 0 quarter-turns.
        if (pointing != null)
            return switch (pointing) {
                case EAST -> 1;
                case DOWN -> 2;
                case WEST -> 3;
                default -> 0;
            };

        // Otherwise a set boolean property marks the block as flipped.
        if (state.m_61138_(BlockStateProperties.f_61367_) && state.m_61143_(BlockStateProperties.f_61367_))
            return FLIPPED;
        return 0;
    }

    private static void paintBlock(NativeImage image, Map<ResourceLocation, NativeImage> textures, ParallaxLook.Look look,
                                   BlockState state, int left, int top, int[] grasses,
                                   float shade, int[] fogs, double fogAmount, int turns, boolean skipMoving) {
        // Fallback order: front quads, then the face parts rotated by turns, then the particle
        // texture, then a one-time warning.
        boolean drawn = false;
        for (ParallaxLook.Quad quad : look.front()) {
            // Moving quads are left out but still count as drawn.
            if (skipMoving && quad.moving()) {
                drawn = true;
                continue;
            }
            NativeImage texture = textures.computeIfAbsent(quad.texture(), QuestStackBackground::texture);
            if (texture != null) {
                // Quads use 0 turns because quad.pixel does its own texel lookup.
                paint(image, left, top, texture, quad, quad.tinted() ? grasses : null,
                      shade, fogs, fogAmount, 0);
                drawn = true;
            }
        }
        if (!drawn) {
            for (ParallaxLook.Part part : look.face().parts()) {
                NativeImage texture = textures.computeIfAbsent(part.texture(), QuestStackBackground::texture);
                if (texture != null) {
                    paint(image, left, top, texture, null, part.tinted() ? grasses : null,
                          shade, fogs, fogAmount, turns);
                    drawn = true;
                }
            }
            if (!drawn) {
                NativeImage texture = textures.computeIfAbsent(look.particle().texture(), QuestStackBackground::texture);
                if (texture != null)
                    paint(image, left, top, texture, null, null, shade, fogs, fogAmount, turns);
                else
                    warnMissing(state, look.face());
            }
        }
    }

    /**
     * Logs a block with no readable texture, once per block.
     */
    private static void warnMissing(BlockState state, ParallaxLook.Face face) {
        // Set.add returns false for a block already reported, so each block is logged at most
        // once.
        if (REPORTED.add(state.m_60734_()))
            ParallaxBake.LOGGER.warn("Quest parallax: no readable texture for {} (tried {})",
                                     BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()), face.parts());
    }

    private static void fill(NativeImage image, int left, int top, int[] argbs) {
        for (int x = 0; x < 16; x++) {
            int argb = argbs[left + x];
            // Swaps the red and blue bytes to turn ARGB into the image's ABGR order. For example,
            // 0xFF112233 becomes 0xFF332211.
            int abgr = (argb & 0xFF000000) | (argb & 0xFF) << 16 | (argb & 0x0000FF00) | (argb >> 16 & 0xFF);
            for (int y = 0; y < 16; y++)
                image.m_84988_(left + x, top + y, abgr);
        }
    }

    private static int over(int below, int a, int red, int green, int blue) {
        int belowAlpha = below >>> 24 & 0xFF;
        // An opaque texel, or an empty pixel underneath, is written directly without blending.
        if (a == 255 || belowAlpha == 0)
            return a << 24 | blue << 16 | green << 8 | red;
        // Source-over compositing. With a 128 over an opaque pixel, front is about 0.502 and back
        // is about 0.498, so total is 1 and the result stays opaque.
        float front = a / 255f, back = belowAlpha / 255f * (1 - front), total = front + back;
        int r = Math.round((red * front + (below & 0xFF) * back) / total);
        int g = Math.round((green * front + (below >> 8 & 0xFF) * back) / total);
        int b = Math.round((blue * front + (below >> 16 & 0xFF) * back) / total);
        return Math.round(total * 255) << 24 | b << 16 | g << 8 | r;
    }

    /**
     * Resamples one 16x16 face from a (possibly larger) texture, nearest-neighbour.
     */
    private static void paint(NativeImage image, int left, int top, NativeImage texture, ParallaxLook.Quad quad, int[] tints,
                              float brightness, int[] fogs, double fogAmount, int turns) {
        // Scaling by frame/16 picks nearest texels. For a 32-pixel texture, sx 15 reads texel 30,
        // and rows beyond the first frame are never reached.
        int frame = texture.m_84982_(); // animation strips stack frames vertically and square, so the
                                        // width is the frame size
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // -1 (all bits set) means untinted, so the multipliers below become 1.
                int tint = tints == null ? 0xFFFFFFFF : tints[left + x];
                int fog = fogs[left + x];
                float tr = tint == -1 ? 1 : (tint >> 16 & 0xFF) / 255f;
                float tg = tint == -1 ? 1 : (tint >> 8 & 0xFF) / 255f;
                float tb = tint == -1 ? 1 : (tint & 0xFF) / 255f;
                int fr = fog >> 16 & 0xFF;
                int fg = fog >> 8 & 0xFF, fb = fog & 0xFF;

                int sx = turnedX(x, y, turns);
                int sy = turnedY(x, y, turns);
                int pixel = quad == null
                        ? texture.m_84985_(sx * frame / 16, Math.min(texture.m_85084_() - 1, sy * frame / 16))
                        : quad.pixel(texture, sx, sy);
                int a = pixel >>> 24 & 0xFF;
                if (a == 0)
                    continue; // cutout texels stay holes
                // Texels are read in ABGR order, so the low byte is red.
                float r = (pixel & 0xFF) * tr * brightness;
                float g = (pixel >> 8 & 0xFF) * tg * brightness;
                float b = (pixel >> 16 & 0xFF) * tb * brightness;
                // fog after the tint and the shading
                r += (fr - r) * fogAmount;
                g += (fg - g) * fogAmount;
                b += (fb - b) * fogAmount;
                // Clamps before rounding, because fog or brightness above 1 can push channels
                // outside 0..255.
                int red = Math.round(Math.max(0, Math.min(255, r)));
                int green = Math.round(Math.max(0, Math.min(255, g)));
                int blue = Math.round(Math.max(0, Math.min(255, b)));
                // Blend over what is already painted.
                image.m_84988_(left + x, top + y, over(image.m_84985_(left + x, top + y), a, red, green, blue));
            }
        }
    }

    /**
     * Maps cell coordinates to texel coordinates for a face rotated by quarter-turns.
     */
    private static int turnedX(int x, int y, int turns) {
        // A single quarter-turn maps cell (x, y) to texel (y, 15-x). Two quarter-turns mirror both
        // axes.
        return switch (turns) {
            case 1 -> y;
            case 2 -> 15 - x;
            case 3 -> 15 - y;
            default -> x;
        };
    }

    private static int turnedY(int x, int y, int turns) {
        return switch (turns) {
            case 1 -> 15 - x;
            case 2, FLIPPED -> 15 - y;
            case 3 -> x;
            default -> y;
        };
    }
}
