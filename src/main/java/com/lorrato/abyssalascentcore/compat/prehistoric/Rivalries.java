/*
 * Reads a bundled JSON file of factions and hunters once, when the class loads, into a map from
 * each hunter id to the ids it attacks. addGoal gives each mob whose type is a hunter a
 * nearest-target goal limited to those ids. Results per entity type are cached in BY_TYPE so the
 * registry lookup happens once per type. Types that hunt nothing are stored as a sentinel, since
 * ConcurrentHashMap cannot hold null values.
 */
package com.lorrato.abyssalascentcore.compat.prehistoric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

import org.slf4j.Logger;

/**
 * Hostility between factions from {@code rivalries.json}: each listed hunter targets every creature of the
 * factions it doesn't belong to.
 */
public final class Rivalries {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE = "/data/abyssal_ascent/dinopedia/rivalries.json";

    /** hunter id -> every id in the factions the hunter isn't part of. */
    private static final Map<ResourceLocation, Set<ResourceLocation>> TARGETS = load();
    /** Per entity type: its target set, or {@link #NONE} when it hunts nothing. */
    private static final Map<EntityType<?>, Object> BY_TYPE = new ConcurrentHashMap<>();
    /**
     * Compared by identity; a plain Object can never be mistaken for a target set.
     */
    private static final Object NONE = new Object();

    // Goal priority of the rivalry target goal.
    private static final int PRIORITY = 5;
    // Random interval of the target goal's search.
    private static final int INTERVAL = 10;

    private Rivalries() {
    }

    public static void addGoal(Mob mob) {
        Object found = BY_TYPE.computeIfAbsent(mob.m_6095_(), type -> {
            var id = BuiltInRegistries.f_256780_.m_7981_(type);
            var targets = TARGETS.get(id);
            return targets == null ? NONE : targets;
        });
        if (found == NONE) {
            return;
        }
        @SuppressWarnings("unchecked")
        var targets = (Set<ResourceLocation>) found;
        // The predicate reads tameness each time it is checked, so a hunter that is tamed later
        // stops hunting and a tamed creature stops being chosen, without the goal being removed.
        mob.f_21346_.m_25352_(PRIORITY, new NearestAttackableTargetGoal<>(mob, LivingEntity.class, INTERVAL,
                true, false,
                // Neither a tame hunter nor a tame target takes part.
                target -> !tame(mob) && !tame(target) && targets.contains(BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()))));
    }

    private static boolean tame(LivingEntity entity) {
        return entity instanceof TamableAnimal animal && animal.m_21824_();
    }

    private static Map<ResourceLocation, Set<ResourceLocation>> load() {
        Map<ResourceLocation, Set<ResourceLocation>> targets = new HashMap<>();
        // Loaded as a classpath resource, once per class load, not through the game's resource
        // reloading.
        try (InputStream in = Rivalries.class.getResourceAsStream(FILE)) {
            if (in == null) {
                return targets;
            }
            // Bad JSON, a missing "factions" object or a non-string id throws a RuntimeException
            // that is caught below; hunters already put before the failure are kept.
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Set<ResourceLocation>> factions = new HashMap<>();
            for (var faction : data.getAsJsonObject("factions").entrySet()) {
                factions.put(faction.getKey(), ids(faction.getValue()));
            }
            // Example: with factions a = {x, y} and b = {z}, hunter x gets {z}, and hunter w,
            // which is in no faction, gets {x, y, z}.
            for (var hunter : ids(data.get("hunters"))) {
                Set<ResourceLocation> victims = new HashSet<>();
                for (var faction : factions.entrySet()) {
                    // A hunter in several factions hunts none of them.
                    if (!faction.getValue().contains(hunter)) {
                        victims.addAll(faction.getValue());
                    }
                }
                targets.put(hunter, victims);
            }
        } catch (IOException | RuntimeException failed) {
            LOGGER.warn("Rivalries: could not read {}", FILE, failed);
        }
        return targets;
    }

    /** Reads a JSON array of ids; anything else gives an empty set. */
    private static Set<ResourceLocation> ids(JsonElement list) {
        Set<ResourceLocation> ids = new HashSet<>();
        if (list != null && list.isJsonArray()) {
            for (var each : list.getAsJsonArray()) {
                // An invalid id throws from the ResourceLocation constructor and ends the whole
                // load; duplicate ids collapse in the set.
                ids.add(new ResourceLocation(each.getAsString()));
            }
        }
        return ids;
    }
}
