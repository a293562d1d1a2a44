/*
 * Reads the biome-name test a SurfaceRules.BiomeConditionSource checks each biome key with, through
 * a cast to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.world.level.levelgen.SurfaceRules$BiomeConditionSource")
public interface BiomeConditionSourceAccessor {
    @Accessor("biomeNameTest")
    Predicate<ResourceKey<Biome>> aacore$biomeNameTest();
}
