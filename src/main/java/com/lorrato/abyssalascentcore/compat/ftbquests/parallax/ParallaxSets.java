/*
 * Finds every set.json under the quest_parallax resource folder, turns each into a SetSpec with
 * its layers, colours, areas and particle emitters, and indexes them by chapter title. The map is
 * built on the first call to forChapter, all or any, and reload replaces it whole. markStale
 * raises the stale flag and reload clears it, but the readers reload only when nothing has been
 * read yet, so callers must check stale and call reload themselves. Layer structures and their
 * optional side pieces are read through ParallaxSlice and fitted by ParallaxSides during parsing.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

/**
 * The quest backdrops shipped in the loaded resources, read from their data files.
 *
 * <p>Each backdrop is a folder {@code quest_parallax/<id>/} holding a
 * {@code set.json} and the layer files it names; the set names the chapter it
 * is for.
 */
public final class ParallaxSets
{
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The resource folder that holds the backdrops. */
    private static final String FOLDER = "quest_parallax";

    /** The colours of a backdrop that sets none of its own. */
    private static final int FOG     = 0x10201E;
    private static final int GRASS   = 0x5E7A3E;
    private static final int WATER   = 0x903A7F9C;
    private static final int PARTICLE = 0x80FFFFFF;

    /**
     * Null until the first reload; never null afterwards, since reload always assigns a map.
     */
    private static Map<String, SetSpec> byChapter;

    /** Cleared by a reload; set when the shipped files may have changed. */
    private static boolean stale = true;

    private ParallaxSets() {}

    /** The backdrop authored for a chapter, or null if it ships none. */
    public static SetSpec forChapter(String chapterTitle)
    {
        if (byChapter == null)
        {
            reload();
        }

        if (chapterTitle == null)
        {
            // Checked after loading, so even a null title triggers the first read.
            return null;
        }

        return byChapter.get(chapterTitle);
    }

    /** Every backdrop that ships. */
    public static Collection<SetSpec> all()
    {
        if (byChapter == null)
        {
            reload();
        }

        // The values view of the current map; a later reload assigns a new map, and this view
        // stays on the old one.
        return byChapter.values();
    }

    /** Whether the sets were marked changed since the last reading. */
    public static boolean stale()
    {
        return stale;
    }

    /** Something changed the shipped files; the next reading asks the game again. */
    static void markStale()
    {
        stale = true;
    }

    /** Whether any chapter has a backdrop at all. */
    public static boolean any()
    {
        if (byChapter == null)
        {
            reload();
        }

        return !byChapter.isEmpty();
    }

    /** Reads the shipped sets again. */
    public static void reload()
    {
        // Insertion order follows the resource listing; a later set naming the same chapter
        // replaces an earlier one.
        Map<String, SetSpec> read = new LinkedHashMap<>();

        ResourceManager manager = Minecraft.m_91087_().m_91098_();

        // Only paths ending in /set.json are taken, so the layer files in the same folders are not
        // parsed here.
        for (Map.Entry<ResourceLocation, Resource> entry : manager.m_214159_(FOLDER, name -> name.m_135815_().endsWith("/set.json")).entrySet())
        {
            try (Reader reader = entry.getValue().m_215508_())
            {
                // parse returns null when none of the layers could be read, and such a set is
                // dropped with only the layer warnings logged.
                SetSpec set = parse(entry.getKey(), JsonParser.parseReader(reader).getAsJsonObject());

                if (set != null)
                {
                    read.put(set.chapter(), set);
                }
            }
            catch (RuntimeException | java.io.IOException e)
            {
                // A bad set is logged and skipped; the other sets still load.
                LOGGER.warn("Could not read the quest parallax set {}: {}", entry.getKey(), e.toString());
            }
        }

        // Assigned only after the loop ends, so readers never see a half-filled map.
        byChapter = read;
        stale     = false;
    }

