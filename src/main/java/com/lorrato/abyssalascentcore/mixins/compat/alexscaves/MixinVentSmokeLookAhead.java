/*
 * Wraps the particle's own move call inside m_5989_. While SmokeLookAhead.clear reports the path
 * ahead as clear, the move runs with the physics flag turned off through ParticleAccessor. A clear
 * answer is cached as an age deadline on this particle, so the check reruns only once the age
 * reaches it. A blocked answer resets the deadline, and the move runs with collisions. require = 0
 * lets loading go on if the target call is absent.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.rendering.SmokeLookAhead;
import com.lorrato.abyssalascentcore.mixins.invokers.ParticleAccessor;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Vent smoke asks {@link SmokeLookAhead} whether its path is clear; while
 * it is, the move skips collision checks, and the answer is kept for
 * ten ticks of the particle's age.
 */
@Pseudo
@Mixin(
        targets = "com.github.alexmodguy.alexscaves.client.particle"
                + ".VentSmokeParticle",
        remap = false)
public abstract class MixinVentSmokeLookAhead {

    /**
     * Age below which the path counts as clear; MIN_VALUE means no clear answer is held, so any
     * age triggers a fresh check.
     */
    @Unique
    private int aacore$clearUntil = Integer.MIN_VALUE;

    @WrapOperation(
            method = "m_5989_",
            remap = false,
            require = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lcom/github/alexmodguy/alexscaves/client/"
                            + "particle/VentSmokeParticle;"
                            + "m_6257_(DDD)V"))
    private void aacore$lookAhead(@Coerce Particle smoke,
                                  double dx, double dy, double dz,
                                  Operation<Void> original) {
        // The particle is cast to the accessor interface to reach its protected age, level,
        // friction and physics flag.
        ParticleAccessor parts = (ParticleAccessor) smoke;
        int age = parts.aacore$age();
        if (!parts.aacore$hasPhysics()) {
            // No collision physics to skip.
            original.call(smoke, dx, dy, dz);
            return;
        }
        // Example: a clear check at age 20 sets the deadline to 30, so ages 20 to 29 skip the
        // check and move without collisions, and age 30 checks again.
        if (age >= this.aacore$clearUntil) {
            this.aacore$clearUntil = SmokeLookAhead.clear(
                    parts.aacore$level(), smoke.m_107277_(),
                    dx, dy, dz, parts.aacore$friction())
                    ? age + 10
                    : Integer.MIN_VALUE;
        }
        // Reads the deadline just updated; after a blocked check the age is at or above MIN_VALUE,
        // so the normal move is chosen.
        if (age >= this.aacore$clearUntil) {
            original.call(smoke, dx, dy, dz);
        } else {
            // Path is clear: move without collision checks.
            parts.aacore$setHasPhysics(false);
            try {
                original.call(smoke, dx, dy, dz);
            } finally {
                // Restores the flag even if the move throws. Setting it to true is correct because
                // this branch is reached only when physics was already on.
                parts.aacore$setHasPhysics(true);
            }
        }
    }
}
