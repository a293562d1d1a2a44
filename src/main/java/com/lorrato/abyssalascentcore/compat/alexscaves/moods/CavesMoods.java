/*
 * Tracks two values, hunger and mood, for Alex's Caves creatures, using profiles read once from
 * two bundled JSON files when the class loads. Callers look up a profile by entity type. They pass
 * it to refresh, which runs repeatedly, and to the hurt, killed and fed events; all of these
 * change the stored condition through CavesCondition. Refresh turns the resulting mood band and
 * hunger into attribute modifiers under two fixed UUIDs. addGoals installs targeting goals whose
 * predicates read the live condition each time they run.
 */
package com.lorrato.abyssalascentcore.compat.alexscaves.moods;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrato.abyssalascentcore.items.dinopedia.CavesCondition;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Alex's Caves - runs the mood model read from {@code caves_behaviour.json}, with each creature's
 * foods taken from {@code alexscaves.json}.
 *
 * <p>Two axes: hunger and mood.  Each refresh nudges the mood by one point according to hunger,
 * and events (hurt, kill, feeding) move mood and hunger directly.  Mood modifiers follow the mood
 * band; hunger modifiers follow the hunger value.
 */
public final class CavesMoods {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String FILE = "/data/abyssal_ascent/dinopedia/caves_behaviour.json";
    private static final String FOODS = "/assets/abyssal_ascent/dinopedia/alexscaves.json";

    /**
     * Each kind of modifier has one fixed id, so set can find and replace its own modifier on
     * later refreshes. The same id serves every attribute because each attribute instance keeps
     * its own modifiers.
     */
    private static final UUID MOOD_MODIFIER = UUID.fromString("5d7a0c3e-91b4-4f0a-a1d2-3c6e8b7f4a01");
    private static final UUID HUNGER_MODIFIER = UUID.fromString("5d7a0c3e-91b4-4f0a-a1d2-3c6e8b7f4a02");

    public static final int REFRESH = 40;

    /**
     * Mood lost per hit: 18 when the attacker is a player, and 8 for any other or absent attacker.
     */
    private static final int HURT_BY_PLAYER = 18;
    private static final int HURT = 8;
    /**
     * Feeding a listed food adds 15 mood and 30 hunger.
     */
    private static final int FED_MOOD = 15;

    /**
     * A kill adds 8 mood, plus 35 hunger for a listed prey type or 10 for any other victim.
     */
    private static final int EATEN_MOOD = 8;
    private static final int FED_HUNGER = 30;
    private static final int EATEN_HUNGER = 35;
    private static final int EATEN_OTHER = 10;

    /** Below this hunger the mood sinks. */
    private static final int STARVING = 25;

    /** Above this hunger the mood rises, up to {@link #HAPPY_LIMIT}. */
    private static final int WELL_FED = 70;

    /**
     * Refresh raises mood only up to this. A well-fed creature whose mood is already 75 or more
     * keeps that mood, since no refresh branch fires for it.
     */
    private static final int HAPPY_LIMIT = 75;

    /** The neutral mood an ordinarily fed creature drifts back to. */
    private static final int CALM = 50;

    /** Below this mood, creatures with {@code angry_attacks_players} target players. */
    private static final int ANGRY_BELOW = 15;

    /**
     * Keys are the top-level names from the behaviour file, matched against the path of an
     * alexscaves entity id.
     */
    private static final Map<String, MoodProfile> PROFILES = load();
    /**
     * Holds NONE rather than null because a ConcurrentHashMap cannot store null, so types without
     * a profile are cached too and are not looked up again.
     */
    private static final Map<EntityType<?>, Object> BY_TYPE = new ConcurrentHashMap<>();
    private static final Object NONE = new Object();

    private CavesMoods() {
    }

    /** The mood profile for an Alex's Caves entity type, or null when it has none. */
    public static MoodProfile profile(EntityType<?> type) {
        // Only an id whose namespace is alexscaves is checked, so another mod's entity with the
        // same path never picks up a profile.
        Object found = BY_TYPE.computeIfAbsent(type, each -> {
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(each);
            MoodProfile profile = "alexscaves".equals(id.m_135827_()) ? PROFILES.get(id.m_135815_()) : null;
            return profile == null ? NONE : profile;
        });
        return found == NONE ? null : (MoodProfile) found;
    }