    private static SetSpec parse(ResourceLocation file, JsonObject json)
    {
        // Strips the file name but keeps the slash: quest_parallax/abyss/set.json gives
        // quest_parallax/abyss/, from which both the layer paths and the id are built.
        String folder = file.m_135815_().substring(0, file.m_135815_().length() - "set.json".length());

        ResourceManager manager = Minecraft.m_91087_().m_91098_();

        List<LayerSpec> layers = new ArrayList<>();

        for (JsonElement element : json.getAsJsonArray("layers"))
        {
            JsonObject            layer = element.getAsJsonObject();
            // A layer named back in that set becomes quest_parallax/abyss/back.nbt, in the same
            // namespace as the set file.
            ResourceLocation  nbt   = new ResourceLocation(file.m_135827_(), folder + layer.get("nbt").getAsString() + ".nbt");
            ParallaxSlice slice = ParallaxSlice.load(manager, nbt).orElse(null);

            // An unreadable or absent layer is skipped, not fatal, so a set can load with fewer
            // layers.
            if (slice == null)
            {
                LOGGER.warn("Quest parallax {}: could not read the layer {}", file, nbt);

                continue;
            }

            // layer and speed are required and throw when missing; fog defaults to 0 and is kept
            // within 0 to 1, and water defaults to false.
            layers.add(new LayerSpec(
                    layer.get("layer").getAsInt(),
                    slice,
                    // Hand-made sides are optional; null when missing or unfit.
                    side(manager, nbt, slice, true),
                    side(manager, nbt, slice, false),
                    layer.get("speed").getAsDouble(),
                    clamp(number(layer, "fog", 0), 0, 1),
                    layer.has("water") && layer.get("water").getAsBoolean(),
                    particles(layer)
            ));
        }

        if (layers.isEmpty())
        {
            return null;
        }

        // Sorted by layer number whatever the file order; width and height read the first layer of
        // this order.
        layers.sort(java.util.Comparator.comparingInt(LayerSpec::layer));

        JsonObject defaults = json.has("defaults") ? json.getAsJsonObject("defaults") : new JsonObject();

        int fog   = colour(defaults, "fog",   FOG);
        int grass = colour(defaults, "grass", GRASS);
        int water = colour(defaults, "water", WATER);

        // Takes the part between quest_parallax/ and the trailing slash, so quest_parallax/abyss/
        // gives abyss.
        String id = folder.substring(FOLDER.length() + 1, folder.length() - 1);

        // The dimension defaults to the folder's name.
        ResourceLocation dimension = new ResourceLocation(json.has("dimension") ? json.get("dimension").getAsString() : id);

        // chapter is required. effect_scale defaults to 1 and a value below 0 becomes 0. Both
        // darkness values stop at 0.9. plane_tint defaults to 0.75, and the other plane values
        // default to 0.
        return new SetSpec(
                new ResourceLocation(file.m_135827_(), id),
                dimension,
                json.get("chapter").getAsString(),
                List.copyOf(layers),
                json.has("effect_scale") ? Math.max(0, json.get("effect_scale").getAsDouble()) : 1.0,
                clamp(number(json, "plane_fog", 0), 0, 1),
                clamp(number(json, "plane_fog_fade", 0), 0, 1),
                clamp(number(json, "plane_dark", 0), 0, 0.9),
                Math.max(0, number(json, "plane_dark_grow", 0)),
                clamp(number(json, "layer_dark", 0), 0, 0.9),
                json.has("plane_between") && json.get("plane_between").getAsBoolean(),
                clamp(number(json, "plane_tint", 0.75), 0, 1),
                fog, grass, water,
                regions(json, fog, grass, water),
                names(json, "glow"),
                names(json, "oriented")
        );
    }

    private static Set<ResourceLocation> names(JsonObject json, String key)
    {
        // A fresh mutable set on every call, even when the key is absent.
        Set<ResourceLocation> names = new HashSet<>();

        if (!json.has(key))
        {
            return names;
        }

        for (JsonElement name : json.getAsJsonArray(key))
        {
            names.add(new ResourceLocation(name.getAsString()));
        }

        return names;
    }

    private static List<DefaultRegion> regions(JsonObject json, int fog, int grass, int water)
    {
        List<DefaultRegion> regions = new ArrayList<>();

        // Without regions the result is an empty immutable list.
        if (!json.has("regions"))
        {
            return List.of();
        }

        for (JsonElement element : json.getAsJsonArray("regions"))
        {
            JsonObject region = element.getAsJsonObject();

            // from and to are cast to whole columns, so 3.7 becomes 3; a colour an area leaves out
            // falls back to the set's default, not to the built-in one.
            regions.add(new DefaultRegion(
                    (int) number(region, "from",  0),
                    (int) number(region, "to",    0),
                    colour(region, "fog",   fog),
                    colour(region, "grass", grass),
                    colour(region, "water", water)
            ));
        }

        return List.copyOf(regions);
    }

    private static List<ParticleSpec> particles(JsonObject layer)
    {
        if (!layer.has("particles"))
        {
            return List.of();
        }

        List<ParticleSpec> particles = new ArrayList<>();

        for (JsonElement element : layer.getAsJsonArray("particles"))
        {
            JsonObject json = element.getAsJsonObject();

            // count is kept within 0 to 2000 and defaults to 100, life is at least 0.5, and to
            // defaults to Integer.MAX_VALUE, so an emitter without a range covers every column
            // from its from onward.
            particles.add(new ParticleSpec(
                    colour(json, "colour", PARTICLE),
                    number(json, "size", 0.15),
                    (int) clamp(number(json, "count", 100), 0, 2000),
                    number(json, "drift_x", 0),
                    number(json, "drift_y", 0),
                    number(json, "sway", 0),
                    Math.max(0.5, number(json, "life", 8)),
                    json.has("twinkle") && json.get("twinkle").getAsBoolean(),
                    (int) number(json, "from", 0),
                    (int) number(json, "to", Integer.MAX_VALUE),
                    names(json, "emit_from"),
                    number(json, "outward", 0),
                    number(json, "jitter", 0),
                    json.has("bolt") && json.get("bolt").getAsBoolean()
            ));
        }

        return List.copyOf(particles);
    }

