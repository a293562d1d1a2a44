// Stand-in for Minecraft's MinecraftServer: holds the levels by key, the player list, the commands and the tick count, and runs queued tasks each tick.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.registries.DataPackRegistryEvent;
import org.slf4j.Logger;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

public class MinecraftServer implements CommandSource, Executor, AutoCloseable {
    private static final Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final RegistryAccess.Frozen registries;
    private final Commands commands;
    private final RecipeManager recipes = new RecipeManager();
    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();
    private final net.minecraft.world.level.storage.loot.LootDataManager lootData = new net.minecraft.world.level.storage.loot.LootDataManager();
    private final PackRepository packs;
    private final File serverDirectory;
    private final Path worldDirectory;
    private final PlayerList playerList;
    private final ProfilerFiller profiler = InactiveProfiler.f_18554_;
    private final Thread serverThread;
    private volatile boolean running = true;
    private int tickCount;
    private final List<Component> log = Collections.synchronizedList(new ArrayList<>());

    public MinecraftServer(File serverDirectory, Path worldDirectory, RegistryAccess.Frozen registries, Commands commands) {
        this.serverDirectory = serverDirectory;
        this.worldDirectory = worldDirectory;
        this.registries = registries;
        this.commands = commands;
        this.serverThread = Thread.currentThread();
        this.playerList = new PlayerList(this, 10, 10);
        List<RepositorySource> sources = new ArrayList<>();
        sources.add(PackRepository.mods());
        sources.add(PackRepository.folder(m_129843_(LevelResource.f_78181_)));
        sources.addAll(StandInHost.packSources(PackType.SERVER_DATA));
        this.packs = new PackRepository(sources);
    }

    /** A server in the working folder. */
    public MinecraftServer() { this(new File(".")); }

    /** A server over the host's shared registries, with dedicated-server commands, in the given folder. */
    public MinecraftServer(File serverDirectory) {
        this(serverDirectory, serverDirectory.toPath().resolve("world"), RegistryAccess.global(), new Commands(Commands.CommandSelection.DEDICATED, null));
    }

    // ---- levels ----
    /** Host set-up: adds a level under its own dimension key. */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableCollection(levels.values()); }

    // ---- parts ----
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public RecipeManager m_129894_() { return recipes; }
    /** getGameRules: one set for the whole server, which its levels share. */
    public net.minecraft.world.level.GameRules m_129900_() { return gameRules; }
    public RegistryAccess.Frozen m_206579_() { return registries; }
    public ProfilerFiller m_129905_() { return profiler; }
    public File m_6237_() { return serverDirectory; }
    private net.minecraft.server.players.GameProfileCache profileCache;
    /** The profiles of the players who have joined: usercache.json in the server's folder, read when first asked for. */
    public synchronized net.minecraft.server.players.GameProfileCache profileCache() {
        if (profileCache == null) profileCache = new net.minecraft.server.players.GameProfileCache(serverDirectory.toPath().resolve("usercache.json"));
        return profileCache;
    }
    public Path m_129843_(LevelResource resource) { return worldDirectory.resolve(resource.m_78187_()).normalize(); }
    public int m_129921_() { return tickCount; }
    public boolean m_130010_() { return running; }
    /** Messages the server itself received (sendSystemMessage on the console source). */
    public List<Component> receivedMessages() { return log; }

    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        return new CommandSourceStack(this, overworld == null ? Vec3.f_82478_ : Vec3.m_82528_(overworld.m_220360_()), Vec2.f_82462_,
                overworld, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    // ---- CommandSource ----
    @Override public void m_213846_(Component message) {
        log.add(message);
        LOGGER.info(message.getString());
    }
    @Override public boolean m_6999_() { return true; }
    @Override public boolean m_7028_() { return true; }
    @Override public boolean m_6102_() { return false; }

    // ---- the task queue (BlockableEventLoop) ----
    @Override public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else pending.add(task);
    }
    /** tell: queues a task for the server thread. */
    public void m_6937_(TickTask task) { pending.add(task); }
    /** isSameThread */
    public boolean m_18695_() { return Thread.currentThread() == serverThread; }
    /** runAllTasks */
    public void m_18699_() {
        Runnable task;
        while ((task = pending.poll()) != null) task.run();
    }

    // ---- ticking ----
    /** tickServer: one server tick (the queued tasks, then the levels). */
    public void m_5705_(BooleanSupplier haveTime) {
        tickCount++;
        m_18699_();
        m_5703_(haveTime);
    }
    /** tickChildren: ticks every level. */
    public void m_5703_(BooleanSupplier haveTime) {
        for (ServerLevel level : levels.values()) level.m_8793_(haveTime);
    }

    /** halt */
    public void m_7570_(boolean wait) { running = false; }
    @Override public void close() { m_7570_(false); }
    public net.minecraft.world.level.storage.loot.LootDataManager m_278653_() { return lootData; }

    // ---- data packs ----
    /**
     * The load of the server's data (at start, before the levels, and by /reload): the packs of the repository (the
     * mods' own files, the world's datapacks/ folders, the packs the mods' finders add) are opened, Forge's
     * AddReloadListenerEvent gathers the mods' listeners, and (at start only) the data-pack registries the mods declared and the damage types, then vanilla's loot tables and recipes, then those listeners, run over them.
     */
    public void loadData() {
        ResourceManager data = ResourceManager.of(PackType.SERVER_DATA, packs.openAllSelected());
        AddReloadListenerEvent event = new AddReloadListenerEvent(registries);
        MinecraftForge.EVENT_BUS.post(event);
        List<PreparableReloadListener> listeners = new ArrayList<>();
        // The world's load, before its levels are made (not /reload), reads the data-pack registries and damage types first.
        if (levels.isEmpty()) {
            for (DataPackRegistryEvent.DataPackRegistryData<?> registry : StandInHost.dataPackRegistries()) listeners.add(reader(registry));
            listeners.add(reader(new DataPackRegistryEvent.DataPackRegistryData<>(net.minecraft.core.registries.Registries.f_268580_,
                    net.minecraft.world.damagesource.DamageType.CODEC, null)));
        }
        listeners.add(lootData);
        listeners.add(recipes);
        listeners.addAll(event.getListeners());
        StandInHost.reload(data, listeners, this);
    }

    /**
     * Reads a data-pack registry: data/<ns>/<registry ns>/<registry path>/*.json (data/<ns>/<registry path>/ for minecraft's
     * registries), each decoded with the registry's codec into the registry; a file that fails to decode is logged and left out.
     */
    private static <T> PreparableReloadListener reader(DataPackRegistryEvent.DataPackRegistryData<T> data) {
        ResourceLocation key = data.key().m_135782_();
        Registry<T> registry = BuiltInRegistries.registry(data.key());
        return new SimpleJsonResourceReloadListener(new Gson(), key.m_135827_().equals("minecraft") ? key.m_135815_() : key.m_135827_() + "/" + key.m_135815_()) {
            @Override
            protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
                files.forEach((id, json) -> {
                    DataResult<T> read = data.codec().parse(JsonOps.INSTANCE, json);
                    read.error().ifPresent(error -> LOGGER.error("Couldn't parse {} of {}: {}", id, key, error));
                    read.result().ifPresent(value -> Registry.m_122961_(registry, id, value));
                });
            }
        };
    }

    /** reloadResources (vanilla's /reload): the data loaded again, then the player list syncs every player. */
    public void reloadResources() {
        loadData();
        playerList.reloadResources();
    }
}
