/*
 * Loads a map from player UUID to owned cape ids, first from a cached JSON file and then from an
 * HTTP GET, both on one daemon thread started by load. Each result passes through use, which
 * replaces the whole owners map and then runs every registered listener, so a listener must be
 * added before a publication to hear of it. refresh sends the stored ETag as a conditional request
 * and, on a 200 within the size limit, parses, publishes, and writes the body and tag back. parse
 * never throws: bad input gives an empty map, and bad entries are skipped.
 */
package com.lorrato.abyssalascentcore.pack.capes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;

/**
 * The fetched cape ownership: who owns which cape.
 *
 * <p>The list is cached in a per-user data directory (see {@link #dir()}), outside any game
 * directory, so it is shared between launcher instances.
 *
 * <ul>
 *   <li>The request runs once, on a daemon thread, so nothing waits on it.</li>
 *   <li>The last list is kept alongside its <code>ETag</code>, which is sent with the next
 *       request; an unchanged list is not downloaded again, and the cached one stays in
 *       use.</li>
 *   <li>Offline, or when the request fails, the cached list is the list.</li>
 * </ul>
 *
 * <p>Expected shape, with {@code mapping} optional:
 * <pre>{@code
 *   { "mapping": { "2133e9...": "abyssalascent:cavalier_verdant" },
 *     "capes":   { "<uuid>": ["2133e9...", "7f1a02..."] } }
 * }</pre>
 * Each owned entry is either a key from {@code mapping} or a cape id written out in full.
 */
public final class CapeList {

    // where the ownership list is fetched from.
    private static final URI LIST = URI.create("https://owners.example/");

    /**
     * Both paths are fixed when the class loads; keep creates the directory only when it writes.
     */
    private static final Path CACHE = dir().resolve("capes.json");
    private static final Path ETAG = dir().resolve("capes.etag");

    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    /**
     * 1,048,576 bytes; a longer body is ignored and the list already in use stays.
     */
    private static final int MAX_BYTES = 1024 * 1024;

    /**
     * Always replaced as a whole, never changed in place, so a reader on another thread sees
     * either the old map or the new one; it starts empty, so owns is false until a list is used.
     */
    private static volatile Map<UUID, List<ResourceLocation>> owners = Map.of();

    // told each time a list is put in use, from the cache or from the fetch.
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile boolean started;
    private static volatile boolean loaded;

    private CapeList() {
    }

    /** Where the cape list is kept, shared between launcher instances. */
    public static Path dir() {
        // A name containing "win" uses LOCALAPPDATA, or home/AppData/Local when that is unset or
        // blank; "mac" uses Application Support; anything else follows XDG_DATA_HOME, else
        // home/.local/share.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String home = System.getProperty("user.home");
        if (os.contains("win")) {
            String local = System.getenv("LOCALAPPDATA");
            return (local != null && !local.isBlank())
                    ? Path.of(local, "AbyssalAscent")
                    : Path.of(home, "AppData", "Local", "AbyssalAscent");
        }
        if (os.contains("mac")) {
            return Path.of(home, "Library", "Application Support", "AbyssalAscent");
        }
        String data = System.getenv("XDG_DATA_HOME");
        return (data != null && !data.isBlank())
                ? Path.of(data, "abyssalascent")
                : Path.of(home, ".local", "share", "abyssalascent");
    }

