/*
 * Hooks the return of m_7769_ on AbstractSoundInstance, so every sound passes through
 * BossMusicSounds.volumeFactor and not only the boss channel's sounds.
 */
package com.lorrato.abyssalascentcore.mixins.client.sound;

import com.lorrato.abyssalascentcore.client.sounds.BossMusicSounds;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Scales every sound's volume by the factor {@code BossMusicSounds} gives for its channel.
 */
@Mixin(AbstractSoundInstance.class)
public abstract class MixinAbstractSoundInstanceBossVolume {

    @ModifyReturnValue(method = "m_7769_", at = @At("RETURN"))
    private float aacore$bossVolume(float volume) {
        // The cast through Object lets this mixin class call the target's own m_7904_. For
        // example, a volume of 0.8 with a factor of 0.5 returns 0.4.
        return volume * BossMusicSounds.volumeFactor(((AbstractSoundInstance) (Object) this).m_7904_());
    }
}
