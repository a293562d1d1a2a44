/*
 * Collects, for one parallax layer, everything the painter and the live pass need, then hands the
 * bake itself to ParallaxCache. prepare scans the layer's slice once and fills a
 * BlockState-to-look map that the whole job shares. The same scan gathers glow sprites drawn over
 * the image, plus the moving blocks or quads that the live pass redraws every frame. It then picks
 * or cuts the two side structures, samples fog and water colours per column and records the loaded
 * pack ids. run, keyOf, cachedKey and cacheFile all forward the finished Job to ParallaxCache.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.PackResources;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Gathers what baking a parallax layer needs and hands the bake to the disk cache, which paints
 * the layer only when no matching cached image exists.
 */
final class ParallaxBake {

    /**
     * Shared with ParallaxCache, which logs its cache read and write failures here.
     */
    static final Logger LOGGER = LogUtils.getLogger();
    
    private ParallaxBake() {}

    /** Side columns added left and right of the slice, in blocks. */
    static final int LEFT = 15, RIGHT = 15;

    /** Pixels per block in the baked image. */
    static final int BASE = 16;

    /**
     * Everything a bake needs, gathered by {@link #prepare}.
     */
    record Job(ParallaxSets.SetSpec set, int layerIndex, String cache,
               double firstColumnX, double blocksPerQuest, float brightness,
               List<ParallaxRegions.Region> regions,
               Map<BlockState, ParallaxLook.Look> looks,
               List<Glow> glows,
               /** Moving blocks and quads, farthest plane first — the live pass redraws them. */
               List<Animated> animated,
               /** Side structures, left and right: the layer's own or ones cut from the slice. */
               ParallaxSlice leftSide, ParallaxSlice rightSide,
               /** Plane fog and shade, with the fog and water colour of each column. */
               Tint tint,
               /** Loaded resource packs, in order — identifies which recoloured art a bake uses. */
               String packs) {

        /** Whether the block at {@code (x, y, z)} is painted as a moving mesh, for the live pass
         *  to redraw each frame instead of copying the baked pixels. */
        boolean drawnLive(int x, int y, int z) {
            // Matches only whole-block entries, those with over false, which animated creates.
            // prepare adds either these or per-quad entries for one position, never both, because
            // it uses an else-if.
            for (var one : animated) if (!one.over() && one.x() == x && one.y() == y && one.z() == z) return true;
            return false;
        }

        /** Whether some quads of the block move while the rest does not. The still parts are
         *  painted into the static image as usual; only these quads are redrawn each frame. */
        boolean quadsLive(int x, int y, int z) {
            // Matches the per-quad entries, with over true, that liveQuads makes. Several entries
            // can share one position, one per moving quad, and any one of them makes this true.
            for (var one : animated) if (one.over() && one.x() == x && one.y() == y && one.z() == z) return true;
            return false;
        }
    }

    /** A glowing block's front sprite, drawn over the baked image. */
    record Glow(int x, int y, TextureAtlasSprite sprite,
                         double fog, float span) {}

    /** A moving block, or one moving quad of a block, with its sprites and shaded colours. */
    record Animated(int x, int y, int z,
                         List<TextureAtlasSprite> sprites, List<Integer> colours, int fog, double fogAmount, float span,
                         Shape shape, boolean over) {}

    /** Where a moving quad sits on its block and which sprite rectangle it shows. */
    record Shape(float x, float y, float ax, float ay, float bx, float by,
                         float u, float v, float au, float av, float bu, float bv) {
        /**
         * Unit face with origin (0, 0) and edges (1, 0) and (0, 1). Its texture starts at (u, v) =
         * (0, 1) and steps +1 in u along the first edge and -1 in v along the second, so the whole
         * sprite rectangle is spread over the face.
         */
        static final Shape WHOLE = new Shape(0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, -1);
    }

