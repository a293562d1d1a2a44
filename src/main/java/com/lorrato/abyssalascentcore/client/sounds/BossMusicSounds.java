/*
 * Reassigns sounds named in a resource-pack list to the boss_music category as they start to play.
 * A client reload listener reads every copy of the list in its prepare step and builds an
 * immutable Listed snapshot. Its apply step then publishes that snapshot to the volatile field
 * that onPlay and volumeFactor read. onPlay runs on every play event: it finds the category by
 * name on first use and rewrites the sound's source through a mixin accessor, but only when the id
 * matches an exact entry or a prefix. Until the first reload finishes the snapshot is empty, so no
 * sound is moved.
 */
package com.lorrato.abyssalascentcore.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrato.abyssalascentcore.mixins.client.sound.AbstractSoundInstanceSourceAccessor;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Moves listed sounds into the {@code boss_music} sound category when they play.
 *
 * <p>The list is {@code abyssal_ascent:boss_music.json}, read from every resource
 * pack that has one. Its {@code "sounds"} array names sound ids, or prefixes when
 * an entry ends in {@code *}; its {@code "volume"} object maps sound ids to a
 * volume factor.
 *
 * <p>Unlisted sounds are untouched, and a missing file only means nothing is listed.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class BossMusicSounds {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation LIST =
            new ResourceLocation("abyssal_ascent", "boss_music.json");

    /**
     * What the list gives us, as one object so {@code onPlay} reads all of it
     * from the same list even while a reload swaps it.
     */
    private record Listed(Set<ResourceLocation> exact, List<String> prefixes,
                          Map<ResourceLocation, Float> volumes) {

        /**
         * Exact ids are checked first as a set lookup; only then are prefixes scanned, compared
         * against the full namespaced id text. An empty prefix, which comes from an entry that is
         * just "*", matches every sound.
         */
        boolean has(ResourceLocation sound) {
            if (exact.contains(sound)) return true;
            String id = sound.toString();
            for (String prefix : prefixes) {
                if (id.startsWith(prefix)) return true;
            }
            return false;
        }
    }

    // published whole, swapped only by the reload
    private static volatile Listed listed = new Listed(Set.of(), List.of(), Map.of());

    /**
     * Cached result of category(); it stays null, and is searched again on each call, while no
     * category has the boss_music name.
     */
    private static volatile SoundSource category;

    private BossMusicSounds() {
    }

    /**
     * The category is not a vanilla constant, so it is looked up by name the
     * first time it is needed; null while no such category exists.
     */
    public static SoundSource category() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value; two threads racing here both search and store the same result.
        SoundSource found = category;
        if (found == null) {
            for (SoundSource source : SoundSource.values()) {
                if (source.m_12676_().equals("boss_music")) found = source;
            }
            category = found;
        }
        return found;
    }

    /** Reads the optional "volume" object: sound id to volume factor. */
    private static void readVolumes(JsonObject json, Map<ResourceLocation, Float> out) {
        // A file without a volume object adds nothing. A volume that is not an object, or a value
        // that is not a number, throws; the caller's catch then skips the rest of that file,
        // including its sounds array, which is read after this.
        if (!json.has("volume")) return;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("volume").entrySet()) {
            ResourceLocation sound = ResourceLocation.m_135820_(e.getKey());
            if (sound != null) {
                // All files share one map, so a file later in the resource order replaces an
                // earlier file's factor for the same id.
                out.put(sound, e.getValue().getAsFloat());
            } else {
                LOGGER.warn("boss_music.json: {} is not a sound id, its volume left out", e.getKey());
            }
        }
    }

    /** The volume factor the list gives a sound; 1.0 when the list does not name it. */
    public static float volumeFactor(ResourceLocation sound) {
        // Reads the current snapshot, so a reload in progress never yields a half-filled map.
        Float factor = listed.volumes().get(sound);
        return factor == null ? 1.0F : factor;
    }

    /**
     * Highest priority lets the category be changed before lower-priority listeners on the same
     * event see the sound.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlay(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        SoundSource boss = category();
        // Sounds already in the category return early so they are not rewritten, and nothing
        // happens while the category does not exist.
        if (sound == null || boss == null || sound.m_8070_() == boss) return;
        if (!listed.has(sound.m_7904_())) return;

        // the source has no setter: it is changed through the mixin accessor
        if (sound instanceof AbstractSoundInstance instance) {
            ((AbstractSoundInstanceSourceAccessor) instance).aacore$setSource(boss);
        } else {
            // Other SoundInstance implementations keep their category; the warning names the class
            // so the sound can be traced.
            LOGGER.warn("Boss Music: {} is not an AbstractSoundInstance ({}), left in {}",
                    sound.m_7904_(), sound.getClass().getName(), sound.m_8070_());
        }
    }

    @Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Loader {

        private Loader() {
        }

        @SubscribeEvent
        public static void onRegister(RegisterClientReloadListenersEvent event) {
            // Prepare builds a fresh snapshot away from the live one, and apply publishes it, so
            // onPlay never reads a partly filled list.
            event.registerReloadListener(new SimplePreparableReloadListener<Listed>() {

                @Override
                protected Listed m_5944_(ResourceManager resources, ProfilerFiller profiler) {
                    Set<ResourceLocation> exact = new HashSet<>();
                    List<String> prefixes = new ArrayList<>();
                    Map<ResourceLocation, Float> volumes = new HashMap<>();
                    // Every pack that provides the file contributes, and entries from all of them
                    // are merged; duplicate ids collapse in the set, but duplicate prefixes stay
                    // in the list.
                    for (Resource resource : resources.m_213829_(LIST)) {
                        try (Reader reader = resource.m_215508_()) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            readVolumes(json, volumes);
                            // The continue is still inside the try, so the reader is closed before
                            // the next resource.
                            if (!json.has("sounds")) continue;
                            for (JsonElement entry : json.getAsJsonArray("sounds")) {
                                // Trimming lets entries with stray spaces still parse; an entry
                                // that is an object or array throws, and the catch skips the
                                // file's remaining entries.
                                String id = entry.getAsString().trim();
                                if (id.endsWith("*")) {
                                    // Only the trailing star is dropped: "abyssal_ascent:boss_*"
                                    // becomes the prefix "abyssal_ascent:boss_", which is matched
                                    // as plain text, so it may stop in the middle of a path.
                                    prefixes.add(id.substring(0, id.length() - 1));
                                } else {
                                    // An entry that does not parse as an id yields null and is
                                    // logged instead of stopping the file.
                                    ResourceLocation sound = ResourceLocation.m_135820_(id);
                                    if (sound != null) exact.add(sound);
                                    else LOGGER.warn("boss_music.json: {} is not a sound id, left out", id);
                                }
                            }
                        } catch (Exception e) {
                            // A broken file is logged and skipped, but whatever it added before
                            // failing stays in the lists.
                            LOGGER.error("Could not read {} from {}", LIST, resource.m_215506_(), e);
                        }
                    }
                    // Immutable copies let the snapshot be shared across threads without further
                    // locking.
                    return new Listed(Set.copyOf(exact), List.copyOf(prefixes), Map.copyOf(volumes));
                }

                @Override
                protected void m_5787_(Listed found, ResourceManager resources, ProfilerFiller profiler) {
                    // A single volatile write swaps the whole list at once.
                    listed = found;
                    LOGGER.info("Boss Music: {} sounds and {} prefixes listed",
                            found.exact().size(), found.prefixes().size());
                }
            });
        }
    }
}
