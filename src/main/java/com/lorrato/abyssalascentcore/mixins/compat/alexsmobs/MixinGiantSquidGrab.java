/*
 * Runs at the head of EntityGiantSquid.setGrabbing. When the squid is told to start grabbing, it
 * asks SquidLatch.mayGrab with the squid as a Mob. A refusal cancels the call, so the squid's grab
 * state stays as it was.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexsmobs;

import com.lorrato.abyssalascentcore.compat.submarine.SquidLatch;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A giant squid only starts grabbing when {@link SquidLatch} allows it.
 */
@Pseudo
@Mixin(
        targets = "com.github.alexthe666.alexsmobs.entity.EntityGiantSquid",
        remap = false)
public abstract class MixinGiantSquidGrab {

    @Inject(method = "setGrabbing", at = @At("HEAD"), cancellable = true,
            remap = false)
    private void aacore$latchOrNot(boolean grabbing, CallbackInfo ci) {
        // Requests to stop grabbing are never blocked here. The double cast treats this mixin as
        // the Mob it is merged into.
        if (grabbing && !SquidLatch.mayGrab((Mob) (Object) this)) {
            ci.cancel();
        }
    }
}