    /** Starts the fetch in the background. Idempotent, and never blocks the caller. */
    public static synchronized void load() {
        // started is never reset, so there is at most one fetch per JVM, and the synchronized
        // check stops two callers both starting a thread.
        if (started) return;
        started = true;
        Thread thread = new Thread(CapeList::refresh, "Abyssal Ascent capes");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Calls {@code listener} each time an ownership list is put in use, from the cache or
     * from the fetch, on the fetching thread.
     */
    public static void onLoaded(Runnable listener) {
        LISTENERS.add(listener);
    }

    /** Whether ownership is known yet, from the cache or from this launch. */
    public static boolean loaded() {
        return loaded;
    }

    /** The capes the list says {@code player} owns, empty if none. */
    public static List<ResourceLocation> owned(UUID player) {
        // Callers never get null; an unknown player gets an empty list.
        return owners.getOrDefault(player, List.of());
    }

    /** Whether the list says {@code player} owns {@code cape}. */
    public static boolean owns(UUID player, ResourceLocation cape) {
        return owned(player).contains(cape);
    }

    private static void refresh() {
        // The cache is used before the network, so ownership is known offline; a cache that fails
        // to parse still publishes an empty map and sets loaded.
        String kept = read(CACHE);
        if (kept != null) use(parse(kept));

        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(LIST)
                    .timeout(TIMEOUT)
                    .header("User-Agent", "AbyssalAscentCore")
                    .GET();

            // only when the cached body the ETag belongs to is there to fall back on
            String etag = (kept != null) ? read(ETAG) : null;
            // The tag is sent only when a cached body exists, since a 304 reply would otherwise
            // leave nothing to use.
            if (etag != null) request.header("If-None-Match", etag.trim());

            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(TIMEOUT)
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
            HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());

            // A 304 Not Modified, or any other non-200 reply, returns here, so the cached list
            // stays in use and the files are left untouched.
            if (response.statusCode() != 200 || response.body().length > MAX_BYTES) return;

            String body = new String(response.body(), StandardCharsets.UTF_8);
            use(parse(body));
            // With no ETag header the stored tag is deleted, so the next request is not made
            // conditional on a tag for an older body.
            keep(body, response.headers().firstValue("ETag").orElse(null));
        } catch (IOException | RuntimeException ignored) {
            // nothing to surface: the cached list, if any, stays in use
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag that send cleared by throwing.
            Thread.currentThread().interrupt();
        }
    }

    private static void use(Map<UUID, List<ResourceLocation>> read) {
        owners = read;
        loaded = true;
        // Listeners run synchronously on this thread, after owners is swapped, so they read the
        // new list.
        LISTENERS.forEach(Runnable::run);
    }

    private static Map<UUID, List<ResourceLocation>> parse(String json) {
        Map<UUID, List<ResourceLocation>> read = new HashMap<>();
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Without a "capes" object the whole list is empty, even when "mapping" is present.
            if (!root.has("capes") || !root.get("capes").isJsonObject()) return Map.of();

            Map<String, ResourceLocation> ids = new HashMap<>();
            if (root.has("mapping") && root.get("mapping").isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("mapping").entrySet()) {
                    // Non-primitive mapping values are skipped; keys are trimmed so that they
                    // match the trimmed owned entries in cape().
                    ResourceLocation id = entry.getValue().isJsonPrimitive()
                            ? ResourceLocation.m_135820_(entry.getValue().getAsString())
                            : null;
                    if (id != null) ids.put(entry.getKey().trim(), id);
                }
            }

            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("capes").entrySet()) {
                UUID player = uuid(entry.getKey());
                // Keys that are not UUIDs, and values that are not arrays, are skipped.
                if (player == null || !entry.getValue().isJsonArray()) continue;

                // Non-primitive elements drop out, and numbers turn into their text; with "k"
                // mapped to "x:y", the entries ["k", "k", "x:y"] give just [x:y] after distinct.
                List<ResourceLocation> owned = entry.getValue().getAsJsonArray().asList().stream()
                        .filter(JsonElement::isJsonPrimitive)
                        .map(cape -> cape(ids, cape.getAsJsonPrimitive().getAsString()))
                        .filter(Objects::nonNull)
                        .distinct()
                        .toList();
                // A player whose entries all drop out is left out, and owned then falls back to an
                // empty list.
                if (!owned.isEmpty()) read.put(player, owned);
            }
        } catch (RuntimeException ignored) {
            return Map.of();
        }
        // The result is an immutable copy, so the published map can be shared across threads.
        return Map.copyOf(read);
    }

    private static ResourceLocation cape(Map<String, ResourceLocation> ids, String written) {
        String key = written.trim();
        ResourceLocation known = ids.get(key);
        // An entry that is not in mapping and has no colon gives null and is dropped; a full id is
        // parsed once and stored in ids, so repeats of it are looked up rather than parsed again.
        if (known == null && key.contains(":")) {
            ResourceLocation id = ResourceLocation.m_135820_(key);
            if (id != null) ids.put(key, id);
            return id;
        }
        return known;
    }

    private static UUID uuid(String key) {
        try {
            return UUID.fromString(key.trim());
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    private static String read(Path file) {
        try {
            // A missing file and a read failure both give null, which means no cache.
            return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : null;
        } catch (IOException unreadable) {
            return null;
        }
    }

    private static void keep(String body, String etag) {
        try {
            // On a first run the directory may not exist yet.
            Files.createDirectories(dir());
            Files.writeString(CACHE, body, StandardCharsets.UTF_8);
            if (etag != null) {
                Files.writeString(ETAG, etag, StandardCharsets.UTF_8);
            } else {
                Files.deleteIfExists(ETAG);
            }
        } catch (IOException ignored) {
            // the list already in use is unaffected by a failed write
        }
    }
}
