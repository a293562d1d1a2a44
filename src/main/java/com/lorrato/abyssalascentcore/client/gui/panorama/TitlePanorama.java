/*
 * Picks the title-screen and options-screen background by combining a JSON list of
 * dimension-to-folder mappings, a dimension stack read from mod files, and the player's visited
 * dimensions. rendererFor is the entry point: it caches one PanoramaRenderer and rebuilds it
 * through pick only when a new screen instance arrives or no list has been found yet. All three
 * sources are keyed by ids passed through StackRemap.mapped so they can be compared directly. The
 * stack is scanned once and cached, while the list is read again on every rebuild. The public
 * methods synchronize on the class, which guards the shared static cover state.
 */
package com.lorrato.abyssalascentcore.client.gui.panorama;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrato.abyssalascentcore.client.config.StackPanoramaConfig;
import com.lorrato.abyssalascentcore.client.helper.VisitedDimensions;
import com.lorrato.abyssalascentcore.depth.stack.StackRemap;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.PanoramaRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

import org.slf4j.Logger;

/**
 * Chooses the title-screen panorama. Dimensions are mapped to panorama folders,
 * and the dimensions the player has visited, ordered by the dimension stack,
 * decide which one to show.
 *
 * A new cover is picked each time a new title screen opens, or an options
 * screen opens while in a world.
 */
public final class TitlePanorama {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * read() expects a top-level "panoramas" object whose keys are dimension ids and whose values
     * are folder names.
     */
    private static final ResourceLocation LIST =
            new ResourceLocation("abyssal_ascent", "title_panoramas.json");

    /**
     * Held weakly so a closed screen can be collected; once get() returns null, any later title
     * screen counts as new.
     */
    private static WeakReference<Screen> forScreen = new WeakReference<>(null);
    /**
     * Cached result handed to every caller until the next rebuild; null when nothing could be
     * picked.
     */
    private static PanoramaRenderer renderer;
    // Whether a panorama list was found; while it was not, every call reads it
    // again.
    private static boolean picked;

    // The in-game options screen the current cover was chosen for.
    private static WeakReference<Screen> forOptions = new WeakReference<>(null);

    // The last cover chosen, remembered so the random pick can avoid showing
    // the same panorama twice in a row.
    private static String lastFolder;

    /**
     * Null until the first stack() call, and never rebuilt after that.
     */
    private static Map<ResourceLocation, Integer> stack;

    private TitlePanorama() {}

    /**
     * The renderer for this screen, or null while disabled or no cover is
     * available.
     */
    public static synchronized PanoramaRenderer rendererFor(Screen screen) {
        if (!StackPanoramaConfig.enabled()) {
            return null;
        }
        // The options screen only picks a new cover when opened inside a world.
        boolean newTitle = screen instanceof TitleScreen && forScreen.get() != screen;
        // Screens are compared by identity, so reopening the same screen object keeps its cover
        // and only a fresh instance triggers a new pick; the options case also needs the f_91073_
        // field to be non-null.
        boolean newOptions = screen instanceof OptionsScreen && Minecraft.m_91087_().f_91073_ != null
                && forOptions.get() != screen;
        // While no list has been found, picked stays false and every call retries, so a list that
        // appears later is noticed on the next call.
        if (newTitle || newOptions || !picked) {
            if (newTitle) {
                forScreen = new WeakReference<>(screen);
            }
            if (newOptions) {
                forOptions = new WeakReference<>(screen);
            }
            // picked records only that the list is non-empty; pick may still return null when no
            // listed dimension is in the stack, which leaves renderer null until another new
            // screen arrives.
            picked = !read().isEmpty();
            ResourceLocation base = picked ? pick() : null;
            renderer = base == null ? null : new PanoramaRenderer(new CubeMap(base));
        }
        return renderer;
    }

