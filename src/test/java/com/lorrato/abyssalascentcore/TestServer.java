/*
 * A booted dedicated server for tests, made the way the stand-in server main makes it: the mods
 * booted on the stand-in host, an in-memory overworld and the pack's levels, one player at
 * permission level 4, and the commands registered through RegisterCommandsEvent. The game folder,
 * the server folder and the world live in a temporary folder. The host boots once per JVM, so
 * the server is made once and shared; Surefire gives each test class its own JVM.
 */
package com.lorrato.abyssalascentcore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.fml.loading.FMLPaths;

public final class TestServer {
    public static final ResourceKey<Level> ABYSSAL_SEA = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("abyssal_ascent", "abyssal_sea"));

    private static TestServer shared;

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
        StandInHost.boot(Dist.DEDICATED_SERVER);
        RegistryAccess.Frozen registries = RegistryAccess.global();
        CommandBuildContext context = CommandBuildContext.m_255053_(registries);
        Commands commands = new Commands(Commands.CommandSelection.DEDICATED, context);
        MinecraftServer server = new MinecraftServer(folder.toFile(), folder.resolve("world"), registries, commands);
        DimensionType type = new DimensionType(false, true, false, -64, 384, 384, 0.0F);
        List<ResourceKey<Level>> levels = List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_, ABYSSAL_SEA);
        for (ResourceKey<Level> key : levels) {
            // The world's dimension registry lists each level's stem before the server starts, as
            // a loaded world's does.
            BuiltInRegistries.registry(Registries.f_256862_).register(
                    ResourceKey.m_135785_(Registries.f_256862_, key.m_135782_()), new LevelStem(Holder.m_205709_(type), null));
        }
        // A world's data-pack registries exist, maybe empty, before the server starts.
        BuiltInRegistries.registry(Registries.f_256952_);
        BuiltInRegistries.registry(Registries.f_256944_);
        BuiltInRegistries.registry(Registries.f_256998_);
        BuiltInRegistries.registry(Registries.f_256948_);
        BuiltInRegistries.registry(Registries.f_257011_);
        BuiltInRegistries.registry(Registries.f_256911_);
        StandInHost.serverAboutToStart(server);
        StructureTemplateManager templates = null;
        for (ResourceKey<Level> key : levels) {
            ServerLevel level = new ServerLevel(server, key, registries, type, -64, 384, 0L, new WorldOptions(0L, true));
            // One template manager for the server, as the game's is.
            if (templates == null) {
                templates = new StructureTemplateManager(null, level.m_246945_(Registries.f_256747_));
            }
            level.setStructureTemplates(templates);
            server.addLevel(level);
        }
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(),
                new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.m_6021_(0.5, 64.0, 0.5);
        server.m_6846_().op(player.m_36316_(), 4);
        server.m_6846_().m_11261_(new Connection(), player);
        CommandSource asPlayer = new CommandSource() {
            @Override public void m_213846_(Component message) { player.m_213846_(message); }
            @Override public boolean m_6999_() { return true; }
            @Override public boolean m_7028_() { return true; }
            @Override public boolean m_6102_() { return false; }
        };
        CommandSourceStack source = new CommandSourceStack(asPlayer, player.m_20182_(), new Vec2(0.0F, 0.0F),
                server.m_129783_(), 4, "Player", Component.m_237113_("Player"), server, player);
        StandInHost.serverStarted(server, new RegisterCommandsEvent(commands.m_82094_(), Commands.CommandSelection.DEDICATED, context));
        return new TestServer(folder, server, player, source);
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
        StandInHost.serverTick(server, () -> true, () -> {
            for (ServerLevel level : server.m_129785_()) StandInHost.postLevelTick(TickEvent.Phase.START, level);
            StandInHost.postPlayerTick(TickEvent.Phase.START, player);
            server.m_5705_(() -> true);
            StandInHost.postPlayerTick(TickEvent.Phase.END, player);
            for (ServerLevel level : server.m_129785_()) StandInHost.postLevelTick(TickEvent.Phase.END, level);
        });
    }

    /** What a command returned and the text the player received while it ran. */
    public record Result(int value, String text) {
    }
}
