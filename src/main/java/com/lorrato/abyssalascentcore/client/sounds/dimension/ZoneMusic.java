/*
 * Chooses biome-bound music for the listener's current dimension from data files. A client reload
 * listener decodes every zone_music file through BiomeMusic.CODEC and keeps one entry per
 * dimension id. silent tells callers to hold music while the listener is in such a dimension but
 * outside its biomes. pick builds a Music from a random track and the file's delays. trackPlaying
 * is a plain flag that other code sets and reads.
 */
package com.lorrato.abyssalascentcore.client.sounds.dimension;

import com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere.MineQuiet;
import com.lorrato.abyssalascentcore.util.CodecFiles;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Music for biomes of a dimension, read from {@code zone_music} files: one of
 * the listed tracks is picked at random while the listener stands in one of
 * the listed biomes, and the music is silent elsewhere in that dimension and
 * while {@link MineQuiet} says to keep quiet.
 */
public final class ZoneMusic {

    /** Length of the fade-out, in ticks. */
    public static final int FADE_TICKS = 60;

    /** Whether a zone track is playing right now. */
    private static volatile boolean trackPlaying;

    /**
     * Only stores the flag; nothing in this class acts on it.
     */
    public static void setTrackPlaying(boolean playing) {
        trackPlaying = playing;
    }

    public static boolean trackPlaying() {
        return trackPlaying;
    }

    /**
     * What plays in one dimension.
     *
     * @param dimension the dimension whose tracks these are
     * @param biomes    where in that dimension they play
     * @param tracks    one is picked at random each time
     * @param minDelay  shortest delay between tracks, in ticks
     * @param maxDelay  longest delay between tracks, in ticks
     */
    private record BiomeMusic(ResourceLocation dimension, Set<ResourceLocation> biomes,
                              List<ResourceLocation> tracks, int minDelay, int maxDelay) {

        /**
         * Biomes are decoded from a list and kept as a set, so duplicates vanish and order is
         * lost; encoding turns them back into a list. Missing delays default to 6000 and 12000
         * ticks, which is five and ten minutes at 20 ticks per second.
         */
        static final Codec<BiomeMusic> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ResourceLocation.f_135803_.fieldOf("dimension").forGetter(BiomeMusic::dimension),
                ResourceLocation.f_135803_.listOf().xmap(Set::copyOf, List::copyOf)
                        .fieldOf("biomes").forGetter(BiomeMusic::biomes),
                ExtraCodecs.m_144637_(ResourceLocation.f_135803_.listOf())
                        .fieldOf("tracks").forGetter(BiomeMusic::tracks),
                Codec.INT.optionalFieldOf("min_delay", 6000).forGetter(BiomeMusic::minDelay),
                Codec.INT.optionalFieldOf("max_delay", 12000).forGetter(BiomeMusic::maxDelay)
        ).apply(inst, BiomeMusic::new));
    }

    /** The music of each dimension, by dimension id; replaced whole on reload. */
    private static volatile Map<ResourceLocation, BiomeMusic> byDimension = Map.of();

    private ZoneMusic() {
    }

    /** The music of the dimension the listener is in, or null when it has none. */
    private static BiomeMusic here(Minecraft mc) {
        if (mc.f_91073_ == null) return null;
        // The lookup uses the dimension's id, the same key the loader stores entries under.
        return byDimension.get(mc.f_91073_.m_46472_().m_135782_());
    }

    /** Whether the listener stands in one of the biomes the music plays in. */
    private static boolean inMusicBiome(Minecraft mc, BiomeMusic music) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return false;
        // A biome without a key gives false, so it counts as outside every listed biome.
        return mc.f_91073_.m_204166_(mc.f_91074_.m_20183_()).m_203543_()
                .map(biome -> music.biomes().contains(biome.m_135782_()))
                .orElse(false);
    }

    /**
     * Silent while {@link MineQuiet} says so, or while the listener is in a
     * dimension with zone music but outside its biomes.
     */
    public static boolean silent(Minecraft mc) {
        if (MineQuiet.quiet()) return true;
        BiomeMusic music = here(mc);
        // A dimension with no zone music is never silenced here, whatever the biome.
        return music != null && !inMusicBiome(mc, music);
    }

    /**
     * A random track of this dimension's music, or null when the dimension has
     * none or the listener is outside its biomes.
     */
    public static Music pick(Minecraft mc) {
        BiomeMusic biomeMusic = here(mc);
        if (biomeMusic == null || !inMusicBiome(mc, biomeMusic)) return null;
        // The index is drawn below the track count, so a file with one track always gets that
        // track.
        ResourceLocation chosen = biomeMusic.tracks()
                .get(RandomSource.m_216327_().m_188503_(biomeMusic.tracks().size()));
        // a registered sound event is used as it is; otherwise one is made for the id
        Holder<SoundEvent> sound = BuiltInRegistries.f_256894_.m_6612_(chosen)
                .map(Holder::m_205709_)
                .orElseGet(() -> Holder.m_205709_(SoundEvent.m_262824_(chosen)));
        // The delays come from the file or from the codec defaults.
        return new Music(sound, biomeMusic.minDelay(), biomeMusic.maxDelay(), false);
    }

    /** Reads the {@code zone_music} files into {@link #byDimension}. */
    @Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Loader {

        private Loader() {
        }

        @SubscribeEvent
        public static void onRegister(RegisterClientReloadListenersEvent event) {
            // Entries are keyed again by the dimension they name, so when two files name one
            // dimension only one of them survives.
            event.registerReloadListener(new CodecFiles<>("zone_music", BiomeMusic.CODEC, files -> {
                Map<ResourceLocation, BiomeMusic> read = new HashMap<>();
                for (BiomeMusic entry : files.values()) {
                    read.put(entry.dimension(), entry);
                }
                // One volatile write swaps the whole table, so readers see either the old map or
                // the new one.
                byDimension = Map.copyOf(read);
            }));
        }
    }
}
