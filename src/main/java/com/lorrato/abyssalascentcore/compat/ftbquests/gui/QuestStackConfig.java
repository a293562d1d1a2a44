/*
 * Holds the quest stack's settings in static fields, which every getter loads on first use. `load`
 * writes the built-in values to the file when it is missing and then runs `read`, which replaces
 * the held layers and clamps the scalar settings. For each layer, `read` falls back to the
 * built-in layer of the same chapter when the file leaves out its surface or its sky. `loaded` is
 * set before any input and output, so a failed read is not retried on later getter calls; only an
 * explicit `load` reads the file again.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * `config/abyssalascentcore/quest_stack.json`: the quest book's dimension stack, each
 * layer with its chapter's file name, its dimension, its block, its background colour,
 * its sky where it has one and its surface block - and the blocks per quest, the seal
 * depths and the blocks' brightness. Read when the book is opened. A missing file is
 * written with the built-in values.
 */
public final class QuestStackConfig {

  /**
   * The file sits in the game's config directory, in an `abyssalascentcore` folder.
   */
  private static final Path FILE = FMLPaths.CONFIGDIR.get()
      .resolve("abyssalascentcore").resolve("quest_stack.json");
  /**
   * Pretty printing keeps the written file easy to edit by hand.
   */
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  /** Blocks across the space from one quest to the next. */
  private static final double BLOCKS_PER_QUEST = 2.0;

  /** The least and most depth of the seal blocks where two dimensions meet. */
  private static final int LEAST_DEPTH = 1;
  private static final int MOST_DEPTH = 3;

  /** How bright the block sprites are drawn (0 to 1). */
  private static final float BRIGHTNESS = 0.55F;

  /**
   * Starts out as the built-in values, so getters have layers even if the file can never be read.
   */
  private static Map<String, Layer> layers = defaults();
  private static double blocksPerQuest = BLOCKS_PER_QUEST;
  private static int leastDepth = LEAST_DEPTH;
  private static int mostDepth = MOST_DEPTH;
  private static float brightness = BRIGHTNESS;
  private static boolean loaded;

  private QuestStackConfig() {
  }

  /**
   * The built-in layers, top to bottom, keyed by chapter file name; written to the file
   * when it is missing.
   */
  private static Map<String, Layer> defaults() {
    // Insertion order is the stack's order from top to bottom, and `write` keeps that order in the
    // file.
    Map<String, Layer> defaults = new LinkedHashMap<>();
    // The only built-in layer with a sky: blocks up to 40 percent of its section, three sky
    // colours from the top down, and a surface block.
    defaults.put("overworld", new Layer(new ResourceLocation("minecraft", "overworld"), 0x2E5A3C,
        new ResourceLocation("minecraft", "dirt"), 0.40, new int[] {0x3F6FC4, 0x7BA6EE, 0xBBD5F7},
        new ResourceLocation("minecraft", "block/grass_block_side")));
    defaults.put("caverns", layer("infinite_abyss:first_layer", 0x4A4034, "minecraft:stone"));
    defaults.put("otherside", layer("deeperdarker:otherside", 0x0F2A33, "deeperdarker:sculk_stone"));
    // The dimension id comes from the pack's `PackLevels` key.
    defaults.put("ocean", layer(PackLevels.ABYSSAL_SEA.m_135782_().toString(), 0x0B2447, "alexscaves:abyssmarine"));
    defaults.put("primordial_caves",
        layer(PackLevels.RADMAGSTORIC_ZONE.m_135782_().toString(), 0x12300F, "alexscaves:galena"));
    defaults.put("infernal_crossings", layer("infernalcross2:dimension", 0x5A2410, "infinite_abyss:red_deepstone"));
    defaults.put("nether", layer("minecraft:the_nether", 0x4A0F0F, "minecraft:netherrack"));
    defaults.put("undergarden", layer("undergarden:undergarden", 0x1F3A36, "undergarden:depthrock"));
    return defaults;
  }

