/*
 * Gives mixin code a setter for the source field of AbstractSoundInstance, reached by casting a
 * sound instance to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.client.sound;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setter for a sound instance's final {@code source} field, so its channel can be swapped in place.
 */
@Mixin(AbstractSoundInstance.class)
public interface AbstractSoundInstanceSourceAccessor {

    @Mutable
    @Accessor("source")
    void aacore$setSource(SoundSource source);
}
