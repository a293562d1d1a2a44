/*
 * Forwards each block change that LevelRenderer reports to ConduitFrameGlow, passing the position
 * and the states before and after. The hook only observes and never cancels, so vanilla's own
 * handling of the same change still runs after it.
 */
package com.lorrato.abyssalascentcore.mixins.feature.conduit;

import com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere.ConduitFrameGlow;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells {@link ConduitFrameGlow} about every block change the client's
 * {@link LevelRenderer#blockChanged} sees, so the glow only reacts when
 * something changes instead of polling every tick.
 */
@Mixin(LevelRenderer.class)
public abstract class MixinLevelRendererConduitGlow {

    @Inject(method = "blockChanged", at = @At("HEAD"))
    private void aacore$conduitGlow(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags, CallbackInfo ci) {
        // The level and flags are dropped. Only the position and the old and new states reach
        // ConduitFrameGlow.
        ConduitFrameGlow.blockChanged(pos, oldState, newState);
    }
}
