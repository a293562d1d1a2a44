/*
 * Runs at the very end of StructureStart.placeInChunk and hands this start, the world-gen level
 * and the chunk's bounding box to two helpers. MineSeals.seal always runs first, then
 * MineCreatures.populate. Both work on the box of the one chunk being placed, not on the whole
 * structure.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.mine.MineCreatures;
import com.lorrato.abyssalascentcore.worldgen.mine.MineSeals;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After a structure start has been placed into a chunk, seals its mine entrances within that chunk and populates the chunk's mine creatures.
 */
@Mixin(StructureStart.class)
public abstract class MixinStructureStartMineSeals {

    /**
     * TAIL means the hook runs only after the original method has finished placing this start's
     * pieces into the chunk. The structure manager, generator, random source and chunk position
     * are received but not used.
     */
    @Inject(method = "placeInChunk", at = @At("TAIL"))
    private void aacore$sealMines(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunk,
                                  ChunkPos pos, CallbackInfo ci) {
        // The cast through Object is how a mixin refers to the target StructureStart instance.
        MineSeals.seal((StructureStart) (Object) this, level, chunk);
        MineCreatures.populate((StructureStart) (Object) this, level, chunk);
    }
}
