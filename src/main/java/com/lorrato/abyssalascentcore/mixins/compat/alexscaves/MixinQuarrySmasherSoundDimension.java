/*
 * Runs after every tick of the Smasher's looping sound. It zeroes f_119573_ whenever the sound's
 * entity sits in a level other than the one held by Minecraft.m_91087_(). Because it injects at
 * TAIL, it overrides whatever the tick set earlier.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Silences the Smasher's looping sound while its entity is not in the level
 * the client is currently in.
 */
@Pseudo
@Mixin(
        targets = "com.github.alexmodguy.alexscaves.client.sound.QuarrySmasherSound",
        remap = false)
public abstract class MixinQuarrySmasherSoundDimension extends AbstractTickableSoundInstance {

    /**
     * Exists only so the mixin can extend AbstractTickableSoundInstance and reach its fields; it
     * adds no behaviour.
     */
    protected MixinQuarrySmasherSoundDimension(SoundEvent sound, SoundSource source,
                                               RandomSource random) {
        super(sound, source, random);
    }

    @Shadow(remap = false)
    private QuarrySmasherEntity quarrySmasherEntity;

    @Inject(method = "m_7788_", at = @At("TAIL"), remap = false)
    private void aacore$onlyInItsDimension(CallbackInfo ci) {
        // With no entity there is no level to compare, so the sound is left as the tick set it.
        if (quarrySmasherEntity == null) return;
        // Levels are compared by reference, so the sound keeps playing only when both sides hold
        // the same level object.
        if (quarrySmasherEntity.m_9236_() != Minecraft.m_91087_().f_91073_) {
            this.f_119573_ = 0.0f;
        }
    }
}
