// Stand-in for Fossils and Archeology's ModSounds: the mod's sounds the code looks up by id.
package com.github.teamfossilsarcheology.fossil.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "fossil");

    public static final RegistryObject<SoundEvent> MUSIC_ANU = SOUNDS.register("music_anu",
            () -> SoundEvent.m_262824_(new ResourceLocation("fossil", "music_anu")));

    private ModSounds() {}
}
