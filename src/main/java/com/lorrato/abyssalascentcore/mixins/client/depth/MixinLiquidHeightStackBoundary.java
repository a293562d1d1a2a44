/*
 * Changes how liquid blocks are meshed where a fluid carries on through a stack portal.
 * shouldRenderFace is forced to false for a face that StackPortalWater.connectedAcross reports as
 * joined to the same fluid on the far side. getHeight is raised to 1.0 when the fluid connects
 * across in the UP direction. Both hooks need a real Level, which resolve takes either directly or
 * from the RenderChunkRegion used while building chunks, through RenderChunkRegionLevelAccessor.
 */
package com.lorrato.abyssalascentcore.mixins.client.depth;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.StackPortalWater;

import net.minecraft.client.renderer.block.LiquidBlockRenderer;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Where the same fluid continues across a portal, the face towards it is dropped and the fluid's
 * height is raised to full.
 */
@Mixin(LiquidBlockRenderer.class)
public abstract class MixinLiquidHeightStackBoundary {

    @Inject(method = "shouldRenderFace", at = @At("HEAD"), cancellable = true)
    private static void aacore$hiddenAtPortal(BlockAndTintGetter level, BlockPos pos,
                                              FluidState ownFluid, BlockState ownState,
                                              Direction direction, FluidState neighbourFluid,
                                              CallbackInfoReturnable<Boolean> cir) {
        // When ownFluid.m_76178_() is true, the hook returns and vanilla decides as usual.
        if (ownFluid.m_76178_()) {
            return;
        }
        Level real = resolve(level);
        // Only a connected face is forced hidden; otherwise vanilla's own face test still runs, so
        // this hook never adds faces. The fluid from m_76152_() is what must match across.
        if (real != null && StackPortalWater.connectedAcross(real, pos, direction, ownFluid.m_76152_())) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "getHeight(Lnet/minecraft/world/level/BlockAndTintGetter;"
            + "Lnet/minecraft/world/level/material/Fluid;" + "Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/world/level/block/state/BlockState;"
            + "Lnet/minecraft/world/level/material/FluidState;)F", at = @At("RETURN"), cancellable = true)
    private void aacore$fullAtPortal(BlockAndTintGetter level, Fluid fluid, BlockPos pos,
                                     BlockState state, FluidState fluidState,
                                     CallbackInfoReturnable<Float> cir) {
        // Returns early when vanilla already gave 1.0 or more, since there is nothing to raise,
        // and when fluidState.m_76152_().m_6212_(fluid) is false, so such blocks keep the height
        // vanilla computed.
        if (cir.getReturnValueF() >= 1.0F || !fluidState.m_76152_().m_6212_(fluid)) {
            return;
        }
        Level real = resolve(level);
        // Only UP is checked, so a column that continues upward through the portal gets a full
        // top; for example, a returned 0.75 becomes 1.0.
        if (real != null && StackPortalWater.connectedAcross(real, pos, Direction.UP, fluid)) {
            cir.setReturnValue(1.0F);
        }
    }

    /**
     * Any other getter yields null, and both hooks then keep the vanilla result, so
     * StackPortalWater is only ever asked about a real Level.
     */
    private static Level resolve(BlockAndTintGetter level) {
        if (level instanceof Level real) {
            return real;
        }
        return level instanceof RenderChunkRegion region
                ? ((RenderChunkRegionLevelAccessor) region).aacore$level() : null;
    }
}
