// Stand-in FML loader: finds the jar's @Mod and @Mod.EventBusSubscriber classes, constructs the mods, and posts Forge's lifecycle, server and tick events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class StandInHost {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInHost");

    /** Partner mod ids and the package their stand-ins live in; a partner counts as present when that package is on the classpath. */
    private static final Map<String, String> PARTNER_PACKAGES = new LinkedHashMap<>();
    static {
        PARTNER_PACKAGES.put("alexscaves", "com/github/alexmodguy/alexscaves");
        PARTNER_PACKAGES.put("alexsmobs", "com/github/alexthe666/alexsmobs");
        PARTNER_PACKAGES.put("curios", "top/theillusivec4/curios");
        PARTNER_PACKAGES.put("embeddium", "org/embeddedt/embeddium");
        PARTNER_PACKAGES.put("fossil", "com/github/teamfossilsarcheology/fossil");
        PARTNER_PACKAGES.put("ftbquests", "dev/ftb/mods/ftbquests");
        PARTNER_PACKAGES.put("ftblibrary", "dev/ftb/mods/ftblibrary");
        PARTNER_PACKAGES.put("imm_ptl_core", "qouteall/imm_ptl/core");
        PARTNER_PACKAGES.put("irons_spellbooks", "io/redspace/ironsspellbooks");
        PARTNER_PACKAGES.put("jei", "mezz/jei/api");
        PARTNER_PACKAGES.put("oculus", "net/irisshaders/iris");
        PARTNER_PACKAGES.put("purescale", "com/purescale");
        PARTNER_PACKAGES.put("tiered", "com/stereowalker/tiered");
        PARTNER_PACKAGES.put("unionlib", "com/stereowalker/unionlib");
        PARTNER_PACKAGES.put("waystones", "net/blay09/mods/waystones");
        PARTNER_PACKAGES.put("xaerominimap", "xaero/hud/minimap");
        PARTNER_PACKAGES.put("xaeroworldmap", "xaero/map");
        PARTNER_PACKAGES.put("geckolib", "software/bernie/geckolib");
        PARTNER_PACKAGES.put("fancymenu", "de/keksuccino/fancymenu");
        PARTNER_PACKAGES.put("architectury", "dev/architectury");
        PARTNER_PACKAGES.put("immersive_aircraft", "immersive_aircraft");
        PARTNER_PACKAGES.put("spartanweaponry", "com/oblivioussp/spartanweaponry");
        PARTNER_PACKAGES.put("artifacts", "artifacts");
        PARTNER_PACKAGES.put("netherman", "com/benji/netherman");
        PARTNER_PACKAGES.put("cataclysm", "com/github/L_Ender/cataclysm");
        PARTNER_PACKAGES.put("myths_of_the_sea", "com/cerbon/myths_of_the_sea");
        PARTNER_PACKAGES.put("traveloptics", "com/gametechbc/traveloptics");
        PARTNER_PACKAGES.put("aquamirae", "com/obscuria/aquamirae");
        PARTNER_PACKAGES.put("eeeabsmobs", "com/eeeab/eeeabsmobs");
        PARTNER_PACKAGES.put("bosses_of_mass_destruction", "com/cerbon/bosses_of_mass_destruction");
        PARTNER_PACKAGES.put("seadwellers", "net/mcreator/seadwellers");
        PARTNER_PACKAGES.put("simplyswords", "net/sweenus/simplyswords");
        PARTNER_PACKAGES.put("aquatica", "aquatica");
    }

    /** Client registration events (owned by the client stand-ins) posted on every mod bus on a client, when present with a public no-argument constructor. */
    private static final List<String> CLIENT_MOD_EVENT_CLASSES = List.of(
            "net.minecraftforge.client.event.RegisterKeyMappingsEvent",
            "net.minecraftforge.client.event.EntityRenderersEvent$RegisterLayerDefinitions",
            "net.minecraftforge.client.event.EntityRenderersEvent$RegisterRenderers",
            "net.minecraftforge.client.event.EntityRenderersEvent$AddLayers",
            "net.minecraftforge.client.event.RegisterParticleProvidersEvent",
            "net.minecraftforge.client.event.ModelEvent$RegisterAdditional",
            "net.minecraftforge.client.event.RegisterShadersEvent",
            "net.minecraftforge.client.event.RegisterGuiOverlaysEvent");

    /** Extra client mod-bus events to post after FMLClientSetupEvent (for events whose constructor needs arguments). */
    public static final List<Supplier<? extends Event>> CLIENT_MOD_EVENTS = new ArrayList<>();

    private static Set<String> partnerMods;
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static Path modRoot;
    private static EntityAttributeModificationEvent ATTRIBUTE_CHANGES;
    private static DataPackRegistryEvent.NewRegistry DATA_PACK_REGISTRIES;
    private static boolean booted;
    /** The pack sources the mods add in AddPackFindersEvent at boot, by pack type. */
    private static final Map<PackType, List<RepositorySource>> PACK_SOURCES = new java.util.EnumMap<>(PackType.class);

    private StandInHost() {}

    /** The partner mod ids ModList reports as loaded; by default every partner whose stand-ins are on the classpath. Change it before boot. */
    public static synchronized Set<String> partnerMods() {
        if (partnerMods == null) {
            partnerMods = new LinkedHashSet<>();
            ClassLoader loader = StandInHost.class.getClassLoader();
            for (Map.Entry<String, String> e : PARTNER_PACKAGES.entrySet()) {
                if (loader.getResource(e.getValue()) != null) partnerMods.add(e.getKey());
            }
        }
        return partnerMods;
    }

    public static synchronized void setPartnerMods(Set<String> ids) { partnerMods = new LinkedHashSet<>(ids); }

    /** Boots the mods of the class folder or jar that holds META-INF/mods.toml. */
    public static void boot(Dist dist) {
        URL url = StandInHost.class.getClassLoader().getResource("META-INF/mods.toml");
        if (url == null) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        boot(dist, rootOf(url, "META-INF/mods.toml"));
    }

    /** Boots the mods in the class folder or jar that holds the given class. */
    public static void boot(Dist dist, Class<?> anchor) {
        String entry = anchor.getName().replace('.', '/') + ".class";
        URL url = anchor.getClassLoader().getResource(entry);
        boot(dist, rootOf(url, entry));
    }

    private static Path rootOf(URL url, String entry) {
        try {
            String s = url.toString();
            if (s.startsWith("jar:")) {
                String file = s.substring(4, s.indexOf("!/"));
                return Paths.get(new URI(file));
            }
            Path p = Paths.get(url.toURI());
            for (int i = 0; i < entry.split("/").length; i++) p = p.getParent();
            return p;
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Boots the mods in a class folder or jar: scan, construct, register subscribers, load configs, post the loading events. */
    public static synchronized void boot(Dist dist, Path root) {
        if (booted) throw new IllegalStateException("The stand-in host has booted already");
        booted = true;
        FMLEnvironment.dist = dist;
        // Web addresses the mods name (the cape list, time servers) are never reached from a stand-in run:
        // requests go to a closed port on this machine, so the mods take their offline paths.
        for (String scheme : new String[] { "http", "https" }) {
            if (System.getProperty(scheme + ".proxyHost") == null) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "9");
            }
        }
        modRoot = root;
        ModFile file = new ModFile(root);
        ClassLoader loader = StandInHost.class.getClassLoader();

        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames(file, "com/lorrato")) {
            if (name.endsWith(".module-info") || name.endsWith(".package-info")) continue;
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
                if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping class {}: {}", name, e.toString());
            }
        }
        modClasses.sort(Comparator.comparing(c -> c.getAnnotation(Mod.class).value()));

        ModList list = ModList.get();
        for (Class<?> c : modClasses) {
            String id = c.getAnnotation(Mod.class).value();
            ModInfo info = new ModInfo(id, file);
            file.mods.add(info);
            ModContainer container = new ModContainer(info);
            MODS.add(container);
            list.add(id, file, container);
        }
        // Forge and the partners share one mod file per root their stand-ins come from (one file system for a jar).
        Map<Path, ModFile> standInFiles = new LinkedHashMap<>();
        ModFile forgeFile = standInFiles.computeIfAbsent(rootOf(loader.getResource("net/minecraftforge/common/ForgeMod.class"), "net/minecraftforge/common/ForgeMod.class"), ModFile::new);
        ModInfo forgeInfo = new ModInfo("forge", forgeFile);
        forgeFile.mods.add(forgeInfo);
        ModContainer forge = new ModContainer(forgeInfo);
        ForgeMod.register(forge.getEventBus());
        list.add("forge", forgeFile, forge);
        list.add("minecraft", null, null);
        List<ModContainer> partners = new ArrayList<>();
        for (String id : partnerMods()) {
            ModFile partnerFile = standInFiles.computeIfAbsent(rootOf(loader.getResource(PARTNER_PACKAGES.get(id)), PARTNER_PACKAGES.get(id)), ModFile::new);
            ModInfo partnerInfo = new ModInfo(id, partnerFile);
            partnerFile.mods.add(partnerInfo);
            // A partner's own constructor would hook its deferred registers onto its bus; the stand-in does it here.
            ModContainer partner = new ModContainer(partnerInfo);
            attachRegisters(partner, partnerFile, PARTNER_PACKAGES.get(id), loader);
            partners.add(partner);
            list.add(id, partnerFile, partner);
        }

        for (int i = 0; i < MODS.size(); i++) {
            ModContainer container = MODS.get(i);
            ModLoadingContext.get().setActiveContainer(container);
            try {
                Constructor<?> ctor = modClasses.get(i).getDeclaredConstructor();
                ctor.setAccessible(true);
                ctor.newInstance();
                for (Class<?> s : subscribers) {
                    Mod.EventBusSubscriber sub = s.getAnnotation(Mod.EventBusSubscriber.class);
                    String owner = sub.modid().isEmpty() ? MODS.get(0).getModId() : sub.modid();
                    if (!owner.equals(container.getModId())) continue;
                    try {
                        subscribe(s, sub, container);
                    } catch (LinkageError e) {
                        LOGGER.warn("Skipping subscriber {}: {}", s.getName(), e.toString());
                    }
                }
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw new IllegalStateException("Failed to construct mod " + container.getModId(), cause);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }

        MODS.add(0, forge);
        MODS.addAll(partners);
        loadConfigs(ModConfig.Type.COMMON);
        if (dist == Dist.CLIENT) loadConfigs(ModConfig.Type.CLIENT);
        // The mods' pack finders: for server data, and on a client for its resources.
        for (PackType type : PackType.values()) {
            if (type == PackType.SERVER_DATA || dist == Dist.CLIENT) {
                postModBus(new AddPackFindersEvent(type, PACK_SOURCES.computeIfAbsent(type, t -> new ArrayList<>())::add));
            }
        }

        DATA_PACK_REGISTRIES = postModBus(new DataPackRegistryEvent.NewRegistry());

        // The worldgen registries a world's data packs fill exist from the start, empty until a pack fills them.
        BuiltInRegistries.registry(net.minecraft.core.registries.Registries.f_256952_);
        BuiltInRegistries.registry(net.minecraft.core.registries.Registries.f_256911_);
        BuiltInRegistries.registry(net.minecraft.core.registries.Registries.f_256944_);
        // So do the damage type and enchantment registries, which vanilla's own entries fill below.
        BuiltInRegistries.registry(net.minecraft.core.registries.Registries.f_268580_);
        BuiltInRegistries.registry(net.minecraft.core.registries.Registries.f_256762_);
        List<ForgeRegistry<?>> order = new ArrayList<>();
        order.add(RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.BLOCKS));
        order.add(RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUIDS));
        order.add(RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.ITEMS));
        for (Registry<?> vanilla : BuiltInRegistries.f_257047_) RegistryManager.ACTIVE.getRegistry(vanilla.m_123023_());
        for (ForgeRegistry<?> r : RegistryManager.ACTIVE.registries()) if (!order.contains(r)) order.add(r);
        // Vanilla's own blocks and entity types, before any mod registers.
        registerVanilla(RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.BLOCKS), net.minecraft.world.level.block.Blocks.vanilla());
        registerVanilla(RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.ENTITY_TYPES), net.minecraft.world.entity.EntityType.vanilla());
        // Likewise vanilla's items (Forge's item registry answers an item it does not hold with air),
        // enchantments and damage types.
        ForgeRegistry<net.minecraft.world.item.Item> items = RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.ITEMS);
        items.setDefaultKey(new net.minecraft.resources.ResourceLocation("minecraft", "air"));
        registerVanilla(items, net.minecraft.world.item.Items.vanilla());
        registerVanilla(RegistryManager.ACTIVE.getRegistry(net.minecraft.core.registries.Registries.f_256762_),
                net.minecraft.world.item.enchantment.Enchantments.vanilla());
        registerVanilla(RegistryManager.ACTIVE.getRegistry(net.minecraft.core.registries.Registries.f_268580_),
                net.minecraft.world.damagesource.DamageTypes.vanilla());
        registerVanilla(RegistryManager.ACTIVE.getRegistry(net.minecraft.core.registries.Registries.f_279569_),
                net.minecraft.world.item.CreativeModeTabs.vanilla());
        for (ForgeRegistry<?> r : order) postModBus(new RegisterEvent(r.getRegistryKey(), r));

        ATTRIBUTE_CHANGES = postModBus(new EntityAttributeModificationEvent());
        // Forge hands the placements the listeners leave on the event to SpawnPlacements.
        postModBus(new SpawnPlacementRegisterEvent()).getPlacements().forEach(StandInHost::place);

        postStage((c, q) -> new FMLCommonSetupEvent(c, q));
        if (dist == Dist.CLIENT) {
            postStage((c, q) -> new FMLClientSetupEvent(c, q));
            postClientRegistrationEvents();
        } else {
            postStage((c, q) -> new FMLDedicatedServerSetupEvent(c, q));
        }
        postStage((c, q) -> new InterModEnqueueEvent(c, q));
        postStage((c, q) -> new InterModProcessEvent(c, q));
        postStage((c, q) -> new FMLLoadCompleteEvent(c, q));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void place(EntityType<?> type, SpawnPlacementRegisterEvent.Placement<?> placement) {
        SpawnPlacements.m_21754_((EntityType) type, placement.placementType(), placement.heightmap(),
                (SpawnPlacements.SpawnPredicate) placement.predicate());
    }

    private static <V> void registerVanilla(ForgeRegistry<V> registry, Map<String, ? extends V> entries) {
        entries.forEach((name, value) -> {
            net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation("minecraft", name);
            if (!registry.containsKey(id)) registry.register(id, value);
        });
    }

    private interface Stage {
        Event make(ModContainer container, List<Runnable> queue);
    }

    /** Posts a loading stage to each mod's bus, then runs the work the mods enqueued. */
    private static void postStage(Stage stage) {
        List<Runnable> queue = new ArrayList<>();
        for (ModContainer c : MODS) postTo(c, stage.make(c, queue));
        for (Runnable r : queue) r.run();
    }

    private static void postClientRegistrationEvents() {
        for (String name : CLIENT_MOD_EVENT_CLASSES) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            try {
                Constructor<?> ctor = c.getConstructor();
                postModBus((Event) ctor.newInstance());
            } catch (NoSuchMethodException e) {
                LOGGER.debug("{} has no public no-argument constructor; not posted", name);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to post " + name, e.getCause() != null ? e.getCause() : e);
            }
        }
        for (Supplier<? extends Event> s : CLIENT_MOD_EVENTS) postModBus(s.get());
        // Each creative tab's contents: its own items, then those the mods add in BuildCreativeModeTabContentsEvent.
        for (Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab>, net.minecraft.world.item.CreativeModeTab> tab
                : RegistryManager.ACTIVE.getRegistry(net.minecraft.core.registries.Registries.f_279569_).getEntries()) {
            tab.getValue().buildContents(tab.getKey(), new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters(false));
        }
    }

    /** Posts one event on every mod's own bus, in mod order. */
    public static <E extends Event> E postModBus(E event) {
        for (ModContainer c : MODS) postTo(c, event);
        return event;
    }

    /** Posts one event on a mod's own bus with that mod as the active mod. */
    private static void postTo(ModContainer c, Event event) {
        ModLoadingContext.get().setActiveContainer(c);
        try {
            c.getEventBus().post(event);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    /** Runs reload listeners over the resources one after another, every stage at once, their game-thread work on the given executor. */
    public static void reload(ResourceManager resources,
            List<? extends PreparableReloadListener> listeners, Executor gameExecutor) {
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override public <T> CompletableFuture<T> m_6769_(T value) { return CompletableFuture.completedFuture(value); }
        };
        ProfilerFiller profiler = InactiveProfiler.f_18554_;
        for (PreparableReloadListener listener : listeners) {
            listener.m_5540_(barrier, resources, profiler, profiler, Runnable::run, gameExecutor).join();
        }
    }

    /** Posts one event on the game (FORGE) bus; true when it ended canceled. */
    public static boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    /** Loads every registered config of a type from config/<file name> (defaults when the file is absent). */
    public static void loadConfigs(ModConfig.Type type) {
        for (ModContainer c : MODS) for (ModConfig config : c.getConfigs(type)) config.load();
    }

    public static List<ModContainer> mods() { return List.copyOf(MODS); }

    /** The attribute changes the mods made in EntityAttributeModificationEvent during boot. */
    public static EntityAttributeModificationEvent attributeChanges() { return ATTRIBUTE_CHANGES; }

    /** The data-pack registries the mods declared in DataPackRegistryEvent.NewRegistry during boot; a world's load reads them. */
    public static List<DataPackRegistryEvent.DataPackRegistryData<?>> dataPackRegistries() { return DATA_PACK_REGISTRIES.getRegistries(); }

    public static Path modRoot() { return modRoot; }

    /** The pack sources the mods added in AddPackFindersEvent at boot for a pack type, whose packs a pack repository is offered. */
    public static List<RepositorySource> packSources(PackType type) { return List.copyOf(PACK_SOURCES.getOrDefault(type, List.of())); }

    // ---- server ----

    /** Server start up to the point the levels are made: sets the current server, loads SERVER configs, posts ServerAboutToStartEvent. */
    public static void serverAboutToStart(MinecraftServer server) {
        ServerLifecycleHooks.setCurrentServer(server);
        loadConfigs(ModConfig.Type.SERVER);
        post(new ServerAboutToStartEvent(server));
    }

    /** After the levels exist: posts ServerStartingEvent, then the given RegisterCommandsEvent (or none when null), then ServerStartedEvent. */
    public static void serverStarted(MinecraftServer server, Event registerCommands) {
        post(new ServerStartingEvent(server));
        if (registerCommands != null) post(registerCommands);
        post(new ServerStartedEvent(server));
    }

    public static void serverStopping(MinecraftServer server) {
        post(new ServerStoppingEvent(server));
        // The game's stop then disconnects every player, who is removed from the player list.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.f_8906_.m_9942_(net.minecraft.network.chat.Component.m_237115_("multiplayer.disconnect.server_shutdown"));
            server.m_6846_().m_11286_(player);
        }
        // Then each level closes: its chunks leave and LevelEvent.Unload is posted.
        for (net.minecraft.server.level.ServerLevel level : server.m_129785_()) {
            level.unloadChunks();
            post(new net.minecraftforge.event.level.LevelEvent.Unload(level));
        }
        post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    // ---- ticks ----

    public static void postLevelTick(TickEvent.Phase phase, Level level) {
        post(new TickEvent.LevelTickEvent(level.f_46443_ ? LogicalSide.CLIENT : LogicalSide.SERVER, phase, level, () -> true));
    }

    public static void postPlayerTick(TickEvent.Phase phase, Player player) {
        post(new TickEvent.PlayerTickEvent(phase, player));
    }

    public static void postClientTick(TickEvent.Phase phase) { post(new TickEvent.ClientTickEvent(phase)); }

    public static void postRenderTick(TickEvent.Phase phase, float partialTick) { post(new TickEvent.RenderTickEvent(phase, partialTick)); }

    /** One server tick as Forge frames it: ServerTickEvent START, the body (level and player ticks), ServerTickEvent END. */
    public static void serverTick(MinecraftServer server, BooleanSupplier haveTime, Runnable body) {
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, server));
        body.run();
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, server));
    }

    // ---- scanning and mod files ----

    /** Hooks every static DeferredRegister of the partner's stand-in classes onto the partner's bus, and registers its @Mod.EventBusSubscriber classes as FML does. */
    private static void attachRegisters(ModContainer partner, ModFile file, String pkg, ClassLoader loader) {
        for (String name : classNames(file, pkg)) {
            try {
                Class<?> c = Class.forName(name, false, loader);
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null) subscribe(c, sub, partner);
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == DeferredRegister.class) {
                        f.setAccessible(true);
                        ((DeferredRegister<?>) f.get(null)).register(partner.getEventBus());
                    }
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.warn("Skipping partner class {}: {}", name, e.toString());
            }
        }
    }

    /** Registers a mod's @Mod.EventBusSubscriber class on the bus it names (the mod's own or Forge's), when it is for this side, as FML does. */
    private static void subscribe(Class<?> c, Mod.EventBusSubscriber sub, ModContainer container) {
        if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) return;
        (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(c);
    }

    /** The names of the classes in a package folder of the file and below it, sorted; none when the folder is absent. */
    private static List<String> classNames(ModFile file, String pkg) {
        Path base = file.findResource("");
        Path dir = file.findResource(pkg.split("/"));
        List<String> names = new ArrayList<>();
        if (!Files.isDirectory(dir)) return names;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                String rel = base.relativize(p).toString().replace('\\', '/');
                names.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        names.sort(null);
        return names;
    }

    /** A mod file: a class folder or a jar, whose entries resolve to paths. */
    static final class ModFile implements IModFile, IModFileInfo {
        private final Path location;
        private final Path root;
        final List<IModInfo> mods = new ArrayList<>();

        ModFile(Path location) {
            this.location = location;
            if (Files.isDirectory(location)) {
                root = location;
            } else {
                try {
                    FileSystem fs = FileSystems.newFileSystem(location, (ClassLoader) null);
                    root = fs.getPath("/");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }

        @Override
        public Path findResource(String... pathName) {
            Path p = root;
            for (String part : pathName) if (!part.isEmpty()) p = p.resolve(part);
            return p;
        }

        @Override
        public Path getFilePath() { return location; }

        @Override
        public String getFileName() { return location.getFileName().toString(); }

        @Override
        public IModFile getFile() { return this; }

        @Override
        public List<IModInfo> getMods() { return List.copyOf(mods); }
    }

    record ModInfo(String modId, ModFile file) implements IModInfo {
        @Override
        public String getModId() { return modId; }

        @Override
        public String getDisplayName() { return modId; }

        @Override
        public IModFileInfo getOwningFile() { return file; }
    }
}
