// Stand-in for Minecraft's GameProfileCache: the profiles of the players who have joined, by name, kept in usercache.json (a month each).
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private static final long MONTH = 30L * 24 * 60 * 60 * 1000;

    private final Path file;
    private final Map<String, Entry> byName = new LinkedHashMap<>();

    private record Entry(GameProfile profile, Date expiresOn) {}

    /** The cache kept in that file, read from it when it is there. */
    public GameProfileCache(Path file) {
        this.file = file;
        if (!Files.isRegularFile(file)) return;
        try {
            for (JsonElement each : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = each.getAsJsonObject();
                GameProfile profile = new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString());
                byName.put(profile.getName().toLowerCase(Locale.ROOT), new Entry(profile, format().parse(o.get("expiresOn").getAsString())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ParseException | RuntimeException e) {
            // A damaged file is read as an empty cache, and written anew at the next join.
            byName.clear();
        }
    }

    /** add: remembers a joining player's profile for a month and writes the file. */
    public synchronized void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), new Entry(profile, new Date(System.currentTimeMillis() + MONTH)));
        JsonArray out = new JsonArray();
        for (Entry entry : byName.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", entry.profile().getName());
            o.addProperty("uuid", entry.profile().getId().toString());
            o.addProperty("expiresOn", format().format(entry.expiresOn()));
            out.add(o);
        }
        try {
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** get: the profile of a player of that name (any case) who has joined, unless their entry has expired. */
    public synchronized Optional<GameProfile> get(String name) {
        Entry entry = byName.get(name.toLowerCase(Locale.ROOT));
        return entry == null || entry.expiresOn().before(new Date()) ? Optional.empty() : Optional.of(entry.profile());
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);
    }
}
