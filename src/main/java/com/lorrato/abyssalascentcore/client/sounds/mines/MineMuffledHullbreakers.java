/*
 * Intercepts every client sound play request and, while MineQuiet.inMines() is true, replaces any
 * sound whose ResourceLocation has namespace NAMESPACE and a path starting with PREFIX. The
 * replacement is a wrapper that forwards every SoundInstance call to the original sound. The only
 * exceptions are the two float getters, which it multiplies by VOLUME and PITCH, so location,
 * category, looping and stream stay the same. Tickable sounds get the MuffledTickable subclass, so
 * the sound manager still ticks them and sees when they stop.
 */
package com.lorrato.abyssalascentcore.client.sounds.mines;

import com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere.MineQuiet;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Plays Alex's Caves hullbreaker sounds quieter and lower while the player is in the mines,
 *  instead of muting them outright. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class MineMuffledHullbreakers {
    /**
     * Both checks must hold: a path such as hullbreaker_roar in this namespace matches, but the
     * same path under any other namespace does not.
     */
    private static final String NAMESPACE = "alexscaves";
    private static final String PREFIX = "hullbreaker";

    /** Volume multiplier for muffled hullbreaker sounds. */
    private static final float VOLUME = 0.25F;
    /** Pitch multiplier for muffled hullbreaker sounds. */
    private static final float PITCH = 0.85F;

    private MineMuffledHullbreakers() {
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();

        // Any of the three conditions leaves the event untouched, and the location is read only
        // after the null and mines checks pass.
        if (sound == null || !MineQuiet.inMines() || !hullbreaker(sound.m_7904_())) {
            return;
        }

        // The tickable case is tested first because only MuffledTickable still implements
        // TickableSoundInstance; a plain Muffled around a tickable sound would hide its tick and
        // stop calls.
        event.setSound(sound instanceof TickableSoundInstance tickable ? new MuffledTickable(tickable) : new Muffled(sound));
    }

    private static boolean hullbreaker(ResourceLocation sound) {
        return NAMESPACE.equals(sound.m_135827_()) && sound.m_135815_().startsWith(PREFIX);
    }

    /**
     * Pure delegation to the held instance, so anything the original changes later still shows
     * through the wrapper.
     */
    private static class Muffled implements SoundInstance {
        private final SoundInstance sound;

        Muffled(SoundInstance sound) {
            this.sound = sound;
        }

        @Override
        public ResourceLocation m_7904_() {
            return sound.m_7904_();
        }

        @Nullable
        @Override
        public WeighedSoundEvents m_6775_(SoundManager manager) {
            return sound.m_6775_(manager);
        }

        @Override
        public Sound m_5891_() {
            return sound.m_5891_();
        }

        @Override
        public SoundSource m_8070_() {
            return sound.m_8070_();
        }

        @Override
        public boolean m_7775_() {
            return sound.m_7775_();
        }

        @Override
        public boolean m_7796_() {
            return sound.m_7796_();
        }

        @Override
        public int m_7766_() {
            return sound.m_7766_();
        }

        @Override
        public float m_7769_() {
            // Scaled on every call rather than once, so a value the original changes over time
            // stays scaled; a wrapped 0.8 comes out as 0.2.
            return sound.m_7769_() * VOLUME;
        }

        @Override
        public float m_7783_() {
            // A wrapped 1.0 comes out as 0.85.
            return sound.m_7783_() * PITCH;
        }

        @Override
        public double m_7772_() {
            return sound.m_7772_();
        }

        @Override
        public double m_7780_() {
            return sound.m_7780_();
        }

        @Override
        public double m_7778_() {
            return sound.m_7778_();
        }

        @Override
        public SoundInstance.Attenuation m_7438_() {
            return sound.m_7438_();
        }

        @Override
        public boolean m_7784_() {
            return sound.m_7784_();
        }

        @Override
        public boolean m_7767_() {
            return sound.m_7767_();
        }

        @Override
        public CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping) {
            // The parameter named sound shadows the field, so this.sound is needed to reach the
            // wrapped instance.
            return this.sound.getStream(buffers, sound, looping);
        }
    }

    /** Keeps tickable sounds tickable, so they still update and stop when told to. */
    private static final class MuffledTickable extends Muffled implements TickableSoundInstance {
        /**
         * Kept as a separately typed field so the two tickable calls reach the original without
         * casting the superclass field.
         */
        private final TickableSoundInstance sound;

        MuffledTickable(TickableSoundInstance sound) {
            super(sound);
            this.sound = sound;
        }

        @Override
        public boolean m_7801_() {
            return sound.m_7801_();
        }

        @Override
        public void m_7788_() {
            // Ticking runs the original's own update, whose values are then read back through the
            // scaled getters.
            sound.m_7788_();
        }
    }
}
