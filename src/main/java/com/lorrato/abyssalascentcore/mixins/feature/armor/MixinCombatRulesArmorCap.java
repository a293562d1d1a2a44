/*
 * Replaces CombatRules.getDamageAfterAbsorb outright. The HEAD injection always sets a return
 * value, so the vanilla formula never runs and the result is ArmorMath.damageAfterAbsorb of the
 * same damage, armor and toughness.
 */
package com.lorrato.abyssalascentcore.mixins.feature.armor;

import com.lorrato.abyssalascentcore.pack.armor.ArmorMath;

import net.minecraft.world.damagesource.CombatRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CombatRules.class)
public abstract class MixinCombatRulesArmorCap {

    @Inject(method = "getDamageAfterAbsorb", at = @At("HEAD"), cancellable = true)
    private static void aacore$noArmorCap(float damage, float armorValue, float toughness,
                                          CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(ArmorMath.damageAfterAbsorb(damage, armorValue, toughness));
    }
}
