/*
 * Runs doHandleCollision again on its own layer-1 result, feeding each output back in as the next
 * attempted move, until a pass stops changing it or three extra passes are spent. The last result
 * replaces the return value. A per-thread flag is raised around the nested calls so that each of
 * them returns its own result untouched instead of starting a loop of its own.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Re-runs the portal collision handler on its own output until the move stops changing (or the
 * pass budget runs out), so a layer-1 collision result settles instead of being resolved only once.
 */
@Pseudo
@Mixin(targets = "qouteall.imm_ptl.core.collision.PortalCollisionHandler", remap = false)
public abstract class MixinPortalCollisionSettle {

    /** Upper bound on the extra collision passes. */
    @Unique
    private static final int MOST_PASSES = 3;

    /** Reentry guard: the nested calls made by the settle loop must not settle themselves. */
    @Unique
    private static final ThreadLocal<Boolean> aacore$settling = ThreadLocal.withInitial(() -> false);

    /**
     * Bound to the target's private static doHandleCollision, so the loop can call it with the
     * same entity, layer, collision list and original bounding box.
     */
    @Shadow(remap = false)
    private static Vec3 doHandleCollision(Entity entity, Vec3 attemptedMove, int portalLayer,
                                          List<?> portalCollisions, AABB originalBoundingBox) {
        // Not reached once the shadow is bound to the target method.
        throw new AssertionError();
    }

    @Inject(method = "doHandleCollision", at = @At("RETURN"), cancellable = true, remap = false)
    private static void aacore$settle(Entity entity, Vec3 attemptedMove, int portalLayer,
                                      List<?> portalCollisions, AABB originalBoundingBox,
                                      CallbackInfoReturnable<Vec3> cir) {
        // Only layer 1, and never the passes this method runs itself.
        if (portalLayer != 1 || aacore$settling.get()) return;

        Vec3 result = cir.getReturnValue();
        // When the first pass left the move exactly as attempted, the method returns here, before
        // the flag is set and without any extra pass.
        if (result.equals(attemptedMove)) return; // nothing resolved -> nothing to settle

        // The flag must be up before the first nested call, because that call returns through this
        // same injector and only the flag makes it return unchanged.
        aacore$settling.set(true);
        try {
            // With MOST_PASSES at 3 there are at most three nested calls. If the second pass comes
            // back within 1e-12 (by m_82557_) of the first, the loop breaks and the first pass's
            // move is kept.
            for (int i = 0; i < MOST_PASSES; i++) {
                Vec3 again = doHandleCollision(entity, result, portalLayer, portalCollisions, originalBoundingBox);
                // Converged: another pass no longer changes the move.
                if (again.m_82557_(result) < 1e-12) break;
                // Only a move that differs is carried forward, so result always holds the newest
                // pass that still changed something.
                result = again;
            }
            cir.setReturnValue(result);
        } finally {
            // Cleared in finally so that a pass that throws does not leave this thread unable to
            // settle later calls.
            aacore$settling.set(false);
        }
    }
}
