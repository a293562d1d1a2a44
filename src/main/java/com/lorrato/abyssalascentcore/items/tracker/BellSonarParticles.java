/*
 * Declares a deferred particle registry under the abyssal_ascent namespace holding one sonar
 * particle type, which only resolves after register has attached the registry to the mod event
 * bus.
 */
package com.lorrato.abyssalascentcore.items.tracker;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Ancient Bell's sonar particle.
 */
public final class BellSonarParticles {

    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.f_256890_, "abyssal_ascent");

    /** Registered with the override-limiter flag set. */
    public static final RegistryObject<SimpleParticleType> BELL_SONAR =
            PARTICLES.register("bell_sonar", () -> new SimpleParticleType(true));

    private BellSonarParticles() {}

    /**
     * Has to be called with the mod bus before registry events fire, or BELL_SONAR never resolves.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
