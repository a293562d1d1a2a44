/*
 * Replaces the structure manager used by Structure Gel's lake structure check. The level's own
 * manager is still fetched, then passed with the feature's level and origin chunk to
 * RegionStructures.forChunk, and whatever that returns is used instead.
 */
package com.lorrato.abyssalascentcore.mixins.compat.structuregel;

import com.lorrato.abyssalascentcore.compat.performance.RegionStructures;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Structure Gel's lake structure check: the level's structure manager is swapped for the one
 * {@link RegionStructures} gives for the feature's chunk.
 */
@Pseudo
@Mixin(targets = "com.legacy.structure_gel.core.asm_hooks.LakeFeatureHooks", remap = false)
public abstract class MixinLakeHooksRegion {

    @WrapOperation(method = "checkForStructures", at = @At(value = "INVOKE", remap = false,
                   target = "Lnet/minecraft/server/level/ServerLevel;m_215010_()Lnet/minecraft/world/level/StructureManager;"),
                   remap = false)
    private static StructureManager aacore$fromRegion(ServerLevel level, Operation<StructureManager> original,
                                                      @Local(argsOnly = true) FeaturePlaceContext<?> context) {
        // The context comes from the target method's own parameters through @Local with argsOnly.
        // The chunk is the one holding the feature's origin.
        return RegionStructures.forChunk(context.m_159774_(), original.call(level), new ChunkPos(context.m_159777_()));
    }
}
