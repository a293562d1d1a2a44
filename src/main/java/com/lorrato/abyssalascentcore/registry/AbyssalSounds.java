/*
 * Declares the mod's sound events in a deferred register under the abyssal_ascent namespace, which
 * register(modBus) attaches to the mod bus.
 */
package com.lorrato.abyssalascentcore.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AbyssalSounds {

    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "abyssal_ascent");

    /** Heard from up to 32 blocks away. */
    public static final RegistryObject<SoundEvent> MINE_WHISPER = SOUNDS.register("mine_whisper",
            () -> SoundEvent.m_262856_(
                    new ResourceLocation("abyssal_ascent", "mine_whisper"),
                    32.0F));

    /**
     * Unlike MINE_WHISPER, this entry uses the one-argument factory, so only the whisper is given
     * a fixed distance. Each event's location equals its registry name, so sound definitions find
     * both under the same abyssal_ascent ids.
     */
    public static final RegistryObject<SoundEvent> VESPER_WHISTLE = SOUNDS.register("vesper_whistle",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("abyssal_ascent", "vesper_whistle")));

    private AbyssalSounds() {
    }

    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
