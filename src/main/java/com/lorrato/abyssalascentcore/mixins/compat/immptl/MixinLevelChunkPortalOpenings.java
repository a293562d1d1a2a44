/*
 * Reports each block change in a LevelChunk to PortalOpenings, passing the chunk's level and the
 * changed position.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.PortalOpenings;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class MixinLevelChunkPortalOpenings {

    /**
     * Shadowed only so the chunk's level can be handed to PortalOpenings.
     */
    @Shadow
    public abstract Level m_62953_();

    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void aacore$forgetOpenings(final BlockPos pos,
                                       final BlockState state,
                                       final boolean moved,
                                       final CallbackInfoReturnable<BlockState> cir) {
        // Only non-null results are reported. The return value is read at RETURN, so a call where
        // setBlockState gives back null, as vanilla does when the state did not change, never
        // reaches PortalOpenings.
        if (cir.getReturnValue() != null) {
            PortalOpenings.blockChanged(m_62953_(), pos);
        }
    }

}
