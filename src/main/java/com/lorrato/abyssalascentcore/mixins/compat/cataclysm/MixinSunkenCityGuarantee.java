/*
 * Wraps the biome tag test in the Sunken City structure's placement method. A chunk that
 * SunkenCityGuarantee marks as guaranteed passes no matter what biome it is in.
 */
package com.lorrato.abyssalascentcore.mixins.compat.cataclysm;

import com.lorrato.abyssalascentcore.compat.structures.SunkenCityGuarantee;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "com.github.L_Ender.cataclysm.structures.Sunken_City_Structure", remap = false)
public abstract class MixinSunkenCityGuarantee {

    /** A guaranteed city passes the biome tag check whatever its surroundings. */
    @WrapOperation(
            method = "m_214086_",
            remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/core/Holder;m_203656_(Lnet/minecraft/tags/TagKey;)Z",
                    remap = false))
    private boolean aacore$anySurroundings(Holder<?> biome, TagKey<?> tag, Operation<Boolean> original,
                                           @Local(argsOnly = true) Structure.GenerationContext context) {
        // The guarantee is asked first, using the context's generator and chunk position. Because
        // of the short-circuit, the original tag check runs only when the chunk is not guaranteed,
        // so non-guaranteed spots behave exactly as before.
        return SunkenCityGuarantee.isGuaranteed(context.f_226622_(), context.f_226628_())
                || original.call(biome, tag);
    }
}
