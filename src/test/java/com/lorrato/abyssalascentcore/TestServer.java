/*
 * A booted dedicated server for tests, made by the stand-in server main: the mods
 * booted on the stand-in host, an in-memory overworld and the pack's levels, one player at
 * permission level 4, and the commands registered through RegisterCommandsEvent. The game folder,
 * the server folder and the world live in a temporary folder, which the first caller may give
 * files (such as FTB Quests' quest data) before the start. Its player has played in that world
 * before (a save that marks the intro seen) and their client has loaded in. The host boots once per JVM, so
 * the server is made once and shared; Surefire gives each test class its own JVM. Beside it, the
 * small pieces the server tests share: the mod's packet channel and what it delivered, record
 * components read by name, a plain swimming mob for partner creatures, the open sea where a diver
 * gets disoriented, common config options set by path, and the messages logged while a test runs.
 */
package com.lorrato.abyssalascentcore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.lorrato.abyssalascentcore.config.CommonConfig;
import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;
import com.lorrato.abyssalascentcore.pack.intro.LoadInProtection;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import qouteall.imm_ptl.peripheral.dim_stack.DimStackEntry;
import qouteall.imm_ptl.peripheral.dim_stack.DimStackInfo;

public final class TestServer {
    public static final ResourceKey<Level> ABYSSAL_SEA = PackLevels.ABYSSAL_SEA;

    private static TestServer shared;
    private static Main main;

    public final Path folder;
    public final MinecraftServer server;
    public final ServerLevel overworld;
    public final ServerPlayer player;
    private final CommandSourceStack source;

    private TestServer(Path folder, MinecraftServer server, ServerPlayer player, CommandSourceStack source) {
        this.folder = folder;
        this.server = server;
        this.overworld = server.m_129783_();
        this.player = player;
        this.source = source;
    }

    /** The server of this JVM, booting the mods and starting it on the first call. */
    public static synchronized TestServer get() {
        return get(Map.of());
    }

    /** The server of this JVM; when this call starts it, the files (path in the game folder, text) are there first. */
    public static synchronized TestServer get(Map<String, String> gameFiles) {
        if (shared == null) {
            shared = start(gameFiles);
        }
        return shared;
    }

    private static TestServer start(Map<String, String> gameFiles) {
        Path folder;
        try {
            folder = Files.createTempDirectory("aa-server");
            for (Map.Entry<String, String> file : gameFiles.entrySet()) {
                Files.createDirectories(folder.resolve(file.getKey()).getParent());
                Files.writeString(folder.resolve(file.getKey()), file.getValue());
            }
            // The world's player has played here before: their save marks the intro seen, so no
            // cutscene starts (its tick casts to a mixin accessor the stand-in host cannot apply).
            CompoundTag forgeData = new CompoundTag();
            forgeData.m_128379_("abyssal_ascent_intro_seen", true);
            CompoundTag save = new CompoundTag();
            save.m_128365_("ForgeData", forgeData);
            Path players = Files.createDirectories(folder.resolve("world/playerdata"));
            NbtIo.m_128944_(save, players.resolve(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)) + ".dat").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.gameDir = folder;
        main = Main.start();
        // Its client reports it has loaded in, as a client does right after joining.
        LoadInProtection.loadedIn(main.player);
        return new TestServer(folder, main.server, main.player, main.source);
    }

    /** Moves the player to a level and a position. */
    public void place(ServerLevel level, double x, double y, double z) {
        player.m_8999_(level, x, y, z, 0.0F, 0.0F);
    }

    /** Runs one command line as the player where they stand, then one server tick. */
    public Result run(String line) {
        List<Component> received = player.receivedMessages();
        int seen = received.size();
        CommandSourceStack here = source.m_81327_(player.m_284548_()).m_81348_(player.m_20182_());
        int value = server.m_129892_().m_230957_(here, line);
        tick();
        String text = received.subList(seen, received.size()).stream().map(Component::getString)
                .collect(Collectors.joining("\n"));
        return new Result(value, text);
    }

    /** One server tick with the level and player tick events Forge posts around it. */
    public void tick() {
        main.tick();
    }

    /** That many server ticks. */
    public void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** Puts the player, in survival, at 0.5 20 0.5 of the abyssal sea, whose first chunk is open sea. */
    public ServerLevel inOpenSea() {
        ServerLevel sea = server.m_129880_(ABYSSAL_SEA);
        player.m_143403_(GameType.SURVIVAL);
        Holder<Biome> open = Holder.Reference.m_255112_(null, ResourceKey.m_135785_(Registries.f_256952_,
                new ResourceLocation("abyssal_ascent", "open_sea")));
        sea.m_46745_(BlockPos.f_121853_).m_183442_((x, y, z, sampler) -> open, null);
        place(sea, 0.5, 20.0, 0.5);
        return sea;
    }