  /** A layer with no sky and no surface block. */
  private static Layer layer(String dimension, int background, String block) {
    // NaN and no colours make `hasSky` false.
    return new Layer(new ResourceLocation(dimension), background, new ResourceLocation(block),
        Double.NaN, new int[0], null);
  }

  /**
   * Loads on first call; the map returned is the one held, not a copy.
   */
  public static Map<String, Layer> layers() {
    if (!loaded) {
      load();
    }
    return layers;
  }

  public static double blocksPerQuest() {
    if (!loaded) {
      load();
    }
    return blocksPerQuest;
  }

  /**
   * Both load on first call like the other getters.
   */
  public static int leastDepth() { if (!loaded) load(); return leastDepth; }
  public static int mostDepth() { if (!loaded) load(); return mostDepth; }

  public static float brightness() {
    if (!loaded) {
      load();
    }
    return brightness;
  }

  /** Writes the file with the built-in values if it is missing, then reads it. Any failure
   *  is logged and keeps the values held before. */
  public static void load() {
    // Set first, so the getters do not call `load` again even when this attempt fails.
    loaded = true;
    try {
      // An existing file is never overwritten; only a missing one is created from the built-in
      // values.
      if (!Files.exists(FILE)) {
        write();
      }
      read();
    } catch (IOException | RuntimeException exception) {
      LogUtils.getLogger().warn("Could not read {}: {}", FILE, exception.toString());
    }
  }

