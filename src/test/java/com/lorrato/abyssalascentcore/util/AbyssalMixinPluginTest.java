/*
 * Checks the mixin plugin's rule: MixinPalettedContainerPackOnce is dropped while lithium, radium
 * or canary is among the loader's mod files, and every other mixin of the config is kept.
 */
package com.lorrato.abyssalascentcore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test uses one shared plugin instance and registers its mods into the global ModList, which
 * is emptied after every test.
 */
class AbyssalMixinPluginTest {

    /**
     * Config entries are short names, so this prefix turns them into the full class names that
     * shouldApplyMixin is given.
     */
    private static final String PREFIX = "com.lorrato.abyssalascentcore.mixins.";
    private static final String PACK_ONCE = PREFIX + "optimisations.world_loading.MixinPalettedContainerPackOnce";

    private final AbyssalMixinPlugin plugin = new AbyssalMixinPlugin();

    @AfterEach
    void forgetMods() {
        // Without this, a mod id added by one test would still be present in the next and change
        // which mixins it drops.
        ModList.get().clear();
    }

    /**
     * Registers the id with a file info that lists no mods and has no file; the tests need only
     * the id to be present.
     */
    private static void present(String modId) {
        IModFileInfo file = new IModFileInfo() {
            @Override public IModFile getFile() { return null; }
            @Override public List<IModInfo> getMods() { return List.of(); }
        };
        ModList.get().add(modId, file, null);
    }

    /**
     * Reads the same mixin config from the classpath and gathers both its common "mixins" and its
     * "client" arrays, so the checks cover every mixin it lists.
     */
    private static List<String> configMixins() throws Exception {
        List<String> names = new ArrayList<>();
        try (InputStream in = AbyssalMixinPluginTest.class.getResourceAsStream("/abyssalascentcore.mixins.json")) {
            JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String key : List.of("mixins", "client")) {
                for (JsonElement e : config.getAsJsonArray(key)) names.add(PREFIX + e.getAsString());
            }
        }
        return names;
    }

    @Test
    void keepsEveryMixinWithoutLithiumFamily() throws Exception {
        // A mod outside the lithium family is present, so the plugin must keep every mixin,
        // whatever the target.
        present("alexscaves");
        for (String mixin : configMixins()) {
            assertTrue(plugin.shouldApplyMixin("some.Target", mixin), mixin);
        }
    }

    @Test
    void dropsOnlyPackOnceWhenLithiumRadiumOrCanaryPresent() throws Exception {
        List<String> mixins = configMixins();
        assertTrue(mixins.contains(PACK_ONCE));
        for (String modId : List.of("lithium", "radium", "canary")) {
            // Cleared before each id so the three mods are tested one at a time; with only
            // "radium" present, for example, the dropped list must be exactly PACK_ONCE.
            ModList.get().clear();
            present(modId);
            List<String> dropped = new ArrayList<>();
            for (String mixin : mixins) {
                if (!plugin.shouldApplyMixin("net.minecraft.world.level.chunk.PalettedContainer", mixin)) dropped.add(mixin);
            }
            assertEquals(List.of(PACK_ONCE), dropped, modId);
        }
    }

    @Test
    void macAwtHeadlessSetsThePropertyOnlyOnMacAndOnlyWhenUnset() {
        // The earlier value is saved and put back in the finally block, so other tests in this JVM
        // see the property as it was.
        String before = System.getProperty(MacAwtHeadless.PROPERTY);
        try {
            System.clearProperty(MacAwtHeadless.PROPERTY);
            assertFalse(MacAwtHeadless.apply("Linux"));
            assertEquals(null, System.getProperty(MacAwtHeadless.PROPERTY));
            assertTrue(MacAwtHeadless.apply("Mac OS X"));
            assertEquals("true", System.getProperty(MacAwtHeadless.PROPERTY));
            // A value already set, even "false", is left alone, and apply reports false.
            System.setProperty(MacAwtHeadless.PROPERTY, "false");
            assertFalse(MacAwtHeadless.apply("Mac OS X"));
            assertEquals("false", System.getProperty(MacAwtHeadless.PROPERTY));
        } finally {
            if (before == null) System.clearProperty(MacAwtHeadless.PROPERTY);
            else System.setProperty(MacAwtHeadless.PROPERTY, before);
        }
    }
}