    private static double clamp(double value, double min, double max)
    {
        return Math.max(min, Math.min(max, value));
    }

    private static double number(JsonObject json, String key, double fallback)
    {
        // Only absence gives the fallback; a present value that is not a number throws and fails
        // the whole set.
        return json.has(key) ? json.get(key).getAsDouble() : fallback;
    }

    private static int colour(JsonObject json, String key, int fallback)
    {
        try
        {
            // Parsing as a long lets eight-digit ARGB such as #80FFFFFF fit, and the cast keeps
            // the bits; text that is not hex falls back instead of failing the set.
            return json.has(key) ? (int) Long.parseLong(json.get(key).getAsString().replace("#", ""), 16) : fallback;
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    /** The layer's hand-made side fitted to the side width, or null when it is missing or the wrong height. */
    private static ParallaxSlice side(net.minecraft.server.packs.resources.ResourceManager manager, ResourceLocation nbt, ParallaxSlice slice, boolean left)
    {
        // For back.nbt this looks for back_left.nbt or back_right.nbt in the same folder.
        String path = nbt.m_135815_().substring(0, nbt.m_135815_().length() - ".nbt".length()) + (left ? ParallaxSides.LEFT_SUFFIX : ParallaxSides.RIGHT_SUFFIX) + ".nbt";

        ParallaxSlice side = ParallaxSlice.load(manager, new ResourceLocation(nbt.m_135827_(), path)).orElse(null);

        if (side == null)
        {
            // A missing side is silent; only a side of the wrong height is logged.
            return null;
        }

        // A side of the wrong height is not used.
        ParallaxSlice fitted = ParallaxSides.fit(side, slice.height(), left, state -> false);

        // The predicate skips nothing, so padding may use any block from the side's own edge.
        if (fitted == null)
        {
            LOGGER.warn("Quest parallax {}: the side {} is {} tall, not {}; made from the edge instead", nbt, path, side.height(), slice.height());
        }

        return fitted;
    }

    /** One tiled layer of a backdrop, with its optional hand-made sides and particles. */
    public record LayerSpec(int layer, ParallaxSlice slice, ParallaxSlice left, ParallaxSlice right, double speed, double fog, boolean water, List<ParticleSpec> particles) {}

    /** One particle emitter of a layer, as read from the set. */
    public record ParticleSpec(int colour, double size, int count, double driftX, double driftY, double sway, double life, boolean twinkle, int fromColumn, int toColumn, Set<ResourceLocation> emitFrom, double outward, double jitter, boolean bolt) {}

    /** A default area of the backdrop, in the backdrop's own columns. */
    public record DefaultRegion(int fromColumn, int toColumn, int fog, int grass, int water) {}

    /**
     * A backdrop as read from its set file.
     *
     * @param chapter the title of the chapter the backdrop is for
     * @param layers  sorted by layer number
     * @param fog     the backdrop's default fog colour
     * @param grass   the backdrop's default grass colour
     * @param water   the backdrop's default water colour
     * @param regions the default areas, in the backdrop's own columns
     */
    public record SetSpec(ResourceLocation id, ResourceLocation dimension, String chapter, List<LayerSpec> layers, double effect, double planeFog, double planeFogFade, double planeDark, double planeDarkGrow, double layerDark, boolean between, double planeTint, int fog, int grass, int water, List<DefaultRegion> regions, Set<ResourceLocation> glow, Set<ResourceLocation> oriented)
    {
        /** {@code abyssalascentcore.parallax.title.<namespace>.<path>} of the dimension. */
        public String titleKey()
        {
            return "abyssalascentcore.parallax.title." + dimension.m_135827_() + "." + dimension.m_135815_();
        }

        /**
         * The backdrop's default areas in quest-line columns.
         *
         * @param firstColumnX where the backdrop's first column sits on the quest line
         */
        public List<ParallaxRegions.Region> defaultRegions(double firstColumnX, double blocksPerQuest)
        {
            List<ParallaxRegions.Region> converted = new ArrayList<>();

            for (DefaultRegion region : regions)
            {
                // Worked: firstColumnX 2, fromColumn 30 and blocksPerQuest 6 give column 2 + 30/6
                // = 7; the division is done in doubles, so fractional columns are kept.
                converted.add(new ParallaxRegions.Region(
                        firstColumnX + region.fromColumn() / blocksPerQuest,
                        firstColumnX + region.toColumn() / blocksPerQuest,
                        region.fog(), region.grass(), region.water()
                ));
            }

            // Not sorted here; ParallaxRegions.set sorts the list if it is stored.
            return converted;
        }

        /** The width of the first layer. */
        public int width()
        {
            // layers is never empty for a SetSpec built by parse, which returns null instead of a
            // set without layers.
            return this.layers.get(0).slice().width();
        }

        /** The height of the first layer. */
        public int height()
        {
            return this.layers.get(0).slice().height();
        }
    }
}
