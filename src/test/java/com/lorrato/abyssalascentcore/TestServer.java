/*
 * A booted dedicated server for tests, made by the stand-in server main: the mods
 * booted on the stand-in host, an in-memory overworld and the pack's levels, one player at
 * permission level 4, and the commands registered through RegisterCommandsEvent. The game folder,
 * the server folder and the world live in a temporary folder. The host boots once per JVM, so
 * the server is made once and shared; Surefire gives each test class its own JVM.
 */
package com.lorrato.abyssalascentcore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;


import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;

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

    /** What a command returned and the text the player received while it ran. */
    public record Result(int value, String text) {
    }
}
