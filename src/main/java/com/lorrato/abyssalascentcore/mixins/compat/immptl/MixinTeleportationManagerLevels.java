/*
 * While LevelParallel.own() returns a non-null value, starting a regular entity's portal teleport
 * is postponed. The same call is wrapped in a lambda, queued on LevelDeferral, and the original is
 * cancelled.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

/**
 * When {@code startTeleportingRegularEntity} is called while a level is being ticked in parallel,
 * the call is cancelled and replayed later through {@link LevelDeferral}.
 */
@Mixin(value = ServerTeleportationManager.class, remap = false)
public abstract class MixinTeleportationManagerLevels {

    @Inject(
        method = "startTeleportingRegularEntity",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void aacore$deferStart(Portal portal,
                                   Entity entity, CallbackInfo ci) {
        if (LevelParallel.own() != null) {
            // The double cast is needed because the mixin class is not itself a
            // ServerTeleportationManager subtype.
            ServerTeleportationManager self = (ServerTeleportationManager) (Object) this;
            // The replay calls the public method again and passes through this injector once more.
            // It proceeds only if own() is null at that point; otherwise it is queued again.
            LevelDeferral.later(() -> self.startTeleportingRegularEntity(portal, entity));
            // Cancelling after queuing ensures the teleport starts once, from the deferred call.
            ci.cancel();
        }
        // Outside a parallel level tick the call runs as usual.
    }
}
