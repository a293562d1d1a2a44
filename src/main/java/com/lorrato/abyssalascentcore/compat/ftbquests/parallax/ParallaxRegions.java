/*
 * Keeps per-chapter colour areas for the quest backdrop and answers which fog, grass or water
 * colour applies at a quest-line column. The static map is filled from a JSON config file on the
 * first call to regions, set or colourAt, and set rewrites the whole file after every change.
 * colourIn finds the area edge nearest the column. Beyond half the blend width it returns the
 * covering area's colour; otherwise it samples both sides of that edge and eases between them with
 * smooth and mix. The version counter is the only signal callers get that the stored areas
 * changed.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The areas of the quest map that give the backdrop its colours, per chapter.
 *
 * <p>An area is a range of quest-line columns and the colours of those columns
 * ({@link Region}); a stretch that no area touches keeps the fallback colour.
 * The areas are kept in a config file, and the colour is blended across area
 * edges.
 */
public final class ParallaxRegions
{
    private static final Logger      LOGGER = LogUtils.getLogger();
    /**
     * Resolved once when the class loads; reading and saving both use this one path.
     */
    private static final Path        FILE   = FMLPaths.CONFIGDIR.get().resolve("abyssalascentcore").resolve("quest_parallax.json");
    private static final Gson        GSON   = new GsonBuilder().setPrettyPrinting().create();

    /** How many column widths the colour is blended over around an area edge. */
    public static final double BLEND = 14.0;

    /**
     * Chapter title to its areas, each list sorted by from; a chapter with no areas has no key at
     * all rather than an empty list.
     */
    private static final Map<String, List<Region>> REGIONS = new HashMap<>();
    /**
     * Set before the file is read, so a read that throws part way is not tried again and keeps the
     * chapters stored before the failure.
     */
    private static boolean                         loaded;

    /** Bumps on every change, so a caller that cached a look reconsiders it. */
    private static int version;

    private ParallaxRegions() {}

    /** The change counter, so cached looks can know they are stale. */
    public static int version()
    {
        return version;
    }

    /** The areas of a chapter, in column order, or an empty list. */
    public static List<Region> regions(String chapterTitle)
    {
        ensureLoaded();
        // A copy, so callers can sort or edit the result without touching the stored list.
        return new ArrayList<>(REGIONS.getOrDefault(chapterTitle, List.of()));
    }

    /** Stores the chapter's areas in column order and saves them. */
    public static void set(String chapterTitle, List<Region> regions)
    {
        ensureLoaded();

        List<Region> sorted = new ArrayList<>(regions);
        // Sorting by from is what lets plain take the first covering area; where areas overlap,
        // the one starting earliest wins.
        sorted.sort(Comparator.comparingDouble(Region::from));

        if (sorted.isEmpty())
        {
            // An empty list drops the chapter, so the saved file holds no empty arrays.
            REGIONS.remove(chapterTitle);
        }
        else
        {
            REGIONS.put(chapterTitle, sorted);
        }

        // Bumped before saving, so a failed save still makes cached looks refresh from what is in
        // memory.
        version++;
        save();
    }

    /**
     * The colour the backdrop should wear at a quest column: the colours of the
     * areas on either side of the nearest edge, blended across it.
     */
    public static int colourAt(String chapterTitle, Kind kind, double column, int fallback)
    {
        ensureLoaded();
        return colourIn(REGIONS.get(chapterTitle), kind, column, fallback);
    }

    /** {@link #colourAt} over a given set of areas. */
    public static int colourIn(List<Region> regions, Kind kind, double column, int fallback)
    {
        if (regions == null || regions.isEmpty())
        {
            return fallback;
        }

        // Only an area edge close by changes anything.
        double nearest = Double.MAX_VALUE;
        double edge    = 0.0;

        // Both ends of every area count as edges; the distance test is strict, so on a tie the
        // first edge met is kept.
        for (Region area : regions)
        {
            for (double e : new double[]{area.from(), area.to()})
            {
                if (Math.abs(column - e) < nearest)
                {
                    nearest = Math.abs(column - e);
                    edge    = e;
                }
            }
        }

        // Half the blend width on either side: with BLEND 14, a column 7 or more from every edge
        // gets the plain colour, and the blend's ends at t 0 and 1 meet that colour without a
        // jump.
        if (nearest >= BLEND / 2.0)
        {
            return plain(regions, kind, column, fallback);
        }

        // Sampling a hair either side of the edge picks the area ending there and the one starting
        // there, or the fallback where a side has none; ranges are half-open, so the edge itself
        // belongs to the later area.
        int one = plain(regions, kind, edge - 0.001, fallback);
        int two = plain(regions, kind, edge + 0.001, fallback);

        // Worked: areas [0,10) A and [10,20) B, column 12: the edge is 10, t = 0.5 + 2/14 ≈ 0.643,
        // smooth gives ≈ 0.71, so the result lies about 71% of the way from A to B.
        return mix(one, two, smooth(0.5 + (column - edge) / BLEND));
    }

