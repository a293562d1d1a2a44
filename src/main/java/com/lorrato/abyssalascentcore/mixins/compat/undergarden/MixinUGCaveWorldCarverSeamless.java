/*
 * Changes two steps of the target carver. hasDisallowedLiquid is cancelled at HEAD so it always
 * returns false, and no carve is rejected on that check. Inside carveBlock, each
 * ChunkAccess.m_6978_ call has its state argument replaced by UndergardenCaves.carved(state,
 * aquifer, pos), where aquifer is carveBlock's own Aquifer parameter. The chunk, position and
 * boolean flag pass through unchanged, as does the value the original call returns.
 */
package com.lorrato.abyssalascentcore.mixins.compat.undergarden;

import com.lorrato.abyssalascentcore.compat.undergarden.UndergardenCaves;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets the Undergarden cave carver cut through liquids and adjusts the carved states. */
@Pseudo
@Mixin(targets = "quek.undergarden.world.gen.carver.UGCaveWorldCarver", remap = false)
public abstract class MixinUGCaveWorldCarverSeamless {

    @Inject(method = "hasDisallowedLiquid", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$carveWhole(CallbackInfoReturnable<Boolean> cir) {
        // The original check never runs, so whatever it would have computed is skipped on every
        // call.
        cir.setReturnValue(false);
    }

    @WrapOperation(
            method = "carveBlock",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/chunk/ChunkAccess;m_6978_(Lnet/minecraft/core/BlockPos;"
                            + "Lnet/minecraft/world/level/block/state/BlockState;Z)"
                            + "Lnet/minecraft/world/level/block/state/BlockState;",
                    remap = false),
            remap = false)
    private BlockState aacore$floodBelowSea(
            ChunkAccess chunk, BlockPos pos, BlockState state, boolean moved,
            Operation<BlockState> original,
            @Local(argsOnly = true) Aquifer aquifer) {
        // The argsOnly capture selects carveBlock's single Aquifer parameter by type; a second
        // Aquifer parameter would make the capture ambiguous.
        return original.call(chunk, pos,
                UndergardenCaves.carved(state, aquifer, pos), moved);
    }
}
