/*
 * Tracks which dimension the current music started in, so that a change of dimension can swap
 * tracks. The static state is shared between create, used for each new track, and next, which is
 * polled while a track plays. next counts its calls. Once the player is in another dimension and
 * at least COOLDOWN_TICKS counted calls have passed, it starts a fade-out on the current track. It
 * also raises the crossfading flag so the following create fades the replacement in.
 */
package com.lorrato.abyssalascentcore.client.sounds.dimension;

import com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere.MineQuiet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;

/**
 * Dimension music tracks: remembers which dimension the current track started
 * in, and once the player has moved to another dimension, fades it out and
 * hands over to that dimension's music.
 */
public final class DimensionMusic {

    /** How many checks a track must have been playing for before it can be replaced. */
    public static final int COOLDOWN_TICKS = 300;

    /** Length of the crossfade between an outgoing and an incoming track, in ticks. */
    public static final int FADE_TICKS = 60;

    /** Dimension the current track started in; null when none is known. */
    private static ResourceKey<Level> trackDimension;

    /** Ticks counted since the current track started. */
    private static int playingTicks;

    /** The next track follows a fade-out and fades in; lowered by {@link #create}. */
    private static boolean crossfading;

    private DimensionMusic() {
    }

    /**
     * Wraps a track about to be played in a {@link FadingMusicInstance}, faded
     * in when it follows a crossfade, and restarts the count for it.
     */
    public static SimpleSoundInstance create(SoundEvent track) {
        // during a crossfade the new one rises from silence while the old one falls
        FadingMusicInstance music = new FadingMusicInstance(track, crossfading ? FADE_TICKS : 0);
        // Cleared right away, so only the one track after a switch fades in.
        crossfading = false;

        Minecraft mc = Minecraft.m_91087_();
        // With no world the dimension stays unknown, and next adopts the first dimension it sees.
        trackDimension = mc.f_91073_ == null ? null : mc.f_91073_.m_46472_();
        playingTicks = 0;
        return music;
    }

    /**
     * Checked while a track plays: the music to switch to once the player has
     * left the track's dimension, with the current track fading out. Null while
     * nothing has to change.
     */
    public static Music next(Minecraft mc, SoundInstance current) {
        if (!(current instanceof FadingMusicInstance music)) return null; // not one of ours
        if (music.fadingOut() || music.m_7801_()) return null;            // already fading or stopped
        if (mc.f_91073_ == null || mc.f_91074_ == null) return null;     // no world, no dimension to go by
        if (MineQuiet.quiet()) return null;
        if (mc.f_91080_ != null && mc.f_91080_.m_278176_() != null) return null; // the open screen has its own music

        // Counted only after the early returns, so quiet periods and screens with their own music
        // do not advance it; at one call per tick, 300 counts is 15 seconds at 20 ticks per
        // second.
        playingTicks++;
        ResourceKey<Level> here = mc.f_91073_.m_46472_();
        if (trackDimension == null) trackDimension = here;
        // Staying in the same dimension never switches, however long the track has played.
        if (here.equals(trackDimension)) return null;
        if (playingTicks < COOLDOWN_TICKS) return null;    // too soon to replace it

        Music target = mc.m_91107_();
        // the new dimension plays this same track: keep it and adopt the dimension
        if (target.m_263193_().m_203334_().m_11660_().equals(music.m_7904_())) {
            trackDimension = here;
            return null;
        }
        // Only the current track is faded here; the caller starts the returned music, and the
        // crossfading flag makes create fade that one in.
        music.fadeOut(FADE_TICKS);
        crossfading = true;
        return target;
    }
}
