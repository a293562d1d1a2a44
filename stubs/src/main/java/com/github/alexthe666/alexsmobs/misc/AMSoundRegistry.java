// Stand-in for Alex's Mobs' AMSoundRegistry: the mod's sounds the code looks up by id.
package com.github.alexthe666.alexsmobs.misc;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AMSoundRegistry {
    public static final DeferredRegister<SoundEvent> DEF_REG = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "alexsmobs");

    public static final RegistryObject<SoundEvent> UNDERMINER_IDLE = DEF_REG.register("underminer_idle",
            () -> SoundEvent.m_262824_(new ResourceLocation("alexsmobs", "underminer_idle")));

    private AMSoundRegistry() {}
}
