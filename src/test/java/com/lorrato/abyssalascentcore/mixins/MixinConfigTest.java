/*
 * Checks the mixin config against the mixin sources: every class under the mixins package is
 * listed exactly once, nothing else is listed, and the client list holds the mixins that need
 * the client (a client-only target or client types in the body).
 */
package com.lorrato.abyssalascentcore.mixins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MixinConfigTest {

    /**
     * The value the config's package entry must equal; every listed name is relative to it, which
     * is why the keys built in load drop this prefix.
     */
    private static final String PACKAGE = "com.lorrato.abyssalascentcore.mixins";
    /**
     * Sources are found from the basedir system property, falling back to the working directory,
     * so the walk in load only finds the mixins folder when the test runs from the project root or
     * basedir points there.
     */
    private static final Path SOURCES = Paths.get(System.getProperty("basedir", "."))
            .resolve("src/main/java/com/lorrato/abyssalascentcore/mixins");

    /**
     * Parsed once in load; list reads its mixins, client and server arrays.
     */
    private static JsonObject config;
    /** Class name relative to the package, to its source text. */
    private static final Map<String, String> SOURCES_BY_NAME = new TreeMap<>();

    @BeforeAll
    static void load() throws IOException {
        // The config comes from the test classpath root; without it the stream is null and the
        // reader throws before any test runs.
        try (InputStream in = MixinConfigTest.class.getResourceAsStream("/abyssalascentcore.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (Stream<Path> walk = Files.walk(SOURCES)) {
            // The stream is turned into an Iterable so the loop body can call Files.readString,
            // whose IOException a forEach lambda could not throw.
            for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // Backslashes become slashes so paths give the same keys on Windows.
                String rel = SOURCES.relativize(p).toString().replace('\\', '/');
                // Cutting the five characters of ".java" and turning slashes into dots gives the
                // config's form, e.g. client/render/MixinAbstractClientPlayerCape.java becomes
                // client.render.MixinAbstractClientPlayerCape.
                SOURCES_BY_NAME.put(rel.substring(0, rel.length() - 5).replace('/', '.'), Files.readString(p));
            }
        }
    }

    /**
     * An absent key gives an empty list instead of an error, so a config without one of the three
     * sections still passes.
     */
    private static List<String> list(String key) {
        List<String> names = new ArrayList<>();
        JsonArray array = config.getAsJsonArray(key);
        if (array != null) for (JsonElement e : array) names.add(e.getAsString());
        return names;
    }

    @Test
    void headerNamesPackagePluginAndJava17() {
        assertEquals(PACKAGE, config.get("package").getAsString());
        assertEquals("com.lorrato.abyssalascentcore.util.AbyssalMixinPlugin", config.get("plugin").getAsString());
        assertEquals("JAVA_17", config.get("compatibilityLevel").getAsString());
        assertFalse(config.has("refmap"));
    }

    @Test
    void everyMixinClassListedOnceAndNothingElse() {
        // The three lists are joined into one List, not a Set, so a name repeated within or across
        // lists survives until the add check below.
        List<String> all = new ArrayList<>(list("mixins"));
        all.addAll(list("client"));
        all.addAll(list("server"));
        Set<String> seen = new HashSet<>();
        for (String name : all) assertTrue(seen.add(name), "listed twice: " + name);
        // Both sides are sorted sets, so order does not matter; a source left unlisted and a
        // listed name without a source both fail here.
        assertEquals(SOURCES_BY_NAME.keySet(), new TreeSet<>(seen));
        // Pins the total, so adding or removing a mixin source also means changing this number.
        assertEquals(298, seen.size());
        for (Map.Entry<String, String> e : SOURCES_BY_NAME.entrySet()) {
            // The check is plain text, so any other class placed under the mixins folder fails it.
            assertTrue(e.getValue().contains("@Mixin"), "not a mixin: " + e.getKey());
        }
    }

    @Test
    void mixinsUsingClientTypesAreClientOnly() {
        List<String> common = list("mixins");
        for (Map.Entry<String, String> e : SOURCES_BY_NAME.entrySet()) {
            String src = e.getValue();
            // Need for the client is judged only from import lines; a client type used by its full
            // name without an import is not caught.
            boolean client = src.contains("import net.minecraft.client.")
                    || src.contains("import com.mojang.blaze3d.")
                    || src.contains("import com.lorrato.abyssalascentcore.client.");
            // A client-type mixin is only barred from the common list; the client or server list
            // both pass this check.
            if (client) assertFalse(common.contains(e.getKey()), "needs the client: " + e.getKey());
        }
        List<String> clientList = list("client");
        // Spot checks that these mixins stay in the client list whatever their imports say.
        for (String name : List.of("client.MixinMinecraftZoneMusic", "client.render.MixinAbstractClientPlayerCape",
                "feature.portal.MixinGuiPortalOverlay", "compat.xaero.MixinWorldDataReaderSaveLimit",
                "client.sound.MixinSoundSourceBossMusic")) {
            assertTrue(clientList.contains(name), name);
        }
        // And that these stay in the common list, loaded on both sides.
        for (String name : List.of("feature.crossing.MixinCarryAcross", "invokers.BlockEntityTypeAccessor",
                "optimisations.world_loading.MixinPalettedContainerPackOnce", "compat.ftbquests.MixinQuestRevealed",
                "feature.armor.MixinCombatRulesArmorCap")) {
            assertTrue(common.contains(name), name);
        }
    }
}
