/*
 * Lets ZoneMusic pause the music manager. At the head of every tick the manager first reports
 * through setTrackPlaying whether f_120179_ holds a track. Then, if ZoneMusic.silent is true, it
 * winds that track down and cancels the rest of tick, so vanilla neither starts nor changes music
 * during silence.
 */
package com.lorrato.abyssalascentcore.mixins.client;

import com.lorrato.abyssalascentcore.client.sounds.dimension.FadingMusicInstance;
import com.lorrato.abyssalascentcore.client.sounds.dimension.ZoneMusic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While {@link ZoneMusic} asks for silence the music manager does not tick: a fading track is
 * faded out and stopped once it has finished, any other track is stopped at once.
 */
@Mixin(MusicManager.class)
public abstract class MixinMusicManagerMines {

    @Shadow @Final private Minecraft f_120178_;
    @Shadow private SoundInstance f_120179_;

    @Shadow public abstract void m_120186_();

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void aacore$quietInMines(CallbackInfo ci) {
        // This is reported before the silence check and also on ticks that end up cancelled, so
        // ZoneMusic always sees this tick's state.
        ZoneMusic.setTrackPlaying(f_120179_ != null);
        if (ZoneMusic.silent(f_120178_)) {
            if (f_120179_ instanceof FadingMusicInstance track) {
                // While silence lasts, fadeOut(60) is requested again on each tick until
                // track.m_7801_() returns true, and only then is m_120186_() called.
                if (track.m_7801_()) {
                    m_120186_();
                } else {
                    track.fadeOut(60);
                }
            } else if (f_120179_ != null) {
                // A track that cannot fade is stopped right away.
                m_120186_();
            }
            // The cancel happens even when no track exists, which keeps vanilla from starting a
            // new one while silent.
            ci.cancel();
        }
    }
}
