/*
 * Gives direct access to ParticleEngine's collections: the particle queues keyed by render type,
 * the queue of particles waiting to be added, and the tracking emitters. The accessors return the
 * engine's own collections, so any change to them changes the engine's state.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import java.util.Map;
import java.util.Queue;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TrackingEmitter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ParticleEngine.class)
public interface ParticleEngineAccessor {
    @Accessor("particles")
    Map<ParticleRenderType, Queue<Particle>> aacore$particles();

    @Accessor("particlesToAdd")
    Queue<Particle> aacore$particlesToAdd();

    @Accessor("trackingEmitters")
    Queue<TrackingEmitter> aacore$trackingEmitters();
}
