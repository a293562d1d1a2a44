/*
 * Limits how much the Nameless Guardian heals itself while hurting a target. The one call inside
 * guardianHurtTarget that passes a float amount on the guardian is wrapped, and the amount is
 * replaced by GuardianLifesteal's capped value before the original call proceeds.
 */
package com.lorrato.abyssalascentcore.mixins.compat.eeeabsmobs;

import com.lorrato.abyssalascentcore.compat.eeeabsmobs.GuardianLifesteal;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Caps the Nameless Guardian's lifesteal heal in {@code guardianHurtTarget}
 * by passing the heal amount through {@link GuardianLifesteal#capped}.
 */
@Pseudo
@Mixin(targets = "com.eeeab.eeeabsmobs.sever.entity.mob.relicron.EntityNamelessGuardian", remap = false)
public abstract class MixinNamelessGuardianLifesteal {

    @WrapOperation(
            method = "guardianHurtTarget",
            remap = false,
            at = @At(value = "INVOKE",
                    remap = false,
                    target = "Lcom/eeeab/eeeabsmobs/sever/entity/mob/relicron/EntityNamelessGuardian;m_5634_(F)V"))
    private void aacore$capHeal(LivingEntity guardian, float amount, Operation<Void> original) {
        // The original operation still runs on the same guardian, so any other wrappers or
        // behaviour of that call remain; only the float argument changes, to whatever
        // GuardianLifesteal.capped returns.
        original.call(guardian, GuardianLifesteal.capped(amount));
    }
}
