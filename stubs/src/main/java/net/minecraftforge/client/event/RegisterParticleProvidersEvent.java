// Stand-in for Forge's RegisterParticleProvidersEvent: binds particle types to their providers.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final ParticleEngine engine;
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets = new HashMap<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public RegisterParticleProvidersEvent(ParticleEngine engine) { this.engine = engine; }

    /**
     * Both register methods only fill maps here, where Forge passes each registration or provider
     * to the particle engine.
     */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        spriteSets.put(type, registration);
    }

    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets() { return spriteSets; }
}
