/*
 * Gives read access to BiomeManager's noiseBiomeSource and biomeZoomSeed fields through a cast of
 * a BiomeManager to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.world.level.biome.BiomeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BiomeManager.class)
public interface BiomeManagerAccessor {
    @Accessor("noiseBiomeSource")
    BiomeManager.NoiseBiomeSource aacore$noiseBiomeSource();

    @Accessor("biomeZoomSeed")
    long aacore$zoomSeed();
}
