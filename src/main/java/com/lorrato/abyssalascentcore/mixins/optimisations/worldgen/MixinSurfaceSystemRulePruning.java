/*
 * Brackets each buildSurface call with SurfaceRulePruning.begin and end, passing begin that call's
 * biome manager and chunk, and runs the unchanged surface build in between.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.worldgen;

import com.lorrato.abyssalascentcore.compat.performance.SurfaceRulePruning;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.SurfaceSystem;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Scopes {@link SurfaceRulePruning} to each {@link SurfaceSystem#buildSurface} call.
 */
@Mixin(SurfaceSystem.class)
public abstract class MixinSurfaceSystemRulePruning {

    @WrapMethod(method = "buildSurface")
    private void aacore$pruneRules(
            RandomState randomState,
            BiomeManager biomeManager,
            Registry<Biome> biomeRegistry,
            boolean useLegacyRandom,
            WorldGenerationContext context,
            ChunkAccess chunk,
            NoiseChunk noiseChunk,
            SurfaceRules.RuleSource rules,
            Operation<Void> original) {
        // WrapMethod wraps the whole target, including code that other injectors add to it. This
        // therefore receives the caller's BiomeManager, not the one that the HEAD ModifyVariable
        // in MixinSurfaceSystemBiomeCache substitutes inside the body.
        SurfaceRulePruning.begin(biomeManager, chunk);
        try {
            original.call(randomState, biomeManager, biomeRegistry, useLegacyRandom, context, chunk, noiseChunk, rules);
        } finally {
            // Calling end in finally matches every begin with exactly one end, even when the
            // original method throws.
            SurfaceRulePruning.end();
        }
    }
}
