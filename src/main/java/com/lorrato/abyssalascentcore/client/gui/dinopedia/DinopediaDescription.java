/*
 * Builds a creature's Dinopedia description from its object in a shared JSON resource, and returns
 * null when the resource or the creature's key is missing. of() looks up the entry and takes the
 * display name from the entity registry. It then formats a sentence on where the creature is found
 * and a second on taming, and joins them with a space. entry() reads and parses the whole file
 * again on every call, so nothing is cached between pages.
 */
package com.lorrato.abyssalascentcore.client.gui.dinopedia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Writes the entry's description from the descriptions json: where it is
 * found and whether the player can tame one. The wording is built from
 * translation keys.
 *
 * <p>Returns null when there is no data for the entity, so the screen falls
 * back to the text written in the entry itself.
 */
final class DinopediaDescription {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Every key built here starts with this prefix, e.g. "gui.abyssal_ascent.dinopedia.found".
     */
    private static final String PREFIX = "gui.abyssal_ascent.dinopedia.";

    private DinopediaDescription() {
    }

    @Nullable
    static String of(ResourceLocation creature) {
        // A missing file, an unreadable file or an absent creature key all give null, and the
        // caller then keeps the entry's own text.
        JsonObject entry = entry(creature);
        if (entry == null) {
            return null;
        }

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(creature);
        // Without a registered entity type, the bare path of the id serves as the name, e.g.
        // "raptor" for "somemod:raptor".
        Component name = type == null
                ? Component.m_237113_(creature.m_135815_())
                : type.m_20676_();
        // The summary key is namespace then path, so "somemod:raptor" reads
        // "summary.somemod.raptor" under the prefix.
        Component summary = Component.m_237115_(PREFIX + "summary." + creature.m_135827_()
                + "." + creature.m_135815_());

        List<Component> biomes = new ArrayList<>();
        if (entry.has("biomes")) {
            for (JsonElement biome : entry.getAsJsonArray("biomes")) {
                biomes.add(Component.m_237115_("biome.abyssal_ascent." + biome.getAsString()));
            }
        }

        // An empty or absent biomes array selects the found_none wording, which takes only the
        // name and the summary.
        Component first = biomes.isEmpty()
                ? Component.m_237110_(PREFIX + "found_none", name, summary)
                : Component.m_237110_(PREFIX + "found", join(biomes), name, summary);
        // A creature without a tame value uses the key "tame.none".
        String tame = entry.has("tame") ? entry.get("tame").getAsString() : "none";
        // Both sentences are resolved to plain strings before they are joined, so the result
        // carries no styling.
        return first.getString() + " "
                + Component.m_237115_(PREFIX + "tame." + tame).getString();
    }

    private static Component join(List<Component> biomes) {
        // One biome is used as it is and two go through list.two; three or more use only the first
        // three through list.three, so a fourth biome is not shown.
        if (biomes.size() == 1) {
            return biomes.get(0);
        }
        if (biomes.size() == 2) {
            return Component.m_237110_(PREFIX + "list.two", biomes.get(0), biomes.get(1));
        }
        return Component.m_237110_(
                PREFIX + "list.three", biomes.get(0), biomes.get(1), biomes.get(2));
    }

    @Nullable
    private static JsonObject entry(ResourceLocation creature) {
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_()
                .m_213713_(new ResourceLocation("abyssal_ascent", "dinopedia/descriptions.json"));
        if (resource.isEmpty()) {
            return null;
        }
        try (Reader reader = resource.get().m_215508_()) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            // Keys in the file are full ids such as "namespace:path", matched against the whole
            // ResourceLocation string.
            return data.has(creature.toString()) ? data.getAsJsonObject(creature.toString()) : null;
        } catch (IOException | RuntimeException failed) {
            LOGGER.warn("Dinopedia: could not read the descriptions", failed);
            return null;
        }
    }
}
