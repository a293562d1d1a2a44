/*
 * Reads armor_tiers.json once from the mod's resources and turns it into per-tier tables and
 * per-piece Stats. Every registered ArmorItem is grouped into sets by key, either by a listed key
 * prefix or by the standard slot suffix. Then each tier's sets are scored, ordered, and given
 * values interpolated from the tier's ranges. Public accessors call pieces() first, so the
 * parallel per-tier lists are filled before they are read. All lists are indexed by the tier's
 * position in the json "tiers" array.
 */
package com.lorrato.abyssalascentcore.pack.armor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrato.abyssalascentcore.AbyssalAscentCore;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/** Values of the armor, read from the single config (abyssal_ascent/armor_tiers.json):
    tiers, which pieces they combine and the stats they add. */
public final class ArmorTiers {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The leading slash makes getResourceAsStream resolve the path from the classpath root rather
     * than from the package of AbyssalAscentCore.
     */
    private static final String FILE = "/data/abyssal_ascent/armor_tiers.json";

    /** Standard suffix of each piece: used to find the set of armor not listed by name in the json. */
    private static final Map<EquipmentSlot, String> SUFFIX = Map.of(
            EquipmentSlot.HEAD, "_helmet",
            EquipmentSlot.CHEST, "_chestplate",
            EquipmentSlot.LEGS, "_leggings",
            EquipmentSlot.FEET, "_boots");

    private static final ResourceLocation MAX_MANA =
            new ResourceLocation("irons_spellbooks", "max_mana");

    /** What an armor piece adds. */
    public record Stats(double armor, double toughness, double knockback, double mana) {}

    /**
     * Parallel lists appended in build, one entry per tier in json order; they are filled once
     * because pieces stays cached afterwards.
     */
    private static final List<String> DIMENSIONS = new ArrayList<>();
    private static final List<String> LAYERS = new ArrayList<>();
    private static final List<double[]> SWORD_DAMAGE = new ArrayList<>();
    private static final List<List<Map<EquipmentSlot, Item>>> SETS = new ArrayList<>();
    private static final List<List<String>> SET_KEYS = new ArrayList<>();

    private static JsonObject json;
    private static Map<Item, Stats> pieces;

    private ArmorTiers() {}

    public static Attribute manaAttribute() {
        return ForgeRegistries.ATTRIBUTES.getValue(MAX_MANA);
    }

    public static List<String> dimensions() {
        pieces();
        return DIMENSIONS;
    }

    public static List<String> layers() {
        pieces();
        return LAYERS;
    }

    /**
     * Returns the two values of the tier's sword_damage array in json order; an index outside the
     * tiers read throws.
     */
    public static double[] swordDamage(int tier) {
        pieces();
        return SWORD_DAMAGE.get(tier);
    }

    public static List<String> setKeys(int tier) {
        pieces();
        return SET_KEYS.get(tier);
    }

    /** Tier of a set, by its key; -1 if unknown. */
    public static int tierOf(String key) {
        // Linear scan; if a key were listed in several tiers, the first tier wins.
        pieces();
        for (int tier = 0; tier < SET_KEYS.size(); tier++) {
            if (SET_KEYS.get(tier).contains(key)) {
                return tier;
            }
        }
        return -1;
    }

    /** Sets of a tier: one map from slot to piece per set. */
    public static List<Map<EquipmentSlot, Item>> sets(int tier) {
        pieces();
        return SETS.get(tier);
    }

    /** What an armor piece gives; null if it is not a piece of the configured sets. */
    public static Stats stats(Item item) {
        return pieces().get(item);
    }

    public static double bossHealth(ResourceLocation dimension) {
        return bossFactor(dimension, "boss_health");
    }

    public static double bossDamage(ResourceLocation dimension) {
        return bossFactor(dimension, "boss_damage");
    }

    /**
     * Reads the json directly without building pieces. The first tier whose dimension string
     * matches the id supplies the value, and a dimension with no tier gets a neutral factor of
     * 1.0.
     */
    private static double bossFactor(ResourceLocation dimension, String field) {
        for (JsonElement tier : json().getAsJsonArray("tiers")) {
            JsonObject object = tier.getAsJsonObject();
            if (dimension.toString().equals(object.get("dimension").getAsString())) {
                return object.get(field).getAsDouble();
            }
        }
        return 1.0;
    }

    private static synchronized JsonObject json() {
        if (json == null) {
            // A missing resource gives a null stream, and the NullPointerException from the reader
            // is caught below. Both failure paths leave an object with an empty "tiers" array, so
            // every item has null Stats and every boss factor is 1.0.
            try (InputStream in = AbyssalAscentCore.class.getResourceAsStream(FILE)) {
                json = new Gson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not read {}", FILE, e);
                json = new JsonObject();
                json.add("tiers", new JsonArray());
            }
        }
        return json;
    }

