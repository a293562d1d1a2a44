/*
 * Routes each AttributeInstance.m_22125_ call inside the Dead King's m_6518_ through
 * DeadKingHealth.skip, which gets the same instance and modifier. The modifier is added only when
 * skip returns false. Calls elsewhere in the entity are untouched.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ironsspellbooks;

import com.lorrato.abyssalascentcore.compat.spells.DeadKingHealth;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets {@link DeadKingHealth} drop attribute modifiers that the Dead King adds to himself while
 * finalizing his spawn; all other modifiers are applied as usual.
 */
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss", remap = false)
public abstract class MixinDeadKingOwnHealthScale {

    @WrapOperation(method = "m_6518_", remap = false, at = @At(value = "INVOKE", remap = false, target =
            "Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;m_22125_(Lnet/minecraft/world/entity/ai/attributes/AttributeModifier;)V"))
    private void aacore$ownHealthScale(AttributeInstance max, AttributeModifier modifier, Operation<Void> original) {
        // Every matching call in m_6518_ is wrapped, so skip decides per modifier. Dropping one
        // leaves the others, and the instance, as they were.
        if (!DeadKingHealth.skip(max, modifier)) {
            original.call(max, modifier);
        }
    }
}
