/*
 * Wraps two ChunkGenerator queries made inside Formations' static placement lambdas: the int
 * height at an x/z column for a heightmap type, and the NoiseColumn at an x/z column. Each call is
 * handed to StructureColumns together with a supplier that replays the original call with the same
 * arguments. StructureColumns decides whether to answer itself or run that supplier, and the
 * placement code keeps receiving the same return types. Both handlers are static because the
 * targeted lambdas are static. Both set require = 0, so a lambda that is missing or no longer
 * makes the call is skipped instead of failing the mixin load.
 */
package com.lorrato.abyssalascentcore.mixins.compat.formations;

import com.lorrato.abyssalascentcore.compat.performance.StructureColumns;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the terrain height and noise column lookups made by Formations' structure
 * placement checks through StructureColumns, which falls back to the original call
 * when needed, so repeated reads of the same position can be shared.
 */
@Pseudo
@Mixin(targets = "com.supermartijn642.formations.structure.StructurePlacement", remap = false)
public abstract class MixinFormationsPlacementColumns {

    /**
     * Targets the height lookup taking x, z, heightmap type, level accessor and random state in
     * the six listed placement lambdas.
     */
    @WrapOperation(
            method = {
                    "lambda$static$1",
                    "lambda$static$8",
                    "lambda$static$10",
                    "lambda$static$16",
                    "lambda$static$22",
                    "lambda$static$27"
            },
            remap = false,
            require = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/world/level/chunk/ChunkGenerator;" +
                            "m_223235_(IILnet/minecraft/world/level/levelgen/Heightmap$Types;" +
                            "Lnet/minecraft/world/level/LevelHeightAccessor;" +
                            "Lnet/minecraft/world/level/levelgen/RandomState;)I"))
    private static int aacore$heightFromColumn(ChunkGenerator generator, int x, int z,
                                               Heightmap.Types heightmap, LevelHeightAccessor level,
                                               RandomState random, Operation<Integer> original) {
        // The supplier captures the exact original arguments, so a fallback gives what Formations
        // itself would have computed. The heightmap type is forwarded together with the
        // coordinates.
        return StructureColumns.height(generator, x, z, heightmap, level, random,
                () -> original.call(generator, x, z, heightmap, level, random));
    }

    /**
     * Same pattern for the noise column lookup; this list also covers the findFromTop lambda,
     * which the height wrapper does not.
     */
    @WrapOperation(
            method = {
                    "lambda$static$1",
                    "lambda$static$8",
                    "lambda$static$10",
                    "lambda$static$16",
                    "lambda$static$22",
                    "lambda$static$27",
                    "lambda$findFromTop$35"
            },
            remap = false,
            require = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/world/level/chunk/ChunkGenerator;" +
                            "m_214184_(IILnet/minecraft/world/level/LevelHeightAccessor;" +
                            "Lnet/minecraft/world/level/levelgen/RandomState;)" +
                            "Lnet/minecraft/world/level/NoiseColumn;"))
    private static NoiseColumn aacore$sharedColumn(ChunkGenerator generator, int x, int z,
                                                   LevelHeightAccessor level, RandomState random,
                                                   Operation<NoiseColumn> original) {
        // Whether the supplier runs for a given x and z is decided inside StructureColumns; the
        // column it returns goes to the caller as is.
        return StructureColumns.column(generator, x, z, level, random,
                () -> original.call(generator, x, z, level, random));
    }
}