    /**
     * Synchronized so that concurrent first calls build the map and append to the lists only once.
     */
    private static synchronized Map<Item, Stats> pieces() {
        if (pieces == null) {
            pieces = build();
        }
        return pieces;
    }

    private static Map<Item, Stats> build() {
        Map<Item, Stats> result = new HashMap<>();
        Map<String, Map<EquipmentSlot, Item>> index = indexArmor();

        for (JsonElement element : json().getAsJsonArray("tiers")) {
            JsonObject tier = element.getAsJsonObject();

            /* Sets that count as such, with their defensive score (armor + 2 x average toughness) */
            List<Entry> sets = new ArrayList<>();
            for (JsonElement key : tier.getAsJsonArray("sets")) {
                addSet(sets, key.getAsString(), index);
            }
            /* keep_order=true: the curated order of the json prevails. Otherwise, weakest to strongest. */
            if (!tier.has("keep_order") || !tier.get("keep_order").getAsBoolean()) {
                sets.sort(Comparator.comparingDouble(Entry::score));
            }

            DIMENSIONS.add(tier.get("dimension").getAsString());
            LAYERS.add(tier.get("layer").getAsString());
            JsonArray damage = tier.getAsJsonArray("sword_damage");
            SWORD_DAMAGE.add(new double[] { damage.get(0).getAsDouble(), damage.get(1).getAsDouble() });
            // SETS and SET_KEYS keep the same order as the sorted sets, so position i in both
            // refers to the same set.
            SETS.add(sets.stream().map(Entry::pieces).toList());
            SET_KEYS.add(sets.stream().map(Entry::key).toList());

            /* Mana ranks separately among the casters and among the other sets of the tier. */
            List<Entry> casters = sets.stream().filter(Entry::caster).toList();
            List<Entry> others = sets.stream().filter(s -> !s.caster()).toList();

            for (int i = 0; i < sets.size(); i++) {
                Entry set = sets.get(i);
                List<Entry> group = set.caster() ? casters : others;
                // Defence height is ranked among all sets of the tier, mana only within the set's
                // own group. Example: with one caster among three sets, the caster gets mana rank
                // 0.5 and the other two get 0 and 1.
                give(result, set, tier, height(tier, sets, i), rank(group.indexOf(set), group.size()));
            }
        }
        return result;
    }

    /** Height of a set within its tier, from 0 (weakest) to 1 (toughest): its rank, averaged with its
        normalised square-root difficulty when the json gives a difficulty for every set of the tier. */
    private static double height(JsonObject tier, List<Entry> sets, int index) {
        // Example: three sets with difficulties 4, 9 and 16 have roots 2, 3 and 4. The middle set
        // has place 0.5 and hardness (3-2)/(4-2) = 0.5, giving height 0.5.
        double place = rank(index, sets.size());
        JsonObject difficulty = tier.has("difficulty") ? tier.getAsJsonObject("difficulty") : null;
        if (difficulty == null || sets.size() <= 1) {
            return place;
        }

        /* Normalised between the difficulties of the tier itself. */
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        for (Entry set : sets) {
            // One set without a difficulty makes the whole tier fall back to pure rank.
            if (!difficulty.has(set.key())) {
                return place;
            }
            double value = Math.sqrt(difficulty.get(set.key()).getAsDouble());
            low = Math.min(low, value);
            high = Math.max(high, value);
        }
        // Equal difficulties would divide by zero, so rank alone is used.
        if (high <= low) {
            return place;
        }

        double hardness = (Math.sqrt(difficulty.get(sets.get(index).key()).getAsDouble()) - low) / (high - low);
        return 0.5 * place + 0.5 * hardness;
    }

    /** Normalised position of a set within its group: 1 for the toughest, 0.5 for the only one. */
    private static double rank(int position, int count) {
        // Example: position 1 of 3 gives 1/2 = 0.5, and position 2 of 3 gives 1.0.
        return count <= 1 ? 0.5 : (double) position / (count - 1);
    }

    private static void addSet(List<Entry> sets, String key, Map<String, Map<EquipmentSlot, Item>> index) {
        Map<EquipmentSlot, Item> found = index.get(key);
        // An unmatched key is dropped, so it has no Stats, is absent from SETS and SET_KEYS, and
        // does not count toward the rank totals.
        if (found == null) {
            LOGGER.warn("Armor tier: no armor found for the set {}", key);
            return;
        }
        double armor = 0.0;
        double toughness = 0.0;
        // Armor is summed over the pieces found, and toughness is averaged. Example: armor 3, 8, 6
        // and 3 with toughness 2 each score 20 + 2 x 2 = 24.
        for (var piece : found.entrySet()) {
            armor += base(piece.getValue(), piece.getKey(), Attributes.f_22284_);
            toughness += base(piece.getValue(), piece.getKey(), Attributes.f_22285_) / found.size();
        }
        sets.add(new Entry(key, found, isCaster(key), armor + 2.0 * toughness));
    }

