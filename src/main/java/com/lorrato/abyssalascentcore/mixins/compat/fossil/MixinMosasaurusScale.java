/*
 * Picks out mosasaurus instances of Fossil's shared Prehistoric base by their entity type's
 * registry id and changes only those. The value returned by the scale method is doubled, and at
 * the end of each abilities update both the swim speed field and the movement speed attribute's
 * base value are doubled.
 */
package com.lorrato.abyssalascentcore.mixins.compat.fossil;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes Fossil's mosasaurus twice as big and twice as fast.
 */
@Pseudo
@Mixin(targets = "com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.Prehistoric", remap = false)
public abstract class MixinMosasaurusScale {

    /**
     * Compared with the entity type's registry key, so every other prehistoric creature is left
     * unchanged.
     */
    @Unique
    private static final ResourceLocation MOSASAURUS =
            new ResourceLocation("fossil", "mosasaurus");

    @Unique
    private static final float SIZE = 2f;

    @Unique
    private static final double SPEED = 2.0;

    /**
     * Shadows the target's own field, so the writes below change that instance's swim speed.
     */
    @Shadow(remap = false)
    protected double swimSpeed;

    @Unique
    private boolean aacore$isMosasaurus() {
        // Calling equals on the constant means a null key for an unregistered type simply gives
        // false.
        return MOSASAURUS.equals(ForgeRegistries.ENTITY_TYPES.getKey(((Entity) (Object) this).m_6095_()));
    }

    /** Multiplies the scale returned for a mosasaurus. */
    @Inject(method = "m_6134_", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$bigger(CallbackInfoReturnable<Float> cir) {
        // Applied to whatever the original computed, e.g. a scale of 1.5 becomes 3.0.
        if (aacore$isMosasaurus()) cir.setReturnValue(cir.getReturnValueF() * SIZE);
    }

    /** After the abilities update, multiplies the swim speed and the movement speed base value. */
    @Inject(method = "updateAbilities", at = @At("TAIL"), remap = false)
    private void aacore$faster(CallbackInfo ci) {
        if (!aacore$isMosasaurus()) return;
        // Scales the value as it stands after the update, e.g. 0.3 becomes 0.6.
        swimSpeed *= SPEED;
        AttributeInstance movement = ((LivingEntity) (Object) this).m_21051_(Attributes.f_22279_);
        // The base value is read and rewritten directly rather than given a modifier, and an
        // absent attribute instance is skipped.
        if (movement != null) movement.m_22100_(movement.m_22115_() * SPEED);
    }
}
