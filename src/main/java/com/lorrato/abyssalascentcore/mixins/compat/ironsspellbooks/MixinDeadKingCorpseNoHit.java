/*
 * Injects at the head of the Dead King corpse's m_6469_. A source without DamageTypeTags.f_268738_
 * gets false, and the original body never runs. Tagged sources reach the body unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ironsspellbooks;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The Dead King's corpse ignores every hit whose damage type is not in the checked vanilla
 * damage type tag.
 */
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingCorpseEntity", remap = false)
public abstract class MixinDeadKingCorpseNoHit {

    @Inject(method = "m_6469_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$noWake(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Refuse the hit unless the source carries the tag.
        if (!source.m_269533_(DamageTypeTags.f_268738_)) {
            // The amount is never looked at, so even a very large untagged hit is refused.
            cir.setReturnValue(false);
        }
    }
}