    /**
     * Which panorama to show now, as the base name of its cube map images, or
     * null when no stack dimension has a panorama mapped.
     */
    public static synchronized ResourceLocation pick() {
        Map<ResourceLocation, String> available = read();
        if (available.isEmpty()) {
            return null;
        }
        Map<ResourceLocation, Integer> order = stack();

        // Visited ids go through the same StackRemap mapping as the list and stack keys, so a
        // remapped dimension counts as visited under its target id.
        Set<ResourceLocation> visited = new HashSet<>();
        for (ResourceLocation id : VisitedDimensions.everVisited()) {
            visited.add(StackRemap.mapped(id));
        }

        // The cover of the visited dimension with the lowest order, the cover of
        // the dimension with the highest order, and every cover in stack order.
        String topmost = null; int topmostOrder = Integer.MAX_VALUE;
        String bottomFolder = null; int bottomOrder = Integer.MIN_VALUE;
        List<String> all = new ArrayList<>();

        // When every dimension in the stack has been visited, the cover is picked
        // at random among all of them.
        boolean beenEverywhere = !order.isEmpty();
        // The loop runs in ascending order because stack() returns a LinkedHashMap sorted by
        // value. Dimensions with no mapped folder still count against beenEverywhere, and an empty
        // stack leaves it false.
        for (Map.Entry<ResourceLocation, Integer> entry : order.entrySet()) {
            String folder = available.get(entry.getKey());
            if (!visited.contains(entry.getKey())) {
                beenEverywhere = false;
            }
            if (folder == null) {
                continue;
            }
            // Several dimensions may share one folder; it is listed once so the random pick is not
            // weighted toward it.
            if (!all.contains(folder)) {
                all.add(folder);
            }
            // The comparisons here and below are strict, so on equal orders the entry met first
            // wins.
            if (entry.getValue() > bottomOrder) {
                bottomOrder = entry.getValue();
                bottomFolder = folder;
            }
            if (visited.contains(entry.getKey()) && entry.getValue() < topmostOrder) {
                topmostOrder = entry.getValue();
                topmost = folder;
            }
        }

        // With orders A=1, B=2, C=3, all mapped: if only B was visited the result is B's folder;
        // if none were visited it is C's, the bottom; if all were visited it is random. When the
        // visited dimensions have no folders, the result falls back to the bottom folder.
        String chosen;
        if (beenEverywhere && !all.isEmpty()) {
            // Random, but never the same cover twice in a row.
            List<String> options = new ArrayList<>(all);
            if (options.size() > 1) {
                // Removes lastFolder only when it is present, and only when another option
                // remains, so a single cover still shows every time.
                options.remove(lastFolder);
            }
            chosen = options.get(ThreadLocalRandom.current().nextInt(options.size()));
        } else if (topmost != null) {
            chosen = topmost;
        } else {
            chosen = bottomFolder;
        }
        // Null only when no stack dimension has a folder, for example when the stack is empty.
        if (chosen == null) {
            return null;
        }
        // Remembered only when a cover is actually returned.
        lastFolder = chosen;
        return new ResourceLocation("abyssal_ascent",
                "textures/gui/title/panoramas/" + chosen + "/panorama");
    }

    /**
     * The dimension stack read from the data of every mod file, keyed by the
     * remapped dimension id and sorted by order. Read once and kept.
     */
    private static synchronized Map<ResourceLocation, Integer> stack() {
        if (stack != null) {
            return stack;
        }
        Map<ResourceLocation, Integer> found = new HashMap<>();
        for (IModFileInfo mod : ModList.get().getModFiles()) {
            Path data = mod.getFile().findResource("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                    Path directory = namespace.resolve("abyssal_ascent").resolve("dimension_stack");
                    if (!Files.isDirectory(directory)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.list(directory)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            if (!file.getFileName().toString().endsWith(".json")) {
                                continue;
                            }
                            try (Reader reader = Files.newBufferedReader(file)) {
                                // Each file needs a "dimension" id string and an integer "order";
                                // a missing key or a wrong type throws, and only that file is
                                // skipped, with a warning.
                                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                                ResourceLocation dimension = ResourceLocation.m_135820_(
                                        json.get("dimension").getAsString());
                                // An id that parses to null is skipped without a warning.
                                if (dimension != null) {
                                    found.put(StackRemap.mapped(dimension), json.get("order").getAsInt());
                                }
                            } catch (Exception e) {
                                LOGGER.warn("Could not read {}: {}", file, e.toString());
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // A listing failure abandons the rest of this mod file, but the remaining mod
                // files are still scanned.
                LOGGER.warn("Could not look through {} for the dimension stack: {}",
                        mod.getFile().getFileName(), e.toString());
            }
        }
        // Sorted ascending by order; entries with equal orders come out in no defined order
        // because found is a HashMap.
        Map<ResourceLocation, Integer> sorted = new LinkedHashMap<>();
        found.entrySet().stream()
                .sorted(Map.Entry.comparingByValue())
                .forEach(e -> sorted.put(e.getKey(), e.getValue()));
        // Cached even when empty, so a stack with no files is never scanned again.
        stack = sorted;
        return stack;
    }

    /**
     * The panorama folder of each dimension listed in title_panoramas.json,
     * keyed by the remapped dimension id; empty when the file is missing or
     * unreadable.
     */
    private static Map<ResourceLocation, String> read() {
        Map<ResourceLocation, String> found = new HashMap<>();
        try {
            // Any failure, from parsing to a non-string value, is caught below and returns
            // whatever entries were collected before it.
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(LIST);
            if (resource.isEmpty()) {
                return found;
            }
            try (Reader reader = resource.get().m_215508_()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (!json.has("panoramas")) {
                    return found;
                }
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("panoramas").entrySet()) {
                    ResourceLocation dimension = ResourceLocation.m_135820_(entry.getKey());
                    if (dimension != null) {
                        // A later key that maps to the same remapped id overwrites the earlier
                        // folder.
                        found.put(StackRemap.mapped(dimension), entry.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Could not read {}: {}", LIST, e.toString());
        }
        return found;
    }
}
