/*
 * Wraps two calls inside AcidPitStructurePiece's m_213694_. ZoneAcidPits decides, block by block,
 * whether a piece of acid goes down, and decides once per call whether the corner-liquid surround
 * runs. Both wrappers either forward the call unchanged or drop it; neither alters the position or
 * state passed on.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.level.structure.piece.AcidPitStructurePiece;
import com.lorrato.abyssalascentcore.compat.structures.ZoneAcidPits;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/// An AC acid pit places acid only where `ZoneAcidPits` allows it, and its corner surround only
/// when `ZoneAcidPits` says so.
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.level.structure.piece.AcidPitStructurePiece", remap = false)
public abstract class MixinAcidPitEnclosed {

    /**
     * ordinal = 1 picks the second checkedSetBlock call in the method, counting from 0. The filter
     * is therefore tied to that call's position in the method, not to its arguments.
     */
    @WrapOperation(
        method = "m_213694_",
        remap = false,
        at = @At(
            value = "INVOKE",
            ordinal = 1,
            remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/server/level/structure/piece/AcidPitStructurePiece;"
                   + "checkedSetBlock(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/core/BlockPos;"
                   + "Lnet/minecraft/world/level/block/state/BlockState;)V"
        )
    )
    private void aacore$acidOnlyHeldIn(
        AcidPitStructurePiece piece, WorldGenLevel level, BlockPos pos, BlockState state,
        Operation<Void> original
    ) {
        // When placeAcid returns false the block is simply skipped; nothing else is placed in its
        // place here.
        if (ZoneAcidPits.placeAcid(level, pos, state)) {
            original.call(piece, level, pos, state);
        }
    }

    /**
     * With no ordinal given, every surroundCornerLiquid call in m_213694_ is wrapped.
     */
    @WrapOperation(
        method = "m_213694_",
        remap = false,
        at = @At(
            value = "INVOKE",
            remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/server/level/structure/piece/AcidPitStructurePiece;"
                   + "surroundCornerLiquid(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/core/BlockPos$MutableBlockPos;)V"
        )
    )
    private void aacore$mudOnlyRoundAcid(
        AcidPitStructurePiece piece, WorldGenLevel level, BlockPos.MutableBlockPos pos,
        Operation<Void> original
    ) {
        // surround() is not given the piece, level or pos, so its answer does not come from
        // anything this call passes.
        if (ZoneAcidPits.surround()) {
            original.call(piece, level, pos);
        }
    }
}
