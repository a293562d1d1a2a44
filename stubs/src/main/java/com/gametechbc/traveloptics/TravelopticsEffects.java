// Stand-in for Travel Optics' sound and particle registries: the mod's sounds and particle types the code looks up by id.
package com.gametechbc.traveloptics;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class TravelopticsEffects {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "traveloptics");
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "traveloptics");

    public static final RegistryObject<SoundEvent> EXTINCTION_FINISH = SOUNDS.register("extinction_finish",
            () -> SoundEvent.m_262824_(new ResourceLocation("traveloptics", "extinction_finish")));
    public static final RegistryObject<SimpleParticleType> RED_CORAL_BUBBLE = PARTICLES.register("red_coral_bubble",
            () -> new SimpleParticleType(false));

    private TravelopticsEffects() {}
}
