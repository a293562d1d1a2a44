/*
 * Exposes Particle's level, age and friction for reading and hasPhysics for both reading and
 * writing. Any particle cast to this interface can be inspected or changed without subclassing it.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Particle.class)
public interface ParticleAccessor {
    @Accessor("level")
    ClientLevel aacore$level();

    @Accessor("hasPhysics")
    boolean aacore$hasPhysics();

    @Accessor("hasPhysics")
    void aacore$setHasPhysics(boolean value);

    @Accessor("age")
    int aacore$age();

    @Accessor("friction")
    float aacore$friction();
}
