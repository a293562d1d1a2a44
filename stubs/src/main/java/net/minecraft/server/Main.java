// Stand-in for Minecraft's dedicated server main: boots the mods on the stand-in host, makes the levels and one operator (named by the first argument, else Player), then runs each line of standard input as that player's command.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Main {
    /** The levels the mod names: the vanilla three, the pack's own and the Undergarden's, where the pack spawns players. */
    private static final List<ResourceKey<Level>> LEVELS = List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_,
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("abyssal_ascent", "abyssal_sea")),
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("abyssal_ascent", "radmagstoric_zone")),
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("undergarden", "undergarden")));

    public final MinecraftServer server;
    public final ServerPlayer player;
    public final CommandSourceStack source;

    private Main(MinecraftServer server, ServerPlayer player, CommandSourceStack source) {
        this.server = server;
        this.player = player;
        this.source = source;
    }

    /** Boots the mods as a dedicated server, makes the levels and the player (named Player), and starts the server. */
    public static Main start() { return start("Player"); }

    /** The same with the player of that name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Main start(String name) {
        StandInHost.boot(Dist.DEDICATED_SERVER);
        // A world holds every registry, data-driven ones too, even where no data pack fills them.
        for (Field field : Registries.class.getFields()) {
            try {
                if (field.get(null) instanceof ResourceKey<?> key) BuiltInRegistries.registry((ResourceKey) key);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        RegistryAccess.Frozen registries = RegistryAccess.global();
        CommandBuildContext context = CommandBuildContext.m_255053_(registries);
        Commands commands = new Commands(Commands.CommandSelection.DEDICATED, context);
        Path folder = FMLPaths.GAMEDIR.get();
        MinecraftServer server = new MinecraftServer(folder.toFile(), folder.resolve("world"), registries, commands);
        // The server's data packs are loaded before its levels are made, as the game's world load does.
        server.loadData();
        DimensionType type = new DimensionType(false, true, false, -64, 384, 384, 0.0F);
        Registry<LevelStem> stems = BuiltInRegistries.registry(Registries.f_256862_);
        for (ResourceKey<Level> key : LEVELS) {
            ResourceKey<LevelStem> stem = ResourceKey.m_135785_(Registries.f_256862_, key.m_135782_());
            if (stems.m_123009_(stem).isEmpty()) stems.register(stem, new LevelStem(Holder.m_205709_(type), null));
        }
        StandInHost.serverAboutToStart(server);
        StructureTemplateManager templates = null;
        // Vanilla's void generator shapes these levels, so their chunks get its biome, that of an empty world.
        Holder<Biome> theVoid = FlatLevelSource.voidBiome();
        for (ResourceKey<Level> key : LEVELS) {
            ServerLevel level = new ServerLevel(server, key, registries, type, -64, 384, 0L, new WorldOptions(0L, true));
            level.setEmptyBiome(theVoid);
            level.setChunkSource(new ServerChunkCache(level, new FlatLevelSource(), null, level.m_7726_().m_255415_()));
            // One template manager for the server, as the game's is.
            if (templates == null) templates = new StructureTemplateManager(null,
                    server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78180_), level.m_246945_(Registries.f_256747_));
            level.setStructureTemplates(templates);
            server.addLevel(level);
            // Forge: each level the server makes posts LevelEvent.Load.
            StandInHost.post(new net.minecraftforge.event.level.LevelEvent.Load(level));
        }
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        player.m_6021_(0.5, 64.0, 0.5);
        CommandSourceStack source = CommandSourceStack.forEntity(player, 4);
        StandInHost.serverStarted(server, new RegisterCommandsEvent(commands.m_82094_(), Commands.CommandSelection.DEDICATED, context));
        // The player joins the started server, as a client's login does.
        server.m_6846_().m_11261_(new Connection(), player);
        return new Main(server, player, source);
    }

    /** Runs one command line as the player where they stand, then one server tick; returns the command's result. */
    public int run(String line) {
        int result = server.m_129892_().m_230957_(CommandSourceStack.forEntity(player, 4), line);
        tick();
        return result;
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

    public static void main(String[] args) throws IOException {
        Main main = start(args.length > 0 ? args[0] : "Player");
        List<Component> received = main.player.receivedMessages();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            int seen = received.size();
            System.out.println("> " + line);
            int result = main.run(line);
            for (Component message : List.copyOf(received.subList(seen, received.size()))) {
                System.out.println(message.getString());
            }
            System.out.println("(result " + result + ")");
        }
        StandInHost.serverStopping(main.server);
    }
}
