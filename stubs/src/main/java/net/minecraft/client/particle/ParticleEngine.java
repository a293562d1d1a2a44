// Stand-in for Minecraft's ParticleEngine: keeps live particles by render type and ticks them.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

public class ParticleEngine {
    private final Map<ParticleRenderType, Queue<Particle>> particles = new HashMap<>();
    private final Queue<TrackingEmitter> trackingEmitters = new ArrayDeque<>();
    private final Queue<Particle> particlesToAdd = new ArrayDeque<>();

    public void m_107344_(Particle particle) { particlesToAdd.add(particle); }

    /**
     * Tracking emitters are never ticked and no per-type cap applies; Minecraft ticks emitters and
     * drops the oldest past 16384.
     */
    public void m_107388_() {
        for (Queue<Particle> queue : particles.values()) {
            for (Iterator<Particle> it = queue.iterator(); it.hasNext(); ) {
                Particle particle = it.next();
                particle.tick();
                if (!particle.isAlive()) it.remove();
            }
        }
        Particle added;
        while ((added = particlesToAdd.poll()) != null) {
            particles.computeIfAbsent(added.getRenderType(), t -> new ArrayDeque<>()).add(added);
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends net.minecraft.core.particles.ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
