/*
 * Maps spell ids to a Role read from a JSON resource on the classpath. The file is loaded on the
 * first lookup and kept after that. Keys without a colon are skipped, and values are matched to
 * Role names in any letter case. A spell that is not listed, or is listed with an unknown role,
 * counts as SKIP. A missing or unreadable file leaves the map empty or only partly filled.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

/**
 * The role each spell plays in a boss test bot's rotation, read from
 * {@code data/abyssal_ascent/bot_spell_roles.json}.
 */
public final class BotSpellRoles {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE = "data/abyssal_ascent/bot_spell_roles.json";

    /**
     * Null until the first lookup; once set it is never reloaded.
     */
    private static Map<String, Role> roles;

    private BotSpellRoles() {
    }

    public static Role of(AbstractSpell spell) {
        if (roles == null) {
            roles = load();
        }
        // Keys must match the text of the spell's resource location exactly, namespace included.
        return roles.getOrDefault(spell.getSpellResource().toString(), Role.SKIP);
    }

    private static Map<String, Role> load() {
        Map<String, Role> loaded = new HashMap<>();
        try (InputStream in = BotSpellRoles.class.getClassLoader().getResourceAsStream(FILE)) {
            if (in == null) {
                LOGGER.warn("Boss test bots: {} not found, so they cast no spells", FILE);
                return loaded;
            }
            // Gson returns null for an empty file; the NullPointerException that follows is caught
            // below, which leaves the map empty.
            JsonObject json = new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            json.entrySet().forEach(e -> {
                if (!e.getKey().contains(":")) {
                    return; // not a spell id
                }
                try {
                    // An object or array value throws something other than
                    // IllegalArgumentException. The outer catch then ends the load early and keeps
                    // the entries read so far.
                    loaded.put(e.getKey(), Role.valueOf(
                            e.getValue().getAsString().toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException err) {
                    LOGGER.warn("Boss test bots: {} has no role {}", e.getKey(), e.getValue());
                }
            });
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Boss test bots: could not read {}", FILE, e);
        }
        return loaded;
    }

    public enum Role {
        /** Hurts an enemy: aimed at the boss. */
        ATTACK,
        /** Heals the caster. */
        HEAL,
        /** Cast on the caster. */
        BUFF,
        /** Summons something. */
        SUMMON,
        /** Never cast by the bots. */
        SKIP
    }
}
