/*
 * Runs once over the loaded recipe JSON map and edits it in place. An entry is removed when its id
 * is in one list or its result item is in another. Otherwise, if its type is one of the vanilla
 * crafting or cooking types, each plain iron or Cloggrum ingredient is replaced by a choice of
 * both. type and output normalise the fields these decisions read, swapIngots finds the ingredient
 * slots, and either builds the replacement. The map must be mutable, since removal goes through
 * its iterator.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Edits the modpack's recipes: listed recipes, and recipes making listed outputs, are dropped,
 * and recipes of the plain vanilla types that take {@code minecraft:iron_ingot} also accept
 * {@code undergarden:cloggrum_ingot} and the other way round.
 */
public final class RecipeTweaks {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Recipes to remove outright, by recipe id. */
    private static final Set<String> REMOVED = Set.of(
            "explorerscompass:explorers_compass",
            "farmersdelight:paper_from_tree_bark",
            "immersive_machinery:copperfin",
            "irons_spellbooks:upgrade_orb",
            "infinite_abyss:first_layer_key_recipe",
            "infinite_abyss:second_layer_key_recipe",
            "infinite_abyss:fourth_layer_key_recipe",
            "infinite_abyss:compat/fifth_layer_key_recipe",
            "infinite_abyss:sixth_layer_key_recipe",
            "infinite_abyss:seventh_layer_key_recipe",
            "irons_spellbooks:cooldown_upgrade_orb",
            "irons_spellbooks:netherite_mage_helmet",
            "irons_spellbooks:netherite_mage_chestplate",
            "irons_spellbooks:netherite_mage_leggings",
            "irons_spellbooks:netherite_mage_boots",
            "traveloptics:dark_gem_of_the_living_void",
            "aquatica:submarine_aluminum",
            "aquatica:submarine_brass",
            "aquatica:submarine_hadium",
            "aquatica:submarine_steel",
            "aquatica:submarine_engine",
            "aquatica:submarine_window",
            "aquatica:submarine_seat"
    );

    /** Recipes to remove because of what they make, whatever their own id. */
    private static final Set<String> REMOVED_OUTPUTS = Set.of(
            "undergarden:catalyst"
    );

    /** The vanilla recipe types whose ingredients get the ingot swap. */
    private static final Set<String> INTERCHANGEABLE_TYPES = Set.of(
            "minecraft:crafting_shaped", "minecraft:crafting_shapeless",
            "minecraft:smelting", "minecraft:blasting", "minecraft:smoking", "minecraft:campfire_cooking"
    );

    private static final String IRON = "minecraft:iron_ingot";
    private static final String CLOGGRUM = "undergarden:cloggrum_ingot";

    private RecipeTweaks() {
    }

    /** Removes the unwanted recipes and swaps ingots in the rest, in place. */
    public static void apply(Map<ResourceLocation, JsonElement> recipes) {
        // Both counters only feed the log line; swapped counts recipes changed, not ingredients.
        int removed = 0;
        int swapped = 0;
        Iterator<Map.Entry<ResourceLocation, JsonElement>> it = recipes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceLocation, JsonElement> entry = it.next();
            // Entries that are not JSON objects stay in the map unchanged, neither removed nor
            // edited.
            if (!(entry.getValue() instanceof JsonObject recipe)) {
                continue;
            }
            // Removal goes through the iterator so the map can shrink mid-loop; a removed recipe
            // skips the ingot swap.
            if (REMOVED.contains(entry.getKey().toString()) || REMOVED_OUTPUTS.contains(output(recipe))) {
                it.remove();
                removed++;
                continue;
            }
            if (INTERCHANGEABLE_TYPES.contains(type(recipe)) && swapIngots(recipe)) {
                swapped++;
            }
        }
        LOGGER.info("Recipe changes: {} removed, {} taking iron or Cloggrum ingots alike", removed, swapped);
    }

    private static String type(JsonObject recipe) {
        // A missing or non-string type yields the empty string, which matches no listed type, so
        // such recipes are never swapped.
        if (!recipe.has("type") || !recipe.get("type").isJsonPrimitive()) {
            return "";
        }
        String type = recipe.get("type").getAsString();
        // Bare type names gain the minecraft namespace, so "smelting" becomes "minecraft:smelting"
        // and matches the set.
        return type.contains(":") ? type : "minecraft:" + type;
    }

    private static String output(JsonObject recipe) {
        JsonElement result = recipe.get("result");
        if (result == null) {
            return "";
        }
        // A string result is taken as the item id itself. An object is read through its item
        // field, ignoring any count, and any other shape gives the empty string.
        if (result.isJsonPrimitive()) {
            return result.getAsString();
        }
        return result instanceof JsonObject obj && obj.has("item") && obj.get("item").isJsonPrimitive()
                ? obj.get("item").getAsString() : "";
    }

    /**
     * Looks in all three ingredient layouts whatever the type: the key map of shaped recipes, the
     * ingredients array of shapeless ones and the single ingredient of cooking ones. Returns true
     * if any slot was replaced.
     */
    private static boolean swapIngots(JsonObject recipe) {
        boolean changed = false;
        if (recipe.get("key") instanceof JsonObject key) {
            for (String symbol : key.keySet()) {
                JsonElement either = either(key.get(symbol));
                if (either != null) {
                    // Replaces the value for a symbol that already exists, so the recipe's pattern
                    // still refers to it.
                    key.add(symbol, either);
                    changed = true;
                }
            }
        }
        if (recipe.get("ingredients") instanceof JsonArray ingredients) {
            for (int i = 0; i < ingredients.size(); i++) {
                JsonElement either = either(ingredients.get(i));
                if (either != null) {
                    ingredients.set(i, either);
                    changed = true;
                }
            }
        }
        if (recipe.has("ingredient")) {
            JsonElement either = either(recipe.get("ingredient"));
            if (either != null) {
                recipe.add("ingredient", either);
                changed = true;
            }
        }
        return changed;
    }

    /** Expands a lone iron or Cloggrum ingredient into an either-choice; anything else is untouched. */
    private static JsonElement either(JsonElement ingredient) {
        // Only an object with exactly one member, a string item, qualifies. An ingredient with
        // extra fields, a tag, or an existing array is left alone, so applying the swap twice
        // changes nothing more.
        if (!(ingredient instanceof JsonObject obj) || obj.size() != 1 || !obj.has("item")
                || !obj.get("item").isJsonPrimitive()) {
            return null;
        }
        String item = obj.get("item").getAsString();
        if (!item.equals(IRON) && !item.equals(CLOGGRUM)) {
            return null;
        }
        // The array, read as an any-of ingredient, always lists iron first and then Cloggrum,
        // whichever of the two the recipe named; e.g. {"item":"undergarden:cloggrum_ingot"}
        // becomes [{"item":"minecraft:iron_ingot"},{"item":"undergarden:cloggrum_ingot"}].
        JsonArray either = new JsonArray();
        for (String id : new String[]{IRON, CLOGGRUM}) {
            JsonObject option = new JsonObject();
            option.addProperty("item", id);
            either.add(option);
        }
        return either;
    }

}
