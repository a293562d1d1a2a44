/*
 * A music instance whose tick drives a linear fade-in from silence and a fade-out, straight or
 * squared, from whatever volume it had when the fade began. fadeOut starts a fade at once, while
 * fadeOutAfter arms a counter so the tick starts one itself. Once the fade reaches zero the
 * instance reports itself stopped. The fade-in and the scheduled hold share one age counter,
 * advanced once per tick.
 */
package com.lorrato.abyssalascentcore.client.sounds.dimension;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * A {@link SimpleSoundInstance} that eases its own volume: it can rise from
 * silence over {@code fadeInTicks} ticks, and fall to silence and stop when
 * faded out.
 */
public class FadingMusicInstance extends SimpleSoundInstance implements TickableSoundInstance {

    private final int fadeInTicks;
    /**
     * Ticks counted toward the fade-in and toward the scheduled hold.
     */
    private int age;
    private int fadeOutTicks;
    /**
     * Ticks spent fading out so far, compared against fadeOutTicks.
     */
    private int fadingFor;
    /**
     * Volume captured by fadeOut; the fade scales down from this, so a fade that starts during a
     * fade-in begins at the partly raised volume.
     */
    private float volumeWhenFadeStarted;
    private boolean stopped;

    /** Ticks to hold before fading out on its own; -1 when no fade-out is scheduled. */
    private int fadeAfter = -1;

    /** How many ticks the scheduled fade-out takes. */
    private int scheduledFadeTicks;

    /** The fade-out falls along a square curve instead of a straight line. */
    private boolean easedFade;

    public FadingMusicInstance(SoundEvent event, int fadeInTicks) {
        this(event, fadeInTicks, SoundSource.MUSIC);
    }

    /** {@code source} decides which volume slider the sound plays under. */
    public FadingMusicInstance(SoundEvent event, int fadeInTicks, SoundSource source) {
        // A track that fades in starts at volume 0, otherwise at full volume 1.
        super(event.m_11660_(), source, fadeInTicks > 0 ? 0.0F : 1.0F, 1.0F,
                RandomSource.m_216327_(), false, 0, SoundInstance.Attenuation.NONE,
                0.0D, 0.0D, 0.0D, true);
        this.fadeInTicks = fadeInTicks;
    }

    /** Starts fading out over {@code ticks} ticks, unless a fade-out is already running. */
    public void fadeOut(int ticks) {
        // A call while a fade is already running is ignored, so the first duration and start
        // volume are kept.
        if (fadeOutTicks <= 0) {
            // At least one tick, so fadeOut(0) still stops on the next tick instead of never
            // starting.
            fadeOutTicks = Math.max(1, ticks);
            volumeWhenFadeStarted = this.f_119573_;
        }
    }

    /**
     * Schedules an eased fade-out of {@code fadeTicks} ticks, starting once the
     * sound has been ticked more than {@code holdTicks} times.
     */
    public void fadeOutAfter(int holdTicks, int fadeTicks) {
        // Negative holds become 0, which starts the fade on the very first tick.
        this.fadeAfter = Math.max(0, holdTicks);
        this.scheduledFadeTicks = fadeTicks;
        this.easedFade = true;
    }

    public boolean fadingOut() {
        return fadeOutTicks > 0;
    }

    @Override
    public boolean m_7784_() {
        // a track that fades in starts at volume 0 and must still be played
        return true;
    }

    @Override
    public boolean m_7801_() {
        // set only once the fade-out has reached silence
        return this.stopped;
    }

    @Override
    public void m_7788_() {
        if (fadeAfter >= 0 && fadeOutTicks <= 0) {
            // Example with no fade-in: fadeOutAfter(100, 40) starts the fade on the tick where age
            // reaches 101.
            if ((age < fadeInTicks ? age + 1 : ++age) > fadeAfter) fadeOut(scheduledFadeTicks);
        }
        if (fadeOutTicks > 0) {
            if (++fadingFor >= fadeOutTicks) {
                this.f_119573_ = 0.0F;
                this.stopped = true; // vanilla removes (and stops) it on its next tick
            } else {
                // Example: a 60-tick fade from volume 0.8 at tick 30 gives left 0.5, so 0.4 for a
                // straight fade or 0.2 when eased.
                float left = 1.0F - (float) fadingFor / fadeOutTicks;
                this.f_119573_ = volumeWhenFadeStarted * (easedFade ? left * left : left);
            }
        } else if (age < fadeInTicks) {
            // Example: with fadeInTicks 60 the volume is 1/60 on the first tick and reaches 1.0 on
            // the sixtieth, after which this branch no longer runs.
            this.f_119573_ = (float) ++age / fadeInTicks;
        }
    }
}
