/*
 * Lets the warped ender pearl cross the stack. Each tick, StackCrossing.carry is tried first, and
 * the pearl's own tick is cancelled only when carry reports it was carried. On impact,
 * StackCrossing.bringThrower runs before the target's hit handling, which still runs afterwards
 * because that hook never cancels.
 */
package com.lorrato.abyssalascentcore.mixins.compat.bygonenether;

import com.lorrato.abyssalascentcore.depth.stack.StackCrossing;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.izofar.bygonenether.entity.ThrownWarpedEnderpearl", remap = false)
public abstract class MixinWarpedPearlAcross {

    /** Carries the warped pearl across the stack; the normal tick is skipped when it is carried. */
    @Inject(method = "m_8119_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$carryAcross(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a Projectile at compile
        // time.
        if (StackCrossing.carry((Projectile) (Object) this)) ci.cancel();
    }

    /** The thrower crosses with it on impact. */
    @Inject(method = "m_6532_", at = @At("HEAD"), remap = false)
    private void aacore$bringThrower(HitResult result, CallbackInfo ci) {
        StackCrossing.bringThrower((Projectile) (Object) this);
    }
}
