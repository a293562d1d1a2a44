/*
 * Loads per-layer spell and school lists on each data reload, reduces them to the lowest layer
 * rank naming each id, and publishes the result as one immutable Assignment in a volatile field,
 * replaced whole by apply or receive. allows and rankNeeded read that field to test whether a
 * block's forge rank reaches a spell, with ScrollForges supplying both a file's rank and a
 * block's.
 */
package com.lorrato.abyssalascentcore.compat.spells.forge;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;

import org.slf4j.Logger;

/**
 * Which layer ranks reach which spells, read off each layer's scroll forge file,
 * {@code abyssal_ascent/scroll_forge_spells/<layer>.json}, holding optional
 * {@code "spells"} and {@code "schools"} arrays of ids.
 *
 * <p>A spell or school is on the lowest layer that names it.
 */
public final class ScrollForgeSpells extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    public static final String DIRECTORY = "abyssal_ascent/scroll_forge_spells";

    private static volatile Assignment assignment = Assignment.EMPTY;

    public ScrollForgeSpells() {
        super(GSON, DIRECTORY);
    }

    /** The assignment in force, empty until one has been loaded or received. */
    public static Assignment assignment() {
        return assignment;
    }

    /** Installs an assignment received from elsewhere. */
    public static void receive(Assignment received) {
        assignment = received;
    }

    /**
     * Whether a spell can be worked on a block's layer of the forge.
     *
     * <p>A spell nothing names is open on every layer.
     */
    public static boolean allows(Block block, AbstractSpell spell) {
        // Example: a spell named only in nether.json needs rank 1; a nether forge (1) or any
        // higher-ranked forge allows it, an undergarden forge (0) does not, and a block that is no
        // layer forge (-1) never does.
        int needed = rankNeeded(spell);
        return needed < 0 || ScrollForges.rankOf(block) >= needed;
    }

    /**
     * The lowest layer that reaches a spell, by the spell itself and
     * then by its school, or {@code -1} when no layer does.
     */
    public static int rankNeeded(AbstractSpell spell) {
        // Read once into a local so both lookups use the same assignment. A spell's own entry wins
        // over its school's, even when the school's rank is lower.
        Assignment current = assignment;
        Integer own = current.spells().get(spell.getSpellResource());
        if (own != null) {
            return own;
        }
        Integer school = spell.getSchoolType() == null ? null
                : current.schools().get(spell.getSchoolType().getId());
        return school == null ? -1 : school;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources,
            ProfilerFiller profiler) {
        Map<ResourceLocation, Integer> spells = new HashMap<>();
        Map<ResourceLocation, Integer> schools = new HashMap<>();

        files.forEach((file, json) -> {
            // The listener hands over ids with the directory and .json stripped, so the path is
            // the layer name; the namespace is ignored, so same-named files from several
            // namespaces add to the same layer.
            int rank = ScrollForges.rank(file.m_135815_());
            if (rank < 0) {
                LOGGER.warn("Scroll forge spell list {} is for no layer of {}; left out",
                        file, ScrollForges.LAYERS);
                return;
            }
            try {
                JsonObject object = GsonHelper.m_13918_(json, "scroll forge spell list");
                // If the schools array fails after the spells array was read, this file's spell
                // entries stay in the tables.
                addAll(file, GsonHelper.m_13832_(object, "spells", new JsonArray()), rank, spells);
                addAll(file, GsonHelper.m_13832_(object, "schools", new JsonArray()), rank, schools);
            } catch (RuntimeException e) {
                LOGGER.warn("Scroll forge spell list {} could not be read; left out", file, e);
            }
        });

        assignment = new Assignment(Map.copyOf(spells), Map.copyOf(schools));
    }

    private static void addAll(ResourceLocation file, JsonArray ids, int rank,
            Map<ResourceLocation, Integer> into) {
        for (JsonElement element : ids) {
            // A string that is no valid id parses to null and only that element is skipped; a
            // non-string element throws, which drops the file's remaining entries.
            ResourceLocation id = ResourceLocation.m_135820_(
                    GsonHelper.m_13805_(element, "id"));
            if (id == null) {
                LOGGER.warn("Scroll forge spell list {}: {} is not an id; left out", file, element);
                continue;
            }
            // Keeps the lower rank when an id appears in several layers, whatever order the files
            // arrive in.
            into.merge(id, rank, Math::min);
        }
    }

    /**
     * The two tables the layers build: the lowest layer per spell the
     * files name, and the lowest layer per school they name.
     *
     * @param spells spell id to lowest layer rank
     * @param schools school id to lowest layer rank
     */
    public record Assignment(Map<ResourceLocation, Integer> spells,
                             Map<ResourceLocation, Integer> schools) {

        static final Assignment EMPTY = new Assignment(Map.of(), Map.of());
    }
}
