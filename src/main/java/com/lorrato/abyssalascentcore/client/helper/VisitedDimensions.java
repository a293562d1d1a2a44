/*
 * Records, per world, which dimensions the local player has been in, in one JSON file under the
 * game directory that maps a world key to an array of dimension ids. The login event, or failing
 * that the first end-of-tick with the client fields set, resolves the world key and loads that
 * world's list into the cached visited field. Each end-of-tick whose current dimension is missing
 * from the list appends it and rewrites the file, and logging out drops the cache. All shared
 * state is guarded by the class monitor, and visited is always replaced by a new immutable list,
 * never changed in place.
 */
package com.lorrato.abyssalascentcore.client.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class VisitedDimensions {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One file holds every world; each world key is a top-level property.
     */
    private static final Path FILE = FMLPaths.GAMEDIR.get().resolve("abyssalascentcore").resolve("visited_dimensions.json");

    // the dimension list of the loaded world, cached so the file is not read every tick
    private static String world;
    /**
     * Always an immutable list; empty while no world key is known.
     */
    private static List<ResourceLocation> visited = List.of();

    private VisitedDimensions() {
    }

    public static synchronized List<ResourceLocation> all() {
        return List.copyOf(visited);
    }

    public static synchronized boolean has(ResourceLocation dimension) {
        return visited.contains(dimension);
    }

    /**
     * Forgets every dimension ever recorded, for every world, idempotent.
     */
    public static synchronized void forgetAll() {
        // world is left set, so the next end-of-tick adds the current dimension again and writes
        // it back.
        visited = List.of();
        try {
            Files.createDirectories(FILE.getParent());
            // An empty JSON object drops every world key at once; read then finds no entry and
            // returns an empty list.
            Files.writeString(FILE, "{}", StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Could not clear {}: {}", FILE, e.toString());
        }
    }

    /**
     * Every dimension ever entered in any world, regardless of the loaded one.
     */
    public static synchronized List<ResourceLocation> everVisited() {
        List<ResourceLocation> all = new ArrayList<>();
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                if (json != null) {
                    // Non-array values are skipped; a non-string element throws from getAsString,
                    // ending the read while keeping the ids collected so far.
                    for (Map.Entry<String, JsonElement> world : json.entrySet()) {
                        if (world.getValue().isJsonArray()) {
                            for (JsonElement element : world.getValue().getAsJsonArray()) {
                                ResourceLocation id = ResourceLocation.m_135820_(element.getAsString());
                                // An id listed under several worlds is kept once, in first-seen
                                // order.
                                if (id != null && !all.contains(id)) {
                                    all.add(id);
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not read {}: {}", FILE, e.toString());
            }
        }
        // including the loaded world even if its file write failed
        for (ResourceLocation id : visited) {
            if (!all.contains(id)) {
                all.add(id);
            }
        }
        return all;
    }

    @SubscribeEvent
    public static void onLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        synchronized (VisitedDimensions.class) {
            // If the key cannot be resolved yet, world stays null and onClientTick retries on
            // every tick.
            world = worldKey();
            visited = world == null ? List.of() : read(world);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        synchronized (VisitedDimensions.class) {
            world = null;
            visited = List.of();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase records, so this runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is recorded until both fields are set.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        ResourceLocation here = minecraft.f_91073_.m_46472_().m_135782_();
        synchronized (VisitedDimensions.class) {
            // Fallback for when the login event found no key; it keeps retrying every tick until a
            // key resolves.
            if (world == null) {
                world = worldKey();
                visited = world == null ? List.of() : read(world);
            }
            // With no key nothing is saved; an already listed dimension needs no write, so the
            // file is touched only when a new dimension first appears.
            if (world == null || visited.contains(here)) {
                return;
            }
            List<ResourceLocation> next = new ArrayList<>(visited);
            next.add(here);
            visited = List.copyOf(next);
            // The file I/O runs under the class lock, so everVisited and forgetAll cannot
            // interleave with it.
            write(world, visited);
        }
    }

    // singleplayer world folder name, or the server address for multiplayer
    private static String worldKey() {
        Minecraft minecraft = Minecraft.m_91087_();
        IntegratedServer single = minecraft.m_91092_();
        if (single != null) {
            // normalize runs first so a root ending in a '.' segment, such as saves/World1/.,
            // still yields World1 rather than '.'.
            Path root = single.m_129843_(LevelResource.f_78182_).normalize();
            Path name = root.getFileName();
            return name == null ? null : name.toString();
        }
        ServerData server = minecraft.m_91089_();
        // The prefix keeps server keys apart from folder names; with neither singleplayer nor
        // server data the key is null and tracking stays off.
        return server == null ? null : "server:" + server.f_105363_;
    }

    private static List<ResourceLocation> read(String key) {
        List<ResourceLocation> found = new ArrayList<>();
        if (!Files.exists(FILE)) {
            return found;
        }
        try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            // A missing file, an empty file, a missing key or a non-array value all give an empty
            // list.
            if (json != null && json.has(key) && json.get(key).isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray(key)) {
                    ResourceLocation id = ResourceLocation.m_135820_(element.getAsString());
                    // Duplicates in the file are dropped here, so visited never repeats an id.
                    if (id != null && !found.contains(id)) {
                        found.add(id);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read {}: {}", FILE, e.toString());
        }
        return found;
    }

    private static void write(String key, List<ResourceLocation> dimensions) {
        try {
            JsonObject json = new JsonObject();
            // Existing content is kept so other worlds' entries survive; only this key's array is
            // replaced.
            if (Files.exists(FILE)) {
                // An IOException while reading is not caught here and abandons the whole write
                // through the outer catch; only a parse error restarts with an empty object.
                try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                    JsonObject existing = GSON.fromJson(reader, JsonObject.class);
                    if (existing != null) {
                        json = existing;
                    }
                } catch (RuntimeException e) {
                    // an unreadable file is replaced by a fresh one
                    LOGGER.warn("{} was not readable, started again: {}", FILE, e.toString());
                }
            }
            JsonArray array = new JsonArray();
            for (ResourceLocation dimension : dimensions) {
                array.add(dimension.toString());
            }
            json.add(key, array);
            Files.createDirectories(FILE.getParent());
            // Writing to a sibling temp file and then moving it over FILE with REPLACE_EXISTING
            // means a failed write leaves the previous file in place instead of a partial one.
            Path temp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
            Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.warn("Could not write {}: {}", FILE, e.toString());
        }
    }
}
