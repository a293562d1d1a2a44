/*
 * At the end of noise chunk creation, this works out the structure mask zones for the chunk from
 * the structure manager, chunk position, generator, random state and chunk. It stores them on the
 * returned noise chunk through StructureMask.Holder. The zones are fixed once per noise chunk and
 * read from it later.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.structures.StructureMask;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Attaches the chunk's structure mask zones to each new noise chunk.
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class MixinNoiseBasedChunkGeneratorStructureMask {

    /**
     * The injection point is the return, so the new noise chunk exists. The cast depends on
     * NoiseChunk implementing Holder through the NoiseChunk mixin.
     */
    @Inject(method = "createNoiseChunk", at = @At("RETURN"))
    private void aacore$noteMask(ChunkAccess chunk, StructureManager structures, Blender blender,
                                 RandomState random, CallbackInfoReturnable<NoiseChunk> cir) {
        ((StructureMask.Holder) cir.getReturnValue()).aacore$setMaskZones(
            StructureMask.zonesFor(structures, chunk.m_7697_(),
                (ChunkGenerator) (Object) this, random, chunk));
    }
}
