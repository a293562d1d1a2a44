/*
 * When an AC cave structure checks in biomeContinuesInDirectionFor whether its biome carries on in
 * a direction, a biome that AlexsCavesLook treats as a look-alike also counts.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.biomes.AlexsCavesLook;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.level.structure.AbstractCaveGenerationStructure", remap = false)
public abstract class MixinAbstractCaveGenerationStructureBiome {
    @WrapOperation(
        method = "biomeContinuesInDirectionFor",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/core/Holder;m_203565_(Lnet/minecraft/resources/ResourceKey;)Z", remap = false),
        remap = false
    )
    private boolean aacore$countsAs(Holder<?> biome, ResourceKey<?> key, Operation<Boolean> original) {
        // The exact key test runs first. looksLike is only consulted on false, so a matching biome
        // stays a match.
        return original.call(biome, key) || AlexsCavesLook.looksLike(biome, key);
    }
}