    /** Floods the open-sea player's spot and waits 210 ticks, past the 200 without fresh air that disorient a diver. */
    public void disorient() {
        for (int y = 19; y <= 23; y++) server.m_129880_(ABYSSAL_SEA).m_46597_(new BlockPos(0, y, 0), Blocks.f_49990_.m_49966_());
        ticks(210);
    }

    /** Joins the levels, top first, into Immersive Portals' dimension stack; none clears it. */
    @SafeVarargs
    public static void stack(ResourceKey<Level>... levels) {
        new DimStackInfo(Stream.of(levels).map(DimStackEntry::new).toList(), false).apply();
        DimensionStack.invalidate();
    }

    /** The mod's packet channel. */
    public static SimpleChannel channel() {
        return NetworkRegistry.channels().get(new ResourceLocation("abyssalascentcore", "main"));
    }

    /** The deliveries of one packet type on the mod's channel, in order. */
    public static List<SimpleChannel.Delivery> sent(String type) {
        return channel().deliveries().stream().filter(each -> each.message().getClass().getSimpleName().equals(type)).toList();
    }

    /** Runs a reload listener over the resources, every stage on this thread. */
    public static void reload(PreparableReloadListener listener, ResourceManager resources) {
        StandInHost.reload(resources, List.of(listener), Runnable::run);
    }

    /** The pack.mcmeta that makes a folder of the world's datapacks/ a data pack. */
    public static final String PACK_META = "{\"pack\": {\"pack_format\": 15, \"description\": \"test\"}}";

    /** Puts a data pack with the files (by their path below its data/ folder) into the world's datapacks/ folder, then runs /reload. */
    public Result datapack(String name, Map<String, String> files) {
        Path pack = folder.resolve("world/datapacks/" + name);
        try {
            Files.createDirectories(pack);
            Files.writeString(pack.resolve("pack.mcmeta"), PACK_META);
            for (Map.Entry<String, String> file : files.entrySet()) {
                Files.createDirectories(pack.resolve("data/" + file.getKey()).getParent());
                Files.writeString(pack.resolve("data/" + file.getKey()), file.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return run("reload");
    }

    /** Starts collecting the messages logged, until the log is closed. */
    public static Log log() {
        Log log = new Log();
        log.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        context.getConfiguration().getRootLogger().addAppender(log, null, null);
        context.updateLoggers();
        return log;
    }

    /** The messages logged from its start until it is closed. */
    public static final class Log extends AbstractAppender implements AutoCloseable {
        public final List<String> lines = new CopyOnWriteArrayList<>();

        private Log() {
            super("test-log", null, null, true, Property.EMPTY_ARRAY);
        }

        @Override
        public void append(LogEvent event) {
            lines.add(event.getMessage().getFormattedMessage());
        }

        @Override
        public void close() {
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            context.getConfiguration().getRootLogger().removeAppender(getName());
            context.updateLoggers();
        }
    }

    /** The value of a record's component, private records included. */
    public static Object component(Object record, String name) throws ReflectiveOperationException {
        for (RecordComponent each : record.getClass().getRecordComponents()) {
            if (each.getName().equals(name)) {
                each.getAccessor().setAccessible(true);
                return each.getAccessor().invoke(record);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Sets a common config option by its dotted path. */
    @SuppressWarnings("unchecked")
    public static <T> void set(String path, T value) {
        for (ForgeConfigSpec.ConfigValue<?> v : CommonConfig.SPEC.getValues()) {
            if (String.join(".", v.getPath()).equals(path)) {
                ((ForgeConfigSpec.ConfigValue<T>) v).set(value);
                return;
            }
        }
        throw new AssertionError("no option " + path);
    }

    /** A plain swimming mob for the partner creatures that have no stand-in of their own. */
    public static final class Swimmer extends WaterAnimal {
        public Swimmer(EntityType<? extends WaterAnimal> type, Level level) {
            super(type, level);
        }
    }

    /** Registers a plain swimmer of the given size under a test's own id (one no stand-in registers). */
    public static EntityType<Swimmer> swimmer(String namespace, String name, float width, float height) {
        return type(namespace + ":" + name, Swimmer::new, MobCategory.WATER_CREATURE, width, height);
    }

    /** The entity type registered under the id, registering one of the given kind and size if there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> type(String id, EntityType.EntityFactory<T> factory, MobCategory category,
            float width, float height) {
        ResourceLocation key = new ResourceLocation(id);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
        if (type == null) {
            type = EntityType.Builder.m_20704_(factory, category).m_20699_(width, height).m_20712_(key.m_135815_());
            ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).register(key, type);
        }
        return (EntityType<T>) type;
    }

    /** What a command returned and the text the player received while it ran. */
    public record Result(int value, String text) {
    }
}