    /** Nudge the mood by one point according to hunger, then apply the mood and hunger modifiers.
     *
     *  <p>Starving pulls the mood down, a full belly pulls it up to {@link #HAPPY_LIMIT}, and
     *  otherwise it drifts toward {@link #CALM}. */
    public static void refresh(Mob mob, MoodProfile profile) {
        int hunger = CavesCondition.hunger(mob);
        int mood = CavesCondition.mood(mob);
        // Example: hunger 20 lowers mood by one whatever its value. Hunger 40 with mood 47 raises
        // it to 48, hunger 40 with mood 53 lowers it to 52, and hunger 80 with mood 60 raises it
        // to 61.
        if (hunger < STARVING) {
            CavesCondition.adjust(mob, -1, 0);
        } else if (hunger > WELL_FED && mood < HAPPY_LIMIT) {
            CavesCondition.adjust(mob, +1, 0);
        } else if (hunger <= WELL_FED && mood != CALM) {
            CavesCondition.adjust(mob, mood < CALM ? +1 : -1, 0);
        }
        // Mood is read again after the adjustment, so the band reflects this step. The hunger
        // passed on is the value read earlier, since the adjustment passes 0 as its hunger change.
        apply(mob, profile, CavesCondition.moodName(CavesCondition.mood(mob)), hunger);
    }

    private static void apply(Mob mob, MoodProfile profile, String band, int hunger) {
        // A band the profile does not list, or a hunger at or above hungry_below, gives an empty
        // map, so every stat gets 0.0 and any earlier modifier is removed. An absent hungry_below
        // defaults to 0.
        Map<Stat, Double> byMood = profile.moods().getOrDefault(band, Map.of());
        Map<Stat, Double> byHunger = hunger < profile.hungryBelow() ? profile.hungry() : Map.of();
        for (Stat stat : Stat.values()) {
            // An entity that lacks an attribute is skipped rather than failing, so one stat table
            // can serve creatures with different attribute sets.
            AttributeInstance instance = mob.m_21051_(stat.attribute);
            if (instance == null) {
                continue;
            }
            set(instance, stat, MOOD_MODIFIER, "abyssal_ascent mood", byMood.getOrDefault(stat, 0.0));
            set(instance, stat, HUNGER_MODIFIER, "abyssal_ascent hunger", byHunger.getOrDefault(stat, 0.0));
        }
    }

    /** Set, replacing only when the amount actually changed. */
    private static void set(AttributeInstance instance, Stat stat, UUID id, String name, double amount) {
        // An unchanged amount, compared as an exact double, leaves the modifier alone and avoids a
        // remove and re-add on every refresh.
        AttributeModifier present = instance.m_22111_(id);
        if (present != null && present.m_22218_() == amount) {
            return;
        }
        if (present != null) {
            // Removal comes first because an attribute instance refuses a second modifier with the
            // same id. An amount of 0.0 only removes the modifier.
            instance.m_22120_(id);
        }
        if (amount != 0.0) {
            instance.m_22118_(new AttributeModifier(id, name, amount, stat.operation));
        }
    }

    // --- events -----------------------------------------------------------------------------

    public static void hurt(Mob mob, Entity attacker) {
        CavesCondition.adjust(mob, -(attacker instanceof Player ? HURT_BY_PLAYER : HURT), 0);
    }

    /** A kill brightens the mood; prey fills more hunger than any other victim. */
    public static void killed(Mob mob, MoodProfile profile, LivingEntity victim) {
        // Prey is matched by the victim's entity type id against the profile's prey set.
        boolean prey = profile.prey().contains(BuiltInRegistries.f_256780_.m_7981_(victim.m_6095_()));
        CavesCondition.adjust(mob, EATEN_MOOD, prey ? EATEN_HUNGER : EATEN_OTHER);
    }

