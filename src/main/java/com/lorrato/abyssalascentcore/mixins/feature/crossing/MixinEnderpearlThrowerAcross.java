/*
 * Notifies StackCrossing of each ender pearl impact, passing only the pearl. The hit result is not
 * passed on, so bringThrower works from the pearl alone. The injection is not cancellable, so
 * vanilla's hit handling always still runs.
 */
package com.lorrato.abyssalascentcore.mixins.feature.crossing;

import com.lorrato.abyssalascentcore.depth.stack.StackCrossing;

import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link StackCrossing#bringThrower} handle the thrower of an ender pearl
 * when the pearl hits something.
 */
@Mixin(ThrownEnderpearl.class)
public abstract class MixinEnderpearlThrowerAcross {

    // Runs at the head of onHit, before vanilla's own hit handling.
    @Inject(method = "onHit", at = @At("HEAD"))
    private void aacore$bringThrower(HitResult result, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is only a ThrownEnderpearl once it
        // is applied.
        StackCrossing.bringThrower((ThrownEnderpearl) (Object) this);
    }
}
