/*
 * Wraps the swapPalette call inside PalettedContainer.pack. The id array and the renumbering
 * function are handed to SectionPacking.renumber first, and the original swapPalette runs only
 * when that returns false. require = 0 lets the mixin load even if the call site is not found.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.world_loading;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.IntUnaryOperator;

import net.minecraft.world.level.chunk.PalettedContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PalettedContainer.class)
public abstract class MixinPalettedContainerPackOnce {

    @WrapOperation(
            method = "pack",
            require = 0,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/PalettedContainer;swapPalette([ILjava/util/function/IntUnaryOperator;)V")
    )
    private void aacore$renumberOnce(int[] ids, IntUnaryOperator renumber, Operation<Void> original) {
        // A true result skips swapPalette entirely, so whatever ends up in ids then comes only
        // from SectionPacking.renumber.
        if (!com.lorrato.abyssalascentcore.compat.performance.SectionPacking.renumber(ids, renumber)) original.call(ids, renumber);
    }
}
