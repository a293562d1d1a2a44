/*
 * Three hooks into vanilla fluid flow let StackWater move fluid between stacked dimensions. The
 * spread hook observes and never cancels, so vanilla spreading within the level still happens
 * alongside pourAcross. canHoldFluid can only be forced to false, never to true. getNewLiquid's
 * result is read after vanilla computes it and may be swapped. All three return early when the
 * level's f_46443_ flag is set.
 */
package com.lorrato.abyssalascentcore.mixins.feature.crossing;

import com.lorrato.abyssalascentcore.depth.stack.StackWater;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks {@link FlowingFluid} on the server so that {@link StackWater} can move
 * fluid across stacked dimensions:
 * <ul>
 *   <li>{@code spread} — every non-empty spread is also handed to
 *       {@link StackWater#pourAcross};</li>
 *   <li>{@code canHoldFluid} — a position {@link StackWater#voidUnderFloor}
 *       reports cannot hold the fluid;</li>
 *   <li>{@code getNewLiquid} — an empty or non-falling result may be replaced
 *       by what {@link StackWater#fedFromAbove} returns.</li>
 * </ul>
 */
@Mixin(FlowingFluid.class)
public abstract class MixinFlowingFluidAcross {

    @Inject(method = "spread", at = @At("HEAD"))
    private void aacore$pourAcross(Level level, BlockPos pos, FluidState state, CallbackInfo ci) {
        // States for which m_76178_ is true are skipped, so pourAcross only sees the non-empty
        // spreads.
        if (level.f_46443_ || state.m_76178_()) return;
        // This runs before vanilla's spread of the same state and does not cancel it, so the fluid
        // spreads both across and locally.
        StackWater.pourAcross(level, pos, state);
    }

    @Inject(method = "canHoldFluid", at = @At("HEAD"), cancellable = true)
    private void aacore$voidUnderFloor(BlockGetter getter, BlockPos pos, BlockState state, Fluid inFluid,
            CallbackInfoReturnable<Boolean> cir) {
        // canHoldFluid receives a BlockGetter, which need not be a Level. StackWater needs a
        // Level, so any other getter keeps vanilla's answer.
        if (!(getter instanceof Level level) || level.f_46443_) return;
        // This is only a veto. When voidUnderFloor returns false the return value is left
        // untouched and vanilla decides.
        if (StackWater.voidUnderFloor(level, pos, inFluid)) cir.setReturnValue(false);
    }

    /**
     * Injected at RETURN so vanilla's computed liquid is available through getReturnValue before
     * deciding whether to override it.
     */
    @Inject(method = "getNewLiquid", at = @At("RETURN"), cancellable = true)
    private void aacore$fedFromAbove(Level level, BlockPos pos, BlockState blockState, CallbackInfoReturnable<FluidState> cir) {
        if (level.f_46443_) return;
        FluidState vanilla = cir.getReturnValue();
        // A falling result is left as vanilla computed it; only empty and
        // non-falling results may be replaced.
        if (!vanilla.m_76178_() && vanilla.m_61143_(FlowingFluid.f_75947_)) return;
        // This is cast to FlowingFluid so fedFromAbove is told which fluid is being recomputed.
        FluidState fed = StackWater.fedFromAbove(level, pos, (FlowingFluid) (Object) this);
        // A null result leaves vanilla's value standing. For example, an empty vanilla result with
        // a non-null fed state returns the fed state instead.
        if (fed != null) cir.setReturnValue(fed);
    }
}
