/*
 * Cancels carver application at its head whenever AbyssalSea.isGenerator accepts this generator,
 * so carving never changes chunks from such a generator. Other generators carve as usual.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Carvers are skipped in the abyssal sea dimension.
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class MixinNoiseGeneratorAbyssalSeaCarvers {

    @Inject(method = "applyCarvers", at = @At("HEAD"), cancellable = true)
    private void aacore$noCarvers(WorldGenRegion level, long seed, RandomState random,
                                   BiomeManager biomeManager, StructureManager structureManager,
                                   ChunkAccess chunk, GenerationStep.Carving step, CallbackInfo ci) {
        // The check runs on every call, whatever the carving step or chunk. The cast through
        // Object is needed because the mixin class is not a ChunkGenerator subtype at compile
        // time.
        if (AbyssalSea.isGenerator((ChunkGenerator) (Object) this)) {
            ci.cancel();
        }
    }
}
