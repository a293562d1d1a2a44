/*
 * Plays music through DimensionMusic. startPlaying makes each new track with DimensionMusic.create
 * instead of vanilla's plain music instance, so every track is a FadingMusicInstance. At the head
 * of every tick, DimensionMusic.next is asked about the current track; once the player has left
 * the track's dimension it fades that track out and returns the music to start, which then starts
 * at once and fades in.
 */
package com.lorrato.abyssalascentcore.mixins.client;

import com.lorrato.abyssalascentcore.client.sounds.dimension.DimensionMusic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MusicManager.class)
public abstract class MixinMusicManagerDimensionMusic {

    @Shadow @Final private Minecraft f_120178_;
    @Shadow private SoundInstance f_120179_;

    @Shadow public abstract void m_120184_(Music music);

    @Redirect(method = "startPlaying", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/resources/sounds/SimpleSoundInstance;forMusic(Lnet/minecraft/sounds/SoundEvent;)Lnet/minecraft/client/resources/sounds/SimpleSoundInstance;"))
    private SimpleSoundInstance aacore$fadingTrack(SoundEvent track) {
        return DimensionMusic.create(track);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void aacore$dimensionChanged(CallbackInfo ci) {
        Music next = DimensionMusic.next(f_120178_, f_120179_);
        if (next != null) {
            m_120184_(next);
        }
    }
}