    private static int plain(List<Region> regions, Kind kind, double column, int fallback)
    {
        for (Region area : regions)
        {
            // Half-open: a column equal to to falls to the next area or to the fallback.
            if (column >= area.from() && column < area.to())
            {
                return area.colour(kind);
            }
        }

        return fallback;
    }

    /** The ease of 3t²−2t³, so the blend leaves the areas themselves at full strength. */
    private static double smooth(double t)
    {
        // Clamped first, so columns past the blend still map to exactly 0 or 1.
        double c = Math.max(0.0, Math.min(1.0, t));
        return c * c * (3.0 - 2.0 * c);
    }

    /** Blends two ARGB colours channel by channel. */
    static int mix(int a, int b, double t)
    {
        int result = 0;

        // Four passes, one per byte, so alpha is blended just like the colour channels.
        for (int shift = 0; shift <= 24; shift += 8)
        {
            int ca = (a >>> shift) & 0xFF;
            int cb = (b >>> shift) & 0xFF;

            // Worked: 0xFF000000 with 0xFFFFFFFF at t 0.5 gives 127.5, rounded to 128, for each
            // colour byte and 255 for alpha, so 0xFF808080; the unsigned shift keeps the top byte
            // from reading as negative.
            result |= (int) Math.round(ca + (cb - ca) * t) << shift;
        }

        return result;
    }

    private static void ensureLoaded()
    {
        if (loaded)
        {
            return;
        }

        loaded = true;

        // No file simply means no areas yet; the first set creates it.
        if (!Files.exists(FILE))
        {
            return;
        }

        try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8))
        {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);

            // Gson returns null for an empty file, which is treated as no areas.
            if (root == null)
            {
                return;
            }

            for (Map.Entry<String, JsonElement> chapter : root.entrySet())
            {
                // Values that are not arrays are skipped instead of failing the whole read.
                if (!chapter.getValue().isJsonArray())
                {
                    continue;
                }

                List<Region> regions = new ArrayList<>();

                for (JsonElement element : chapter.getValue().getAsJsonArray())
                {
                    // A missing from, to or colour key throws; only that area is skipped, and the
                    // rest of the file is still read.
                    try
                    {
                        JsonObject region = element.getAsJsonObject();

                        regions.add(new Region(
                                region.get("from").getAsDouble(),
                                region.get("to").getAsDouble(),
                                colour(region, "fog"),
                                colour(region, "grass"),
                                colour(region, "water")
                        ));
                    }
                    catch (RuntimeException e)
                    {
                        LOGGER.warn("Skipping an area of {} in {}: {}", chapter.getKey(), FILE, e.toString());
                    }
                }

                // The file may list areas in any order; sorting restores the order plain relies
                // on.
                regions.sort(Comparator.comparingDouble(Region::from));

                REGIONS.put(chapter.getKey(), regions);
            }
        }
        catch (RuntimeException | IOException e)
        {
            LOGGER.warn("Could not read {}: {}", FILE, e.toString());
        }
    }

    private static int colour(JsonObject region, String key)
    {
        // Parsed as a long because an eight-digit ARGB value with a high alpha byte exceeds int
        // range, and the cast keeps the bits. Six-digit fog and grass values come back with a zero
        // alpha byte.
        return (int) Long.parseLong(region.get(key).getAsString().replace("#", ""), 16);
    }

    private static void save()
    {
        JsonObject root = new JsonObject();

        for (Map.Entry<String, List<Region>> chapter : REGIONS.entrySet())
        {
            JsonArray regions = new JsonArray();

            for (Region region : chapter.getValue())
            {
                JsonObject entry = new JsonObject();

                entry.addProperty("from", region.from());
                entry.addProperty("to", region.to());
                // Fog and grass lose their alpha byte when written; water keeps all eight digits.
                entry.addProperty("fog", String.format("#%06X", region.fog() & 0xFFFFFF));
                entry.addProperty("grass", String.format("#%06X", region.grass() & 0xFFFFFF));
                entry.addProperty("water", String.format("#%08X", region.water()));

                regions.add(entry);
            }

            root.add(chapter.getKey(), regions);
        }

        try
        {
            // Creates the config subfolder on the first save.
            Files.createDirectories(FILE.getParent());

            try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8))
            {
                GSON.toJson(root, writer);
            }
        }
        catch (IOException e)
        {
            LOGGER.warn("Could not save {}: {}", FILE, e.toString());
        }
    }

    /** Which of an area's colours to read. */
    public enum Kind
    {
        FOG,
        GRASS,
        WATER
    }

    /**
     * One area on the quest map: the range of quest-line columns it covers and
     * its colours.
     *
     * @param fog   RGB, saved without alpha
     * @param grass RGB, saved without alpha
     * @param water ARGB
     */
    public record Region(double from, double to, int fog, int grass, int water)
    {
        int colour(Kind kind)
        {
            return switch (kind)
            {
                case FOG   -> fog;
                case GRASS -> grass;
                case WATER -> water;
            };
        }
    }
}
