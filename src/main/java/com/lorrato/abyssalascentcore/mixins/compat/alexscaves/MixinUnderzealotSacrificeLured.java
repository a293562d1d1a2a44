/*
 * Changes two checks in the sacrifice goal, and only while VesperLure.lured reports the goal's
 * entity as lured. At the head of m_8036_ the execution cooldown is set to zero before the
 * original body reads it. At the head of isValidSacrificePos the surface test is tried first. When
 * the entity is not lured, both methods run exactly as before.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.lorrato.abyssalascentcore.compat.alexscaves.VesperLure;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While lured, the sacrifice skips its cooldown and any non-air block with
 * air above it counts as a valid sacrifice position.
 */
@Pseudo
@Mixin(
        targets = "com.github.alexmodguy.alexscaves.server.entity.ai"
                + ".UnderzealotSacrificeGoal",
        remap = false)
public abstract class MixinUnderzealotSacrificeLured {

    /**
     * Bound to the goal's private fields, so the writes below change the goal's own state.
     */
    @Shadow(remap = false)
    private UnderzealotEntity entity;
    @Shadow(remap = false)
    private int executionCooldown;

    @Inject(method = "m_8036_", at = @At("HEAD"), remap = false)
    private void aacore$noWait(CallbackInfoReturnable<Boolean> cir) {
        // Tested on every call, so the reset happens only while the lure holds.
        if (VesperLure.lured(this.entity)) {
            this.executionCooldown = 0;
        }
    }

    @Inject(method = "isValidSacrificePos", at = @At("HEAD"),
            cancellable = true, remap = false)
    private void aacore$anyGround(BlockPos pos,
                                  CallbackInfoReturnable<Boolean> cir) {
        // Both tests query the entity's current level, once at pos and once at the neighbour given
        // by m_7494_.
        if (VesperLure.lured(this.entity)
                && !this.entity.m_9236_().m_46859_(pos)
                && this.entity.m_9236_().m_46859_(pos.m_7494_())) {
            // Ends the method with true and skips its own checks; when any test fails, nothing is
            // set and the original method decides.
            cir.setReturnValue(true);
        }
    }
}
