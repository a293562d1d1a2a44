/*
 * Adds a global switch for fluid simulation. While the static flag on StructureVoidExpandCommand
 * is set, each FlowingFluid tick on a level whose f_46443_ is false is cancelled before any
 * vanilla code runs.
 */
package com.lorrato.abyssalascentcore.mixins.feature.debug;

import com.lorrato.abyssalascentcore.commands.debug.StructureVoidExpandCommand;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips server-side {@link FlowingFluid} ticks while
 * {@link StructureVoidExpandCommand#fluidsFrozen} is set.
 */
@Mixin(FlowingFluid.class)
public abstract class MixinFlowingFluidFreeze {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void aacore$frozen(Level level, BlockPos pos, FluidState state, CallbackInfo ci) {
        // The flag is read on every tick, so setting or clearing it takes effect from the next
        // fluid tick. Levels with f_46443_ true keep ticking regardless.
        if (StructureVoidExpandCommand.fluidsFrozen && !level.f_46443_) ci.cancel();
    }
}
