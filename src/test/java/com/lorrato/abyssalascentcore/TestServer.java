/*
 * A booted dedicated server for tests, made by the stand-in server main: the mods
 * booted on the stand-in host, an in-memory overworld and the pack's levels, one player at
 * permission level 4, and the commands registered through RegisterCommandsEvent. The game folder,
 * the server folder and the world live in a temporary folder. The host boots once per JVM, so
 * the server is made once and shared; Surefire gives each test class its own JVM. Beside it, the
 * small pieces the server tests share: the mod's packet channel and what it delivered, record
 * components read by name, a plain swimming mob for partner creatures, the open sea where a diver
 * gets disoriented, and common config options set by path.
 */
package com.lorrato.abyssalascentcore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class TestServer {
    public static final ResourceKey<Level> ABYSSAL_SEA = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("abyssal_ascent", "abyssal_sea"));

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
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    private static TestServer start() {
        Path folder;
        try {
            folder = Files.createTempDirectory("aa-server");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.gameDir = folder;
        main = Main.start();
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

    /** The mod's packet channel. */
    public static SimpleChannel channel() {
        return NetworkRegistry.channels().get(new ResourceLocation("abyssalascentcore", "main"));
    }

    /** The deliveries of one packet type on the mod's channel, in order. */
    public static List<SimpleChannel.Delivery> sent(String type) {
        return channel().deliveries().stream().filter(each -> each.message().getClass().getSimpleName().equals(type)).toList();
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

    /** Registers a partner's water creature as a plain swimmer of the given size, as a pack with the partner has it. */
    @SuppressWarnings("unchecked")
    public static EntityType<Swimmer> swimmer(String namespace, String name, float width, float height) {
        EntityType<Swimmer> type = EntityType.Builder.<Swimmer>m_20704_(Swimmer::new, MobCategory.WATER_CREATURE)
                .m_20699_(width, height).m_20712_(name);
        ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).register(new ResourceLocation(namespace, name), type);
        return type;
    }

    /** What a command returned and the text the player received while it ran. */
    public record Result(int value, String text) {
    }
}
