/*
 * Before buildSurface runs, swaps its BiomeManager argument for one from
 * SurfaceBiomes.remembering. The replacement is built from the noise-biome source and zoom seed
 * read through BiomeManagerAccessor, and the rest of the method body uses it.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.worldgen;

import com.lorrato.abyssalascentcore.compat.performance.SurfaceBiomes;
import com.lorrato.abyssalascentcore.mixins.invokers.BiomeManagerAccessor;

import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.levelgen.SurfaceSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Replaces the plain {@link BiomeManager} passed to {@link SurfaceSystem#buildSurface} with a
 * remembering one built from the same noise-biome source and zoom seed; subclasses are left alone.
 */
@Mixin(SurfaceSystem.class)
public abstract class MixinSurfaceSystemBiomeCache {

	@ModifyVariable(method = "buildSurface", at = @At("HEAD"), argsOnly = true)
	private BiomeManager aacore$rememberBiomes(BiomeManager biomeManager) {
		// This is an exact class comparison, not instanceof. A subclass is returned unchanged,
		// because rebuilding it from only the two accessor values would give a plain object
		// without the subclass's overrides.
		if (biomeManager.getClass() != BiomeManager.class) {
			return biomeManager;
		}
		BiomeManagerAccessor accessor = (BiomeManagerAccessor) biomeManager;
		return SurfaceBiomes.remembering(accessor.aacore$noiseBiomeSource(), accessor.aacore$zoomSeed());
	}
}
