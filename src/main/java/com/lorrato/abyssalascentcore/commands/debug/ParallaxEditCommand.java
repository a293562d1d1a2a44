package com.lorrato.abyssalascentcore.commands.debug;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModFileInfo;

import org.slf4j.Logger;

/**
 * Builds the layers of a quest parallax set from their templates, one every
 * {@value ParallaxDevCommand#SPACING} blocks along z from the command source, laid out like
 * {@link ParallaxDevCommand}'s layers.
 *
 * <p>A set is a folder of .nbt templates with a set.json:
 * <pre>
 * assets/{namespace}/quest_parallax/{set}/set.json
 * {
 *   "dimension": "...",
 *   "glow": [ "..." ],
 *   "layers": [ {"layer": 3, "nbt": "layer3"}, {"layer": 4, "nbt": "layer4"} ]
 * }
 * </pre>
 * "dimension" and "glow" are optional; a set can be named by its id or by its dimension.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ParallaxEditCommand {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The corner of each built layer, keyed by set id and layer number.
     */
    static final Map<String, BlockPos> BUILT = new HashMap<>();

    /**
     * The set argument suggests every set id and dimension alias from names(), but it accepts any
     * resource location, and an unknown one fails in build. Leaving out the layer argument passes
     * -1, which means all layers.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("parallax_edit")
                                        .then(Commands.m_82129_("set", ResourceLocationArgument.m_106984_())
                                                .suggests((ctx, builder) ->
                                                        SharedSuggestionProvider.m_82926_(names(), builder))
                                                .executes(ctx -> build(
                                                        ctx.getSource(), ResourceLocationArgument.m_107011_(ctx, "set"), -1))
                                                .then(Commands.m_82129_("layer", IntegerArgumentType.integer(1, 99))
                                                        .executes(ctx -> build(
                                                                ctx.getSource(), ResourceLocationArgument.m_107011_(ctx, "set"),
                                                                IntegerArgumentType.getInteger(ctx, "layer"))))))));
    }

    private static int build(CommandSourceStack source, ResourceLocation set, int only) {
        // An unknown set, an unreadable set.json, or a layer number that is not listed all give an
        // empty list and a failure message.
        List<Layer> layers = layersOf(set, only);
        if (layers.isEmpty()) {
            source.m_81352_(Component.m_237110_(
                    "message.abyssalascentcore.parallax_edit.none", set.toString()));
            return 0;
        }
        ServerLevel level = source.m_81372_();
        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        int built = 0;
        // The glow ids are read once for the whole set and passed to every layer's side edit.
        Set<ResourceLocation> glow = glowOf(set);
        for (int index = 0; index < layers.size(); index++) {
            Layer layer = layers.get(index);
            // Layers are spaced by their position in the list, not by their number. Building only
            // layer 4 puts it at the origin, while building a set that lists 3 and 4 puts layer 4
            // at origin z + 5.
            int z = origin.m_123343_() + index * ParallaxDevCommand.SPACING;
            BlockPos corner = new BlockPos(origin.m_123341_(), origin.m_123342_(), z);
            // The layer planes and the side parts are cleared before placing, so a failed template
            // leaves the space empty rather than holding an older build.
            clearLayer(level, origin, z);
            ParallaxSideEdit.clear(level, corner);
            // Only a layer whose template was placed gets side parts, a BUILT entry, filler and
            // structure blocks, and counts toward built.
            if (placeTemplate(level, corner, layer.template())) {
                ParallaxSideEdit.build(level, corner, layer.template(), glow);
                // The key uses the set id even when the command named a dimension, so both
                // spellings share one entry.
                BUILT.put(key(set, layer.number()), new BlockPos(origin.m_123341_(), origin.m_123342_(), z));
                ParallaxDevCommand.fillVoids(level, origin, z);
                // Exported tile names carry the layer number from set.json rather than the list
                // index.
                ParallaxDevCommand.placeStructureBlocks(level, origin, z, layer.number());
                built++;
            }
        }
        // Copied into an effectively final variable so that the message lambda can capture it.
        int count = built;
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.parallax_edit",
                count, set.toString(), ParallaxDevCommand.WIDTH, ParallaxDevCommand.HEIGHT), true);
        // Returns the number of layers placed, or 0 if every template failed.
        return built;
    }

    /** The {@link #BUILT} key of a layer, resolving a dimension name to its set id. */
    static String key(ResourceLocation set, int layer) {
        // A set ns:foo with dimension ns:bar and layer 3 gives ns:foo#3 whether it is called with
        // ns:foo or ns:bar. An unknown ns:baz is kept as given and gives ns:baz#3.
        SetFolder found = find(set);
        return (found == null ? set : found.id()) + "#" + layer;
    }

    /** Every set folder with a set.json under assets/&#42;/quest_parallax in this mod's file. */
    private static List<SetFolder> sets() {
        List<SetFolder> sets = new ArrayList<>();
        // If no mod file is found, no sets are listed.
        IModFileInfo file = ModList.get().getModFileById("abyssalascentcore");
        if (file == null) {
            return sets;
        }
        // Only assets inside this mod's own file are scanned.
        Path assets = file.getFile().findResource("assets");
        if (!Files.isDirectory(assets)) {
            // Not fatal, it lists nothing.
            return sets;
        }
        // One try covers both listings, so an I/O error ends the scan and returns the sets found
        // up to that point.
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                Path folder = namespace.resolve("quest_parallax");
                if (Files.isDirectory(folder)) {
                    try (Stream<Path> names = Files.list(folder)) {
                        for (Path set : (Iterable<Path>) names::iterator) {
                            // The name of the namespace folder becomes the namespace of the set's
                            // id.
                            addSet(sets, namespace.getFileName().toString(), set);
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not list the quest parallax sets: {}", e.toString());
        }
        return sets;
    }

    private static void addSet(List<SetFolder> sets, String namespace, Path folder) {
        // Folders without a set.json, and plain files, are skipped here.
        Path json = folder.resolve("set.json");
        if (!Files.isRegularFile(json)) {
            // Not a set, nothing to load.
            return;
        }
        try (Reader reader = Files.newBufferedReader(json, StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            // The id is the namespace plus the folder name. A folder or dimension name that is not
            // a valid resource location throws, and so does a file that is not a JSON object; in
            // each case the set is logged and skipped.
            ResourceLocation id = new ResourceLocation(namespace, folder.getFileName().toString());
            sets.add(new SetFolder(id,
                    object.has("dimension") ? new ResourceLocation(object.get("dimension").getAsString()) : id, folder));
        } catch (RuntimeException | IOException e) {
            LOGGER.warn("Could not read the quest parallax set {}: {}", folder, e.toString());
        }
    }

    /** The tab completion candidates - each set's id, plus its dimension as an alias. */
    static List<ResourceLocation> names() {
        List<ResourceLocation> names = new ArrayList<>();
        for (SetFolder set : sets()) {
            names.add(set.id());
            // A dimension equal to an id already listed, or shared by several sets, is added only
            // once; ids are not checked for repeats.
            if (!names.contains(set.dimension())) {
                names.add(set.dimension());
            }
        }
        return names;
    }

    /** The set with the given id, else the first with the given dimension, or null when none matches. */
    static SetFolder find(ResourceLocation name) {
        // sets() is called once so that both passes see the same listing. Ids take priority over
        // dimensions, so a set whose id equals another set's dimension is always picked by its id.
        List<SetFolder> sets = sets();
        for (SetFolder set : sets) {
            if (set.id().equals(name)) {
                return set;
            }
        }
        // If several sets share a dimension, the first one in directory listing order wins, and
        // Files.list does not guarantee any order.
        for (SetFolder set : sets) {
            if (set.dimension().equals(name)) {
                return set;
            }
        }
        return null;
    }

    /** The layers listed in a set's set.json, in file order; only the given layer number unless it is -1. */
    static List<Layer> layersOf(ResourceLocation name, int only) {
        List<Layer> layers = new ArrayList<>();
        SetFolder set = find(name);
        if (set == null) {
            return layers;
        }
        // set.json is read again here; nothing is kept from addSet.
        try (Reader reader = Files.newBufferedReader(set.folder().resolve("set.json"), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // A missing layers array, or an entry without layer or nbt, throws. The catch logs it
            // and keeps the layers added before that point.
            for (JsonElement element : json.getAsJsonArray("layers")) {
                JsonObject layer = element.getAsJsonObject();
                int number = layer.get("layer").getAsInt();
                if (only == -1 || number == only) {
                    // The nbt name is resolved inside the set folder with .nbt appended, so layer3
                    // becomes layer3.nbt in that folder; whether the file exists is checked only
                    // when placing.
                    layers.add(new Layer(number, set.folder().resolve(layer.get("nbt").getAsString() + ".nbt")));
                }
            }
        } catch (RuntimeException | IOException e) {
            LOGGER.warn("Could not read the quest parallax set {}: {}", name, e.toString());
        }
        return layers;
    }

    /** The block ids in a set's optional glow list, empty when it has none. */
    static Set<ResourceLocation> glowOf(ResourceLocation name) {
        Set<ResourceLocation> glow = new HashSet<>();
        SetFolder set = find(name);
        if (set == null) {
            return glow;
        }
        try (Reader reader = Files.newBufferedReader(set.folder().resolve("set.json"), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("glow")) {
                for (JsonElement element : json.getAsJsonArray("glow")) {
                    // A bad entry ends the list at that point, and the ids read before it are
                    // kept.
                    glow.add(new ResourceLocation(element.getAsString()));
                }
            }
        } catch (RuntimeException | IOException e) {
            LOGGER.warn("Could not read the quest parallax set {}: {}", name, e.toString());
        }
        return glow;
    }

    /** Sets both planes of the layer at z to air. */
    private static void clearLayer(ServerLevel level, BlockPos origin, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < ParallaxDevCommand.WIDTH; x++) {
            for (int y = 0; y < ParallaxDevCommand.HEIGHT; y++) {
                // Clears only planes z and z+1. The filler and structure block planes are
                // rewritten by the ParallaxDevCommand helpers, and only after a template has been
                // placed.
                for (int plane = 0; plane < ParallaxDevCommand.DEPTH; plane++) {
                    pos.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, z + plane);
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /** Loads a structure template file and places it at the corner; false when that fails. */
    private static boolean placeTemplate(ServerLevel level, BlockPos corner, Path template) {
        try (InputStream stream = Files.newInputStream(template)) {
            // The file is read as an NBT tag and loaded into a new template using the level's
            // block lookup.
            CompoundTag tag = NbtIo.m_128939_(stream);
            StructureTemplate structure = new StructureTemplate();
            structure.m_246595_(level.m_246945_(Registries.f_256747_), tag);
            // The corner serves as both the placement position and the pivot.
            structure.m_230328_(level, corner, corner, new StructurePlaceSettings().m_74392_(true),
                    level.m_213780_(), 2);
            return true;
        } catch (RuntimeException | IOException e) {
            LOGGER.warn("Could not place the quest parallax template {}: {}", template, e.toString());
            return false;
        }
    }

    record SetFolder(ResourceLocation id, ResourceLocation dimension, Path folder) {}

    record Layer(int number, Path template) {}
}
