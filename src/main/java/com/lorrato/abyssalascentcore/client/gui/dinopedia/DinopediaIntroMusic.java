/*
 * Plays an intro track once, the first time the Dinopedia is opened on this client. start() checks
 * and sets the client flag first, tells the server through AbyssalNetwork, then queues a
 * FadingMusicInstance that holds the track and fades it out. Any later call returns at once.
 */
package com.lorrato.abyssalascentcore.client.gui.dinopedia;

import com.lorrato.abyssalascentcore.client.sounds.dimension.FadingMusicInstance;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Fossil's first dinosaur music plays the first time the Dinopedia is
 * opened, then fades out on its own.
 */
final class DinopediaIntroMusic {

    private static final ResourceLocation TRACK =
            new ResourceLocation("fossil", "music_first_dinosaur");
    /**
     * At 20 ticks per second this holds for 3 seconds, then fades over 4.
     */
    private static final int HOLD_TICKS = 60;
    private static final int FADE_TICKS = 80;

    void start() {
        if (Dinopedia.clientOpened()) {
            return;
        }
        Dinopedia.setClientOpened(true);
        AbyssalNetwork.sendDinopediaOpened();
        // If the track id is not registered, a sound event is made for the id directly, so the
        // sound manager still tries to play it.
        SoundEvent event = BuiltInRegistries.f_256894_.m_6612_(TRACK)
                .orElseGet(() -> SoundEvent.m_262824_(TRACK));
        // The track plays on the master channel.
        FadingMusicInstance playing = new FadingMusicInstance(event, 0, SoundSource.MASTER);
        // Hold for a while, then fade out.
        playing.fadeOutAfter(HOLD_TICKS, FADE_TICKS);
        Minecraft.m_91087_().m_91106_().m_120367_(playing);
    }
}
