/*
 * Registers a debug command that captures placed parallax layers from the world into structure
 * files inside a resource pack under the game folder. The finder supplies the corners of layers
 * near the player: report only lists them, while save writes each chosen layer through write,
 * which also stores the layer's side panels. Sets already known to ParallaxEditCommand are saved
 * under their existing template names. Unknown sets go through saveNew, which names files
 * layer_<n>.nbt and then writes a starter set.json. Both paths count successful writes and report
 * failure only when none succeeded.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * {@code /aa debug parallax_save [<set> [<layer>]]} — without a set, reports the parallax layers
 * placed near the player; with one, saves every placed layer of the set, or only {@code <layer>},
 * as structure templates into the {@value #PACK} resource pack.
 *
 * <p>A set that has no folder yet is saved as a new one, with a starter {@code set.json}. An
 * existing {@code set.json} is never rewritten.</p>
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ParallaxSaveCommand {

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The whole debug branch needs permission level 2. Without a set the command reports; with
        // a set it saves every layer, passing -1, and the optional layer argument, limited to 1
        // through 99, saves just that one.
        event.getDispatcher().register(Commands.m_82127_("aa")
                .then(Commands.m_82127_("debug")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("parallax_save")
                                .executes(ctx -> report(ctx.getSource()))
                                .then(Commands.m_82129_("set", ResourceLocationArgument.m_106984_())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82926_(ParallaxEditCommand.names(), builder))
                                        .executes(ctx -> save(ctx.getSource(), ResourceLocationArgument.m_107011_(ctx, "set"), -1))
                                        .then(Commands.m_82129_("layer", IntegerArgumentType.integer(1, 99))
                                                .executes(ctx -> save(ctx.getSource(), ResourceLocationArgument.m_107011_(ctx, "set"),
                                                        IntegerArgumentType.getInteger(ctx, "layer"))))))));
    }

    /** No set named: lists the layers placed near the player and offers the save command to click. */
    private static int report(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        // The player's position is rounded to a block before the finder scans around it.
        Map<Integer, BlockPos> found = ParallaxFinder.near(level, BlockPos.m_274446_(source.m_81371_()));
        if (found.isEmpty()) {
            source.m_81352_(Component.m_237110_("message.abyssalascentcore.parallax_save.none_here", ParallaxFinder.NEAR));
            // Zero tells the dispatcher the command did nothing.
            return 0;
        }
        String layers = found.keySet().stream().map(String::valueOf).collect(Collectors.joining(", "));
        // The map is ordered by layer, so this is the corner of the lowest-numbered layer found.
        BlockPos anchor = found.values().iterator().next();
        // A clickable prefix that puts the save command into the chat box, so only the set name
        // has to be typed.
        Component type = Component.m_237113_("/aa debug parallax_save ").m_130938_(s -> s
                .m_131140_(ChatFormatting.GREEN).m_131162_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/aa debug parallax_save ")));
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.parallax_save.found", found.size(), layers, anchor.m_123344_(), type), false);
        // The number of layers found is the command's result.
        return found.size();
    }

    /**
     * @param manualLayer the layer to save alone, or {@code -1} for every layer of the set.
     */
    private static int save(CommandSourceStack source, ResourceLocation name, int manualLayer) {
        ParallaxEditCommand.SetFolder set = ParallaxEditCommand.find(name);
        // An unknown set takes the first-save path, which also writes set.json.
        if (set == null) return saveNew(source, name, manualLayer);

        // The list order matters: a layer's index drives the guessed position below.
        List<ParallaxEditCommand.Layer> layers = ParallaxEditCommand.layersOf(name, -1);
        if (layers.isEmpty()) {
            source.m_81352_(Component.m_237110_("message.abyssalascentcore.parallax_edit.none", name.toString()));
            return 0;
        }
        ServerLevel level = source.m_81372_();
        BlockPos anchor = BlockPos.m_274446_(source.m_81371_());
        Map<Integer, BlockPos> near = ParallaxFinder.near(level, anchor);
        // Counts only layers whose capture and file write both succeeded.
        int written = 0;
        for (int index = 0; index < layers.size(); index++) {
            ParallaxEditCommand.Layer layer = layers.get(index);
            // When a layer is named, every other layer is skipped.
            if (manualLayer != -1 && layer.number() != manualLayer) continue;
            // A layer found nearby wins, then the built one, else one guessed 5 blocks per index from the player.
            BlockPos placed = near.containsKey(layer.number())
                    ? near.get(layer.number())
                    : ParallaxEditCommand.BUILT.getOrDefault(ParallaxEditCommand.key(name, layer.number()),
                    new BlockPos(anchor.m_123341_(), anchor.m_123342_(), anchor.m_123343_() + index * 5));
            // The capture keeps the layer's template file name inside the set's folder of the
            // pack.
            if (write(level, placed, set.id(), layer.template().getFileName().toString(), layer.number())) written++;
        }
        // Failure is reported only when no layer could be written; a partial save counts as
        // success.
        if (written == 0) {
            source.m_81352_(Component.m_237110_("message.abyssalascentcore.parallax_save.failed", name.toString()));
            return 0;
        }
        // Copied into an effectively final local so the message lambda can use it.
        int count = written;
        // The true flag lets the success message reach other operators as well as the sender.
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.parallax_save", count, set.id().toString(), ParallaxSaveCommand.PACK), true);
        return written;
    }

    /**
     * The first save of a set: write the placed layers in number order and start its
     * {@code set.json} from them. The placed layers are those found near the player, else the
     * row built by {@link ParallaxDevCommand}.
     */
    private static int saveNew(CommandSourceStack source, ResourceLocation name, int manualLayer) {
        // Layers found near the player are preferred over the built row.
        Map<Integer, BlockPos> placed = ParallaxFinder.near(source.m_81372_(), BlockPos.m_274446_(source.m_81371_()));
        // Copied into a new TreeMap so that the removeIf below never changes BUILT or the finder's
        // map, and so that layers iterate in ascending number.
        Map<Integer, BlockPos> layers = new TreeMap<>(placed.isEmpty() ? ParallaxDevCommand.BUILT : placed);
        // Nothing placed or built: assume the requested layer stands in the row at the player.
        if (layers.isEmpty() && manualLayer != -1) {
            BlockPos anchor = BlockPos.m_274446_(source.m_81371_());
            // For example, layer 4 lands 10 blocks along Z from the player, layer 2 at the
            // player's own Z, and layer 1 five blocks behind.
            layers.put(manualLayer, new BlockPos(anchor.m_123341_(), anchor.m_123342_(),
                    anchor.m_123343_() + (manualLayer - 2) * 5));
        }
        // A named layer keeps only its own entry. If it was neither found nor built while other
        // layers were, the map ends up empty and the error below is sent.
        if (manualLayer != -1) layers.keySet().removeIf(number -> number != manualLayer);
        if (layers.isEmpty()) {
            source.m_81352_(Component.m_237110_("message.abyssalascentcore.parallax_edit.none", name.toString()));
            return 0;
        }
        List<Integer> written = new ArrayList<>();
        for (Map.Entry<Integer, BlockPos> layer : layers.entrySet()) {
            // New sets always use layer_<n>.nbt, the same name that set.json refers to as
            // layer_<n>.
            if (write(source.m_81372_(), layer.getValue(), name, "layer_" + layer.getKey() + ".nbt", layer.getKey())) {
                written.add(layer.getKey());
            }
        }
        // set.json is attempted only once at least one layer was written, and it is built from
        // just those layers.
        if (written.isEmpty() || !writeSetJson(name, written)) {
            source.m_81352_(Component.m_237110_("message.abyssalascentcore.parallax_save.failed", name.toString()));
            return 0;
        }
        int count = written.size();
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.parallax_save.new", count, name.toString(), ParallaxSaveCommand.PACK), true);
        return count;
    }

    /**
     * Folder name of the pack inside resourcepacks, also shown in the success messages.
     */
    static final String PACK = "abyssal_parallax_edits";

    /** The override pack, with the {@code pack.mcmeta} a resource pack cannot exist without. */
    private static Path pack() throws IOException {
        // The folder is created on demand, and pack.mcmeta is written only when missing, so a
        // hand-edited one is kept.
        Path pack = FMLPaths.GAMEDIR.get().resolve("resourcepacks").resolve(PACK);
        Files.createDirectories(pack);
        Path meta = pack.resolve("pack.mcmeta");
        if (!Files.exists(meta)) {
            Files.writeString(meta, "{\"pack\":{\"pack_format\":15,\"description\":\"Quest book parallax edits\"}}", StandardCharsets.UTF_8);
        }
        return pack;
    }

    /**
     * A starter {@code set.json} from defaults, when none exists: a speed/fog ramp over the
     * saved layers, for the dev to edit in place.
     *
     * @return {@code true} once the set descriptor is usable — written now, or already present.
     */
    private static boolean writeSetJson(ResourceLocation name, List<Integer> layers) {
        try {
            // The descriptor lives at assets/<namespace>/quest_parallax/<path>/set.json, beside
            // the layer files that write produces.
            Path file = pack().resolve("assets").resolve(name.m_135827_()).resolve("quest_parallax")
                    .resolve(name.m_135815_()).resolve("set.json");
            // An existing descriptor is never rewritten.
            if (Files.exists(file)) return true;

            JsonObject root = new JsonObject();
            root.addProperty("dimension", name.toString());
            root.addProperty("chapter", name.m_135815_());
            root.addProperty("effect_scale", 0.25);
            root.addProperty("plane_fog", 0.08);
            root.addProperty("plane_dark", 0.30);
            JsonArray list = new JsonArray();
            // The index is the position among saved layers, not the layer number. With layers 2, 5
            // and 9, the speeds are 1.0, 0.8 and 0.6 and the fog values are 0.0, 0.1 and 0.2.
            for (int index = 0; index < layers.size(); index++) {
                JsonObject layer = new JsonObject();
                layer.addProperty("layer", layers.get(index));
                layer.addProperty("nbt", "layer_" + layers.get(index));
                // Speed falls by 0.2 per layer and holds at 0.2 from the fifth layer on; fog rises
                // by 0.1 per layer and caps at 0.9 from the tenth.
                layer.addProperty("speed", Math.max(0.2, 1.0 - 0.2 * index));
                layer.addProperty("fog", Math.min(0.9, 0.10 * index));
                list.add(layer);
            }
            root.add("layers", list);
            JsonObject defaults = new JsonObject();
            defaults.addProperty("fog", "#10201E");
            defaults.addProperty("grass", "#5E7A3E");
            defaults.addProperty("water", "#903A7F9C");
            root.add("defaults", defaults);

            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(root), StandardCharsets.UTF_8);
            return true;
        } catch (RuntimeException | IOException e) {
            // Any failure, including runtime errors from Gson or path handling, is logged and
            // returned as false instead of being thrown into the command.
            LOGGER.warn("Could not write the quest parallax set.json of {}: {}", name, e.toString());
            return false;
        }
    }

    /** Captures the layer placed at {@code placed} and writes it to {@code <set>/<file>} of the
     *  override pack, then saves its side panels next to it. */
    private static boolean write(ServerLevel level, BlockPos placed, ResourceLocation set, String file, int layer) {
        try {
            // Captures a box 175 wide in X, 64 high and 2 deep in Z starting at the corner,
            // without entities.
            StructureTemplate template = new StructureTemplate();
            // The layer's volume, structure voids left out.
            template.m_163802_(level, placed, new Vec3i(175, 64, 2), false, Blocks.f_50454_);

            // Same folder layout as set.json, so a layer file and its descriptor sit together.
            Path destination = pack().resolve("assets").resolve(set.m_135827_())
                    .resolve("quest_parallax").resolve(set.m_135815_()).resolve(file);
            Files.createDirectories(destination.getParent());
            CompoundTag nbt = template.m_74618_(new CompoundTag());
            // Any existing file at the destination is replaced, and the tag is written compressed.
            try (OutputStream out = Files.newOutputStream(destination)) {
                NbtIo.m_128947_(nbt, out);
            }
            // Side panels are saved after the layer file, so a failure there returns false even
            // though the layer file is already on disk.
            ParallaxSideEdit.save(level, placed, destination);
            return true;
        } catch (RuntimeException | IOException e) {
            // The layer number and set in the log tell which write of a multi-layer save failed.
            LOGGER.warn("Could not save the quest parallax layer {} of {}: {}", layer, set, e.toString());
            return false;
        }
    }
}