    private static void give(Map<Item, Stats> result, Entry set, JsonObject tier,
            double defence, double mana) {
        double armor = lerp(tier, "armor", defence);
        double toughness = lerp(tier, "toughness", defence);
        double knockback = lerp(tier, "knockback", defence);
        // Non-caster sets have their mana scaled by the top-level warrior_mana factor.
        double totalMana = lerp(tier, "mana", mana)
                * (set.caster() ? 1.0 : json().get("warrior_mana").getAsDouble());

        JsonObject share = json().getAsJsonObject("slot_share");
        for (var piece : set.pieces().entrySet()) {
            double slot = share.get(piece.getKey().m_20751_()).getAsDouble();
            // Armor and mana are split by the slot's share from slot_share, keyed by the slot's
            // m_20751_ string, while toughness and knockback go in full to every piece. Example:
            // armor range [10, 20] at height 0.5 gives 15, and a share of 0.4 gives 6.0.
            result.put(piece.getValue(), new Stats(
                    Math.round(armor * slot * 10.0) / 10.0, /* one decimal */
                    toughness,
                    knockback,
                    Math.round(totalMana * slot)));
        }
    }

    /**
     * At 0 it returns the first value of the range and at 1 the second; height and rank always
     * stay within 0 to 1.
     */
    private static double lerp(JsonObject tier, String field, double at) {
        JsonArray range = tier.getAsJsonArray(field);
        double low = range.get(0).getAsDouble();
        return low + (range.get(1).getAsDouble() - low) * at;
    }

    /**
     * Adds up the amounts of every default modifier the item declares for the attribute in that
     * slot, whatever their operation.
     */
    private static double base(Item item, EquipmentSlot slot, Attribute attribute) {
        double sum = 0.0;
        for (AttributeModifier modifier : item.m_7167_(slot).get(attribute)) {
            sum += modifier.m_22218_();
        }
        return sum;
    }

    /**
     * A caster name containing ":" must equal the whole key. A name without it matches every key
     * that starts with that name followed by ":".
     */
    private static boolean isCaster(String key) {
        for (JsonElement entry : json().getAsJsonArray("casters")) {
            String name = entry.getAsString();
            if (name.contains(":") ? name.equals(key) : key.startsWith(name + ":")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pieces that get the same key share one EnumMap. A later item in the same slot replaces an
     * earlier one, and items that match no key are ignored.
     */
    private static Map<String, Map<EquipmentSlot, Item>> indexArmor() {
        Map<String, Map<EquipmentSlot, Item>> index = new HashMap<>();
        List<String> listed = listedSets();
        for (Item item : ForgeRegistries.ITEMS) {
            if (!(item instanceof ArmorItem armor)) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) {
                continue;
            }

            /* Listed sets first, then the standard suffix scheme. */
            String key = listedSetOf(id, listed);
            String suffix = SUFFIX.get(armor.m_40402_());
            // The suffix is used only when no listed key matched. It is stripped from the path to
            // form the key, so the four standard pieces of a family share one set.
            if (key == null && suffix != null && id.m_135815_().endsWith(suffix)) {
                key = id.m_135827_() + ":" + id.m_135815_().substring(0, id.m_135815_().length() - suffix.length());
            }
            if (key != null) {
                index.computeIfAbsent(key, k -> new EnumMap<>(EquipmentSlot.class))
                        .put(armor.m_40402_(), item);
            }
        }
        return index;
    }

    private static List<String> listedSets() {
        List<String> listed = new ArrayList<>();
        for (JsonElement tier : json().getAsJsonArray("tiers")) {
            for (JsonElement key : tier.getAsJsonObject().getAsJsonArray("sets")) {
                listed.add(key.getAsString());
            }
        }
        return listed;
    }

    /** Key of the set of the piece listed in the json. The longest key wins: it is the most specific one. */
    private static String listedSetOf(ResourceLocation id, List<String> listed) {
        String full = id.toString();
        String best = null;
        for (String key : listed) {
            // The "_" after the key stops a key from matching a longer word. When both "ns:steel"
            // and "ns:steel_dark" prefix "ns:steel_dark_helmet", the longer key wins.
            if (full.startsWith(key + "_") && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best;
    }

    /**
     * One set within a tier: its key, its pieces by slot, whether it counts as a caster, and the
     * score used for ordering.
     */
    private record Entry(String key, Map<EquipmentSlot, Item> pieces, boolean caster, double score) {}
}
