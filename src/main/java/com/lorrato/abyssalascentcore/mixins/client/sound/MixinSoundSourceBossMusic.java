/*
 * Adds one more constant to SoundSource as the enum class initializes. It builds a new instance
 * through the enum's constructor and swaps in a $VALUES array one element longer.
 */
package com.lorrato.abyssalascentcore.mixins.client.sound;

import java.util.Arrays;

import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Appends a {@code BOSS_MUSIC} constant to Minecraft's {@link SoundSource} enum.
 */
@Mixin(SoundSource.class)
public abstract class MixinSoundSourceBossMusic {

    /**
     * Mixin replaces this body with a call to the enum constructor. The arguments are the
     * constant's name, its ordinal and the SoundSource name string.
     */
    @Invoker(value = "<init>", remap = false)
    private static SoundSource aacore$create(String enumName, int ordinal, String name) {
        throw new AssertionError();
    }

    @Shadow(remap = false)
    @Final
    @Mutable
    private static SoundSource[] $VALUES;

    /**
     * Runs at the tail of the static initializer, after the existing constants and $VALUES are
     * set, so old already holds every constant.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"), remap = false)
    private static void aacore$addBossMusic(CallbackInfo ci) {
        SoundSource[] old = $VALUES;
        SoundSource[] next = Arrays.copyOf(old, old.length + 1);
        // The ordinal is set to the old length, so with N existing constants the new one gets
        // ordinal N and sits at index N.
        next[old.length] = aacore$create("BOSS_MUSIC", old.length, "boss_music");
        $VALUES = next;
    }
}