    /** Feeding an item from the creature's food list raises its mood and hunger. */
    public static void fed(Mob mob, MoodProfile profile, ItemStack stack) {
        // foods comes from alexscaves.json under the same creature key and is empty when absent
        // there, so such a creature is never changed by feeding.
        if (!stack.m_41619_() && profile.foods().contains(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()))) {
            CavesCondition.adjust(mob, FED_MOOD, FED_HUNGER);
        }
    }

    // --- attack goals ------------------------------------------------------------------------

    /** Adds the hunting and angry-at-players targeting goals, both at priority 4. */
    public static void addGoals(Mob mob, MoodProfile profile) {
        // Each predicate runs per candidate when the goal searches. The goals stay registered and
        // simply stop matching as hunger rises or mood recovers.
        if (!profile.prey().isEmpty()) {
            mob.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(mob, LivingEntity.class, 10, true, false,
                    target -> hunts(mob, profile, target)));
        }
        if (profile.angryAttacksPlayers()) {
            // Players are targeted only while the creature is untamed and its mood is under 15,
            // and only if the player passes the final check on the target.
            mob.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(mob, Player.class, 10, true, false,
                    target -> !isTame(mob) && CavesCondition.mood(mob) < ANGRY_BELOW && !((Player) target).m_7500_()));
        }
    }

    /** Not hungry enough to hunt, or nothing it hunts to hand?  Stand down. */
    private static boolean hunts(Mob mob, MoodProfile profile, LivingEntity target) {
        // A tamed creature never hunts, and a tamed animal is never hunted, whatever the hunger.
        if (isTame(mob) || target instanceof TamableAnimal tame && tame.m_21824_()) {
            return false;
        }
        // Example: with hunts_below 40, a creature at hunger 39 hunts listed prey and one at 40
        // does not. An absent hunts_below defaults to 0.
        return CavesCondition.hunger(mob) < profile.huntsBelow()
                && profile.prey().contains(BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()));
    }

    private static boolean isTame(Mob mob) {
        return mob instanceof TamableAnimal tame && tame.m_21824_();
    }

    // --- data -------------------------------------------------------------------------------

    private static Map<String, MoodProfile> load() {
        Map<String, MoodProfile> profiles = new HashMap<>();
        JsonObject data = read(FILE);
        JsonObject foods = read(FOODS);
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            // Keys beginning with an underscore, and values that are not objects, are skipped, so
            // they never become profiles.
            if (entry.getKey().startsWith("_") || !entry.getValue().isJsonObject()) {
                continue;
            }
            JsonObject object = entry.getValue().getAsJsonObject();
            // The food file is looked up under the same key. A creature missing there gets an
            // empty object and so no foods.
            JsonObject own = foods.has(entry.getKey()) ? foods.getAsJsonObject(entry.getKey()) : new JsonObject();
            // Missing numbers default to 0 and a missing hungry section to an empty map.
            // angry_attacks_players is false unless present and true.
            profiles.put(entry.getKey(), new MoodProfile(
                    moods(object),
                    intOf(object, "hungry_below", 0),
                    stats(object.getAsJsonObject("hungry")),
                    intOf(object, "hunts_below", 0),
                    ids(object.get("prey")),
                    object.has("angry_attacks_players") && object.get("angry_attacks_players").getAsBoolean(),
                    new ArrayList<>(ids(own.get("foods")))));
        }
        return profiles;
    }

    private static Map<String, Map<Stat, Double>> moods(JsonObject object) {
        Map<String, Map<Stat, Double>> moods = new HashMap<>();
        if (object.has("moods")) {
            for (Map.Entry<String, JsonElement> band : object.getAsJsonObject("moods").entrySet()) {
                // Band names are kept as written and must match what CavesCondition.moodName
                // returns for apply to find them.
                moods.put(band.getKey(), stats(band.getValue().getAsJsonObject()));
            }
        }
        return moods;
    }

    private static Map<Stat, Double> stats(JsonObject object) {
        Map<Stat, Double> stats = new EnumMap<>(Stat.class);
        // A missing hungry section arrives here as null and yields an empty map.
        if (object == null) {
            return stats;
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // Unknown stat names are dropped without notice, and the values must be numbers.
            Stat stat = Stat.of(entry.getKey());
            if (stat != null) {
                stats.put(stat, entry.getValue().getAsDouble());
            }
        }
        return stats;
    }

    private static Set<ResourceLocation> ids(JsonElement list) {
        Set<ResourceLocation> ids = new HashSet<>();
        // A missing or non-array value yields an empty set. An entry without a namespace falls
        // under minecraft.
        if (list instanceof JsonArray) {
            for (JsonElement each : (JsonArray) list) {
                ids.add(new ResourceLocation(each.getAsString()));
            }
        }
        return ids;
    }

    private static int intOf(JsonObject object, String key, int fallback) {
        return object.has(key) ? object.get(key).getAsInt() : fallback;
    }

    private static JsonObject read(String file) {
        // A file missing from the classpath yields an empty object without a log. An unreadable or
        // non-object file is logged and also yields an empty object, which leaves load with no
        // profiles.
        try (InputStream in = CavesMoods.class.getResourceAsStream(file)) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException | RuntimeException failed) {
            LOGGER.warn("Alex's Caves moods: could not read {}", file, failed);
        }
        return new JsonObject();
    }
}
