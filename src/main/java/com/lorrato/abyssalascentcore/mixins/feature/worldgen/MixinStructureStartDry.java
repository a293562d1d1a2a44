/*
 * Wraps placement of a structure start in a chunk with DryStructures.begin and end. This lets the
 * liquid decision in StructurePlaceSettings see which start and level are being placed.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.structures.DryStructures;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(StructureStart.class)
public abstract class MixinStructureStartDry {

    // Marks the start being placed so DryStructures can decide on liquids.
    @WrapMethod(method = "placeInChunk")
    private void aacore$dry(WorldGenLevel level, StructureManager structureManager,
                             ChunkGenerator chunkGenerator, RandomSource random,
                             BoundingBox box, ChunkPos chunkPos,
                             Operation<Void> original) {
        // Begin must run before the original call, because piece placement inside it queries
        // whether liquids are kept.
        DryStructures.begin((StructureStart) (Object) this, level);
        try {
            original.call(level, structureManager, chunkGenerator, random, box, chunkPos);
        } finally {
            // The finally block ends the marking even if placement throws, so a failed start does
            // not stay marked for later placements.
            DryStructures.end();
        }
    }
}
