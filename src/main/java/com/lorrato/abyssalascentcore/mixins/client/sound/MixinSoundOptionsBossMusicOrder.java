/*
 * Rewrites the array that getAllSoundOptionsExceptMaster returns, moving the boss channel's slider
 * to sit directly after the Music slider. The vanilla array is kept when BossMusicSounds has no
 * channel or the slider is not in the list. When Music is absent, the boss slider goes to the end
 * instead.
 */
package com.lorrato.abyssalascentcore.mixins.client.sound;

import com.lorrato.abyssalascentcore.client.sounds.BossMusicSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.SoundOptionsScreen;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Puts the boss music channel's slider right after Music in the sound settings screen.
 */
@Mixin(SoundOptionsScreen.class)
public abstract class MixinSoundOptionsBossMusicOrder {

    @Inject(method = "getAllSoundOptionsExceptMaster", at = @At("RETURN"), cancellable = true)
    private void aacore$bossBesideMusic(CallbackInfoReturnable<OptionInstance<?>[]> cir) {
        SoundSource boss = BossMusicSounds.category();
        // A null category means there is no boss channel to place, so the screen keeps its
        // original order.
        if (boss == null) {
            return;
        }
        Options options = Minecraft.m_91087_().f_91066_;
        OptionInstance<?> bossSlider = options.m_246669_(boss);
        OptionInstance<?> musicSlider = options.m_246669_(SoundSource.MUSIC);

        // List.of gives a fixed-size list, so it is copied into an ArrayList before reordering.
        List<OptionInstance<?>> ordered = new ArrayList<>(List.of(cir.getReturnValue()));
        // The array is only replaced when the boss slider was actually found and removed. Example:
        // [A, Music, B, Boss] becomes [A, Music, B], Music is at index 1, and Boss is inserted at
        // 2, giving [A, Music, Boss, B].
        if (ordered.remove(bossSlider)) {
            int at = ordered.indexOf(musicSlider);
            // When Music is missing, indexOf gives -1 and the slider is appended at the end.
            ordered.add(at < 0 ? ordered.size() : at + 1, bossSlider);
            cir.setReturnValue(ordered.toArray(new OptionInstance[0]));
        }
    }
}