  /** Reads the file; a malformed entry fails the whole read. */
  private static void read() throws IOException {
    JsonObject object;
    try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
      // An empty file parses to null, which the next check treats as nothing to read.
      object = GSON.fromJson(reader, JsonObject.class);
    }
    if (object == null) {
      return;
    }
    Map<String, Layer> read = new LinkedHashMap<>();
    if (object.has("layers")) {
      for (JsonElement element : object.getAsJsonArray("layers")) {
        JsonObject layer = element.getAsJsonObject();
        double groundUpTo = Double.NaN;
        int[] skyColours = new int[0];
        // Without a "surface" entry, the built-in layer's surface of the same chapter is
        // kept; an empty one means none.
        Layer tabled = defaults().get(layer.get("chapter").getAsString());
        ResourceLocation surface = tabled == null ? null : tabled.surface();
        if (layer.has("surface")) {
          String named = layer.get("surface").getAsString();
          // `"surface": ""` removes a built-in surface; any other string names the block.
          surface = named.isEmpty() ? null : new ResourceLocation(named);
        }
        // Without a "sky" entry, the built-in layer's sky is kept; with one, its
        // ground_up_to (clamped to 0..1) and colours are read.
        if (!layer.has("sky") && tabled != null && tabled.hasSky()) {
          groundUpTo = tabled.groundUpTo();
          skyColours = tabled.skyColours();
        } else if (layer.has("sky") && layer.get("sky").isJsonObject()) {
          JsonObject sky = layer.getAsJsonObject("sky");
          // Clamped, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
          groundUpTo = Math.max(0.0, Math.min(1.0, sky.get("ground_up_to").getAsDouble()));
          JsonArray colours = sky.getAsJsonArray("colours");
          skyColours = new int[colours.size()];
          for (int i = 0; i < skyColours.length; i++) {
            skyColours[i] = colour(colours.get(i).getAsString());
          }
        }
        // A chapter listed twice keeps its first position with the later entry's values, since map
        // `put` keeps the insertion order.
        read.put(layer.get("chapter").getAsString(), new Layer(
            new ResourceLocation(layer.get("dimension").getAsString()),
            colour(layer.get("background").getAsString()),
            new ResourceLocation(layer.get("block").getAsString()),
            groundUpTo, skyColours, surface));
      }
    }
    // A file with no layer entries keeps the built-in layers.
    layers = read.isEmpty() ? defaults() : read;
    // Clamped to 0.25..8, so 10 becomes 8.
    blocksPerQuest = Math.max(0.25, Math.min(8.0,
        object.has("blocks_per_quest") ? object.get("blocks_per_quest").getAsDouble() : BLOCKS_PER_QUEST));
    // The least depth is at least 0, and the most depth at least the least: least 4 with most 2
    // gives 4 and 4.
    leastDepth = Math.max(0, object.has("least_depth") ? object.get("least_depth").getAsInt() : LEAST_DEPTH);
    mostDepth = Math.max(leastDepth, object.has("most_depth") ? object.get("most_depth").getAsInt() : MOST_DEPTH);
    brightness = Math.max(0F, Math.min(1F,
        object.has("brightness") ? object.get("brightness").getAsFloat() : BRIGHTNESS));
  }

  private static int colour(String hex) {
    // Every `#` is dropped and the rest is read as base 16, so `#2E5A3C` gives 0x2E5A3C. An
    // eight-digit value such as FF000000 is too large for an int and throws, and `load` catches
    // it.
    return Integer.parseInt(hex.replace("#", ""), 16);
  }

  private static void write() throws IOException {
    // Writes the built-in values, not the ones held now.
    JsonObject root = new JsonObject();
    root.addProperty("_comment",
        "The quest book's dimension stack, read when the book is opened. Each layer: its chapter's file name, its dimension, the block its background is made of, and the colour behind that (seen through see-through blocks). Where two dimensions meet, a layer of each side's seal block from the dimension stack (abyssal_ascent:dimension_stack), least_depth to most_depth blocks deep, varying across. A layer with a sky (the Overworld, the Aether, the End) has \"sky\": ground_up_to is how high up its section (0 its bottom, 1 its top) the blocks go before turning to air, and colours are its sky from the top of the section down to there (a sky dimension over another joins onto its sky). blocks_per_quest: how many blocks across the space from one quest to the next (they grow and shrink with the zoom); brightness: how bright the blocks are drawn (0 to 1). The background is drawn once into cache/abyssalascentcore/quest_stack.png and drawn again only when any of this or the stack changes.");
    JsonArray array = new JsonArray();
    for (Map.Entry<String, Layer> entry : defaults().entrySet()) {
      JsonObject layer = new JsonObject();
      layer.addProperty("chapter", entry.getKey());
      layer.addProperty("dimension", entry.getValue().dimension().toString());
      // Six upper-case hex digits after `#`, the form `colour` reads back.
      layer.addProperty("background", String.format("#%06X", entry.getValue().colour()));
      layer.addProperty("block", entry.getValue().block().toString());
      // A null surface is left out, so `read` falls back to the built-in surface, the same null.
      if (entry.getValue().surface() != null) {
        layer.addProperty("surface", entry.getValue().surface().toString());
      }
      if (entry.getValue().hasSky()) {
        JsonObject sky = new JsonObject();
        sky.addProperty("ground_up_to", entry.getValue().groundUpTo());
        JsonArray colours = new JsonArray();
        for (int colour : entry.getValue().skyColours()) {
          colours.add(String.format("#%06X", colour));
        }
        sky.add("colours", colours);
        layer.add("sky", sky);
      }
      array.add(layer);
    }
    root.add("layers", array);
    root.addProperty("blocks_per_quest", BLOCKS_PER_QUEST);
    root.addProperty("least_depth", LEAST_DEPTH);
    root.addProperty("most_depth", MOST_DEPTH);
    root.addProperty("brightness", BRIGHTNESS);
    // The config folder may not exist yet on first start.
    Files.createDirectories(FILE.getParent());
    try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
      GSON.toJson(root, writer);
    }
  }

  /**
   * One dimension's entry. A layer without a sky has {@code groundUpTo} NaN and empty
   * {@code skyColours}. A layer with a sky has blocks up to {@code groundUpTo} of its section
   * (0 its bottom, 1 its top) and {@code skyColours} above, from the section's top down.
   * {@code surface} is the block drawn on its ground's top, or null for none.
   */
  public record Layer(ResourceLocation dimension, int colour, ResourceLocation block,
      double groundUpTo, int[] skyColours, ResourceLocation surface) {

    /** Whether the layer has a sky: a ground height and at least one sky colour. */
    public boolean hasSky() { return !Double.isNaN(groundUpTo) && skyColours.length > 0; }
  }
}
