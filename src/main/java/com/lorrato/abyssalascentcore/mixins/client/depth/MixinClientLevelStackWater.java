/*
 * Forwards every block change that the client level reports through sendBlockUpdated to
 * StackPortalWater and then StackSeamCulling, so both can redraw what they show across the portal.
 * Each receives the level, the position and both the old and the new block state. The hook runs at
 * the tail, after vanilla's own handling, and the flags argument is not used.
 */
package com.lorrato.abyssalascentcore.mixins.client.depth;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.StackPortalWater;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.StackSeamCulling;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes every client block update on to the stack portal water and seam culling, so what is
 * drawn across the portal is redrawn when a block changes.
 */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevelStackWater {

    @Inject(method = "sendBlockUpdated", at = @At("TAIL"))
    private void aacore$redrawAcross(BlockPos pos, BlockState before, BlockState after, int flags,
                                     CallbackInfo ci) {
        // The mixin instance is the ClientLevel, hence the cast; StackPortalWater is always told
        // before StackSeamCulling.
        StackPortalWater.blockChanged((ClientLevel) (Object) this, pos, before, after);
        StackSeamCulling.blockChanged((ClientLevel) (Object) this, pos, before, after);
    }
}
