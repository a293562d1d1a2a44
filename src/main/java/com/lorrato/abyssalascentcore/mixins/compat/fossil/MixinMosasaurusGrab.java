/*
 * Guards the grab attack of Fossil's swimming prehistoric base class. A creature that
 * MosasaurusHunter recognises never starts a grab on a player. On the server it may instead hit
 * the player directly, when the player is piloting and the creature is not fleeing.
 */
package com.lorrato.abyssalascentcore.mixins.compat.fossil;

import com.lorrato.abyssalascentcore.compat.creatures.MosasaurusHunter;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops a hunting mosasaurus from starting its grab attack on players. On the server,
 * a player who is piloting is hit directly instead, unless the mosasaurus is fleeing.
 */
@Pseudo
@Mixin(targets = "com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.PrehistoricSwimming", remap = false)
public abstract class MixinMosasaurusGrab {

    @Inject(method = "startGrabAttack", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$noGrabbingPlayers(Entity target, CallbackInfo ci) {
        // The mixin is never instantiated on its own; the double cast reaches the target instance
        // as a Mob.
        Mob self = (Mob) (Object) this;
        // Targets that are not players, and other swimming creatures, fall through to the original
        // grab.
        if (target instanceof Player player && MosasaurusHunter.is(self)) {
            ci.cancel();
            // The grab is cancelled on both sides. The replacement hit is only issued when the
            // level is not client-side, and only for a piloting player while the creature is not
            // fleeing.
            if (!self.m_9236_().f_46443_ && MosasaurusHunter.piloting(player) && !MosasaurusHunter.fleeing(self)) self.m_7327_(player);
        }
    }
}
