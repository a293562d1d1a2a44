/*
 * Wraps two jigsaw assembly steps so netherman structures stay below a roof height that
 * NethermanRoof supplies. The start position given to assembly is always replaced by
 * NethermanRoof.start for every structure, leaving that class to decide when to move it. During
 * assembly, the box built with the six-double AABB constructor has its top lowered to the roof for
 * netherman start pieces.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.structures.NethermanRoof;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Keeps netherman jigsaw structures under the roof.
@Mixin(JigsawPlacement.class)
public abstract class MixinJigsawPlacementRoof {

    // The start position is moved under the roof before assembly.
    @WrapMethod(method = "m_227238_", remap = false)
    private static Optional<Structure.GenerationStub> aacore$startUnderRoof(
            Structure.GenerationContext context, Holder<StructureTemplatePool> startPool,
            Optional<ResourceLocation> startJigsawName, int maxDepth, BlockPos startPos,
            boolean useExpansionHack, Optional<Heightmap.Types> projectStartToHeightmap,
            int maxDistanceFromCenter,
            Operation<Optional<Structure.GenerationStub>> original) {
        // Only startPos is replaced, and every other argument, heightmap projection included,
        // reaches the original unchanged.
        return original.call(context, startPool, startJigsawName, maxDepth,
            NethermanRoof.start(context, startPool, startPos), useExpansionHack,
            projectStartToHeightmap, maxDistanceFromCenter);
    }

    // The assembly's bounding box is capped at the roof.
    @WrapOperation(method = "m_227222_", remap = false, at = @At(value = "NEW",
        target = "(DDDDDD)Lnet/minecraft/world/phys/AABB;"))
    private static AABB aacore$boxUnderRoof(double minX, double minY, double minZ, double maxX,
                                            double maxY, double maxZ, Operation<AABB> original,
                                            @Local(argsOnly = true) PoolElementStructurePiece start,
                                            @Local(argsOnly = true) LevelHeightAccessor level) {
        if (NethermanRoof.isNetherman(start)) {
            // Math.min can only lower the top. For example, a box top of 300 with a roof of 250
            // becomes 250, while a top of 200 stays 200.
            maxY = Math.min(maxY, NethermanRoof.roof(level));
        }
        // For non-netherman starts the constructor receives the bounds it was originally given.
        return original.call(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