    /** A layer's plane fog amount and shade, with the fog and water colour of each column. */
    record Tint(double fog, double shade, int[] fogs, int[] waters) {

        /**
         * Shades the colour, then blends it toward the column's fog colour by the fog amount.
         */
        int apply(int argb, double x) {
            // Floor, then clamp: x = -3 uses column 0, x = 2.9 uses column 2, and any x past the
            // end uses the last column.
            int column = Math.max(0, Math.min(fogs.length - 1, (int) Math.floor(x)));
            int fogColour = fogs[column];
            // Alpha passes through unchanged; only the colour bytes at shifts 0, 8 and 16 are
            // recomputed.
            int result = argb & 0xFF000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                double channel = ((argb >> shift) & 0xFF) * shade;
                // Example: with shade 0.5 and fog 0.25, red 128 against fog red 255 gives 64 *
                // 0.75 + 255 * 0.25 = 111.75, rounded to 112.
                channel = channel * (1.0 - fog) + ((fogColour >> shift) & 0xFF) * fog;
                // Clamped to 0..255 before packing, so a shade above 1 cannot spill into the next
                // byte.
                result |= ((int) Math.round(Math.max(0.0, Math.min(255.0, channel)))) << shift;
            }
            return result;
        }

        /** Still-water tint at scene {@code x}, read from the column's region colour. */
        int water(double x) {
            return waters[Math.max(0, Math.min(waters.length - 1, (int) Math.floor(x)))];
        }
    }

    /** Gather one layer job. */
    static Job prepare(ParallaxSets.SetSpec set, int layerIndex, String chapter, String cache,
                               double firstColumnX, double blocksPerQuest, float brightness) {

        var layer = set.layers().get(layerIndex);
        var slice = layer.slice();
        var regions = ParallaxRegions.regions(chapter);
        // With no chapter regions, the reset firstColumnX is also what the Job carries. Column
        // positions, tints and the cache key then all use 0 rather than the caller's value, so the
        // reset has to come before defaultRegions.
        if (regions.isEmpty()) {
            // The default regions start at the scene origin.
            firstColumnX = 0.0;
            regions = set.defaultRegions(firstColumnX, blocksPerQuest);
        }

        // One look per distinct BlockState, filled by the scan, inFront, addGlow and side and
        // later hashed into the cache key. computeIfAbsent makes sure each look is built only
        // once.
        Map<BlockState, ParallaxLook.Look> looks = new HashMap<>();
        List<Glow> glows = new ArrayList<>();
        List<Animated> animated = new ArrayList<>();
        // Smaller z lies in front: inFront and addGlow test the cells below the current z in the
        // same x, y column.
        for (int x = 0; x < slice.width(); x++)
            for (int y = 0; y < slice.height(); y++)
                for (int z = 0; z < slice.depth(); z++) {
                    BlockState state = slice.at(x, y, z);
                    if (state == null) continue;
                    // Glow blocks are tested before the water check and never become animated
                    // entries.
                    if (set.glow().contains(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()))) {
                        addGlow(glows, set, layer, slice, looks, state, x, y, z);
                        continue;
                    }
                    // Plain water gets no look of its own.
                    if (plainWater(state)) continue;
                    ParallaxLook.Look look = looks.computeIfAbsent(state, ParallaxLook::look);
                    // A block whose face parts include a flip-book is redrawn whole; only when
                    // none does are its moving front quads considered. In both cases it goes live
                    // only when every cell in front is empty, plain water or moving itself.
                    if (moves(look) && inFront(slice, looks, x, y, z)) {
                        animated.add(animated(set, layer, look, x, y, z, firstColumnX, blocksPerQuest, regions, brightness));
                    } else if (movingQuads(look) && inFront(slice, looks, x, y, z)) {
                        // The part that moves draws live; the rest of the block bakes like any other.
                        animated.addAll(liveQuads(set, layer, look, x, y, z, firstColumnX, blocksPerQuest, regions, brightness));
                    }
                }

        // Runs after the main scan and adds looks for the side blocks to the same map, so the
        // cache key also covers the sides.
        ParallaxSlice leftSide = side(set, layer.left(), slice, true, looks);
        ParallaxSlice rightSide = side(set, layer.right(), slice, false, looks);

        // Loaded pack ids in order: a change to any of them is a change in the art these bake.
        var packs = Minecraft.m_91087_().m_91098_().m_7536_()
                .map(PackResources::m_5542_).collect(Collectors.joining(","));

        // animated is sorted farthest plane first here; ParallaxBaked depends on that order to
        // split it into per-plane runs.
        return new Job(set, layerIndex, cache, firstColumnX, blocksPerQuest, brightness,
                regions, looks, glows, sortedBackFirst(animated), leftSide, rightSide,
                tint(set, layer, slice, firstColumnX, blocksPerQuest, regions, brightness), packs);
    }

    /** Fog and water colour per column of one layer, with the front plane's fog amount and shade. */
    private static Tint tint(ParallaxSets.SetSpec set, ParallaxSets.LayerSpec layer,
                                     ParallaxSlice slice, double firstColumnX, double blocksPerQuest,
                                     List<ParallaxRegions.Region> regions, float brightness) {
        // One entry per slice column, sampled at the column's centre in scene units, with the
        // set's fog or water colour passed along to colourIn.
        int width = slice.width();
        int[] fogs = new int[width];
        int[] waters = new int[width];
        for (int x = 0; x < width; x++) {
            // Example: firstColumnX 2, blocksPerQuest 4 and x = 3 give 2 + 3.5 / 4 = 2.875.
            double at = firstColumnX + (x + 0.5) / blocksPerQuest;
            fogs[x] = ParallaxRegions.colourIn(regions, ParallaxRegions.Kind.FOG, at, set.fog());
            waters[x] = ParallaxRegions.colourIn(regions, ParallaxRegions.Kind.WATER, at, set.water());
        }
        // Plane 0 is the front plane, and planeTint softens the darkening. Darkening 0.4,
        // planeTint 0.25 and brightness 1 give 1 - 0.4 * 0.75 = 0.7. animated and liveQuads apply
        // the same formula at the block's own z.
        double shade = brightness * (1.0 - ParallaxDepth.planeDarkening(set, layer, 0) * (1.0 - set.planeTint()));
        return new Tint(ParallaxDepth.planeFogAmount(set, layer, 0), shade, fogs, waters);
    }

    /** The side architecture for one edge: the set's own structure when the file has one, a piece
     *  cut from the layer when it does not. Looks are computed for its blocks too. */
    private static ParallaxSlice side(ParallaxSets.SetSpec set, ParallaxSlice own,
                                              ParallaxSlice slice, boolean left,
                                              Map<BlockState, ParallaxLook.Look> looks) {
        // A side structure supplied by the layer wins. Otherwise one is cut from the slice, with
        // the same glow test passed in as a predicate.
        ParallaxSlice picked = own != null ? own
                : ParallaxSides.auto(slice, left, state ->
                set.glow().contains(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        for (int x = 0; x < picked.width(); x++)
            for (int y = 0; y < picked.height(); y++)
                for (int z = 0; z < picked.depth(); z++) {
                    BlockState state = picked.at(x, y, z);
                    if (state == null || plainWater(state)) continue;
                    looks.computeIfAbsent(state, ParallaxLook::look);
                }
        return picked;
    }

    /** True when any painted quad points at a stitched flip-book instead of a single frame. */
    private static boolean moves(ParallaxLook.Look look) {
        // Checks look.face().parts(), not look.front(). A block counts as moving when the count
        // read from any part's sprite is above one.
        for (var part : look.face().parts())
            if (part.sprite().m_245424_().m_245638_().count() > 1) return true;
        return false;
    }

    /** Plain water blocks, which get no look of their own. */
    static boolean plainWater(BlockState state) {
        return state.m_60713_(Blocks.f_49990_) || state.m_60713_(Blocks.f_50628_);
    }

    /** True when every slice block in front of {@code (x, y, z)} is empty, plain water or itself
     *  moving. */
    private static boolean inFront(ParallaxSlice slice, Map<BlockState, ParallaxLook.Look> looks, int x, int y, int z) {
        // Scans z = 0 up to, but not including, z in the same x, y, so a block at z = 0 always
        // passes.
        for (int front = 0; front < z; front++) {
            BlockState state = slice.at(x, y, front);
            if (state != null && !plainWater(state) && !moves(looks.computeIfAbsent(state, ParallaxLook::look)))
                return false;
        }
        return true;
    }

    private static Animated animated(ParallaxSets.SetSpec set,
                                             ParallaxSets.LayerSpec layer, ParallaxLook.Look look,
                                             int x, int y, int z, double firstColumnX,
                                             double blocksPerQuest,
                                             List<ParallaxRegions.Region> regions, float brightness) {
        // Fog and grass colours come from the column centre, while fog amount and shade come from
        // the block's own plane z.
        double at = firstColumnX + (x + 0.5) / blocksPerQuest;
        int fog = ParallaxRegions.colourIn(regions, ParallaxRegions.Kind.FOG, at, set.fog());
        int grass = ParallaxRegions.colourIn(regions, ParallaxRegions.Kind.GRASS, at, set.grass());
        double fogAmount = ParallaxDepth.planeFogAmount(set, layer, z);
        double shade = brightness * (1.0 - ParallaxDepth.planeDarkening(set, layer, z) * (1.0 - set.planeTint()));
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        // One sprite and one colour per face part, in the same order. Tinted parts take the region
        // grass colour and the others take white, both scaled by the plane shade.
        for (var part : look.face().parts()) {
            sprites.add(part.sprite());
            colours.add(shaded(part.tinted() ? grass : 0xFFFFFF, shade));
        }
        // span is taken from the first part only. The whole-face shape with over false is exactly
        // what drawnLive matches.
        return new Animated(x, y, z, List.copyOf(sprites), List.copyOf(colours), fog, fogAmount,
                look.face().parts().get(0).span(), Shape.WHOLE, false);
    }

    /** The moving quads of a block as live pieces; the still ones stay in the baked image. */
    private static List<Animated> liveQuads(ParallaxSets.SetSpec set,
                                                     ParallaxSets.LayerSpec layer, ParallaxLook.Look look,
                                                     int x, int y, int z, double firstColumnX,
                                                     double blocksPerQuest,
                                                     List<ParallaxRegions.Region> regions, float brightness) {
        // Colours and shade are worked out as in animated, but one entry is made per moving front
        // quad. Each entry gets its own shape and sprite, a span of 1 and over true.
        double at = firstColumnX + (x + 0.5) / blocksPerQuest;
        int fog = ParallaxRegions.colourIn(regions, ParallaxRegions.Kind.FOG, at, set.fog());
        int grass = ParallaxRegions.colourIn(regions, ParallaxRegions.Kind.GRASS, at, set.grass());
        double shade = brightness * (1.0 - ParallaxDepth.planeDarkening(set, layer, z) * (1.0 - set.planeTint()));
        List<Animated> live = new ArrayList<>();
        for (var quad : look.front()) {
            if (!quad.moving()) continue;
            var shape = new Shape(quad.x(), quad.y(), quad.ax(), quad.ay(), quad.bx(), quad.by(),
                    quad.u(), quad.v(), quad.au(), quad.av(), quad.bu(), quad.bv());
            live.add(new Animated(x, y, z, List.of(quad.sprite()),
                    List.of(shaded(quad.tinted() ? grass : 0xFFFFFF, shade)), fog,
                    ParallaxDepth.planeFogAmount(set, layer, z), 1f, shape, true));
        }
        return live;
    }

    /**
     * Reads look.front(), the same quads liveQuads turns into entries, so true here means
     * liveQuads returns at least one.
     */
    private static boolean movingQuads(ParallaxLook.Look look) {
        for (var quad : look.front()) if (quad.moving()) return true;
        return false;
    }

    /** Scale a packed RGB colour by the plane's darkening, returning it fully opaque. */
    private static int shaded(int argb, double shade) {
        // Alpha is forced to 0xFF whatever the input's top byte. Example: white with shade 0.6
        // gives 153 per channel, packed as 0xFF999999; a shade above 1 clamps each channel at 255.
        int colour = 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            double channel = ((argb >> shift) & 0xFF) / 255.0 * shade;
            colour |= ((int) Math.round(Math.max(0.0, Math.min(1.0, channel)) * 255)) << shift;
        }
        return colour;
    }

    /** Farthest plane first. */
    private static List<Animated> sortedBackFirst(List<Animated> animated) {
        var sorted = new ArrayList<>(animated);
        // Descending z puts the farthest plane first. List.sort is stable, so within one plane
        // entries keep the scan's x-then-y order.
        sorted.sort((a, b) -> Integer.compare(b.z(), a.z()));
        return List.copyOf(sorted);
    }

    /** The layer's cache file name. */
    static String cacheName(ParallaxSets.SetSpec set, int layerIndex) {
        // Slashes in the second id part become underscores, so the name stays a single file in the
        // cache directory. The layer() value is appended to tell the layers of one set apart.
        return set.id().m_135827_() + "_" + set.id().m_135815_().replace('/', '_')
                + '_' + set.layers().get(layerIndex).layer();
    }

    /** Whether this chapter paints with its own region list. */
    static boolean hasOwnRegions(String chapter) {
        return !ParallaxRegions.regions(chapter).isEmpty();
    }

    private static void addGlow(List<Glow> glows,
                                                ParallaxSets.SetSpec set,
                                                ParallaxSets.LayerSpec layer,
                                                ParallaxSlice slice, Map<BlockState, ParallaxLook.Look> looks, BlockState state,
                                                int x, int y, int z) {
        // Stricter than inFront: any non-null cell in front, water included, hides the glow and
        // nothing is added.
        for (int front = 0; front < z; front++)
            if (slice.at(x, y, front) != null) return;
        List<ParallaxLook.Part> parts = looks.computeIfAbsent(state, ParallaxLook::look).face().parts();
        // The last face part is the one shown.
        var shown = parts.get(parts.size() - 1);
        glows.add(new Glow(x, y, shown.sprite(),
                ParallaxDepth.planeFogAmount(set, layer, z), shown.span()));
    }

    /** Bake one prepared layer to its final image: from the disk cache when it matches, else
     *  painted. */
    static NativeImage run(Job job) {
        return ParallaxCache.run(job);
    }

    /** Key of the inputs one bake produces: what must match for a cached file to be reused. */
    static String keyOf(Job job) {
        return ParallaxCache.keyOf(job);
    }

    /** Whether {@code key} matches the stored key next to {@code job}'s cached file. */
    static boolean cachedKey(Job job, String key) {
        return ParallaxCache.cachedKey(job, key);
    }

    /**
     * Pixel size of the baked image, sides included. A 40 by 20 slice gives (40 + 15 + 15) * 16 =
     * 1120 by 320, the same size ParallaxCache.run expects from a cached file.
     */
    static int[] size(Job job) {
        var slice = job.set().layers().get(job.layerIndex()).slice();
        return new int[] { (slice.width() + LEFT + RIGHT) * BASE, slice.height() * BASE };
    }
    /** Where the disk cache file of {@code job} with the given suffix lives. */
    static Path cacheFile(Job job, String suffix) {
        return ParallaxCache.cacheFile(job, suffix);
    }
}
