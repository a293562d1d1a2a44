/*
 * Reports each fluid tick a ServerLevel runs to FluidTickCounter, with the level, position and
 * fluid, but only while counting is on. It never cancels, so the tick itself proceeds unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.feature.debug;

import com.lorrato.abyssalascentcore.commands.debug.FluidTickCounter;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records fluid ticks ({@link ServerLevel#tickFluid}) with
 * {@link FluidTickCounter} while it is counting.
 */
@Mixin(ServerLevel.class)
public abstract class MixinServerLevelFluidTicks {

    @Inject(method = "tickFluid", at = @At("HEAD"))
    private void aacore$countFluidTick(BlockPos pos, Fluid fluid, CallbackInfo ci) {
        // Checking counting() first means an idle counter costs one call per fluid tick and record
        // is never reached.
        if (FluidTickCounter.counting()) {
            FluidTickCounter.record((ServerLevel) (Object) this, pos, fluid);
        }
    }
}
