/*
 * Hooks the return of LevelChunk.setBlockState and passes each real change to
 * StackLightBridge.blockChanged, along with the chunk's m_62953_() level, the position, the
 * replaced state and the new state.
 */
package com.lorrato.abyssalascentcore.mixins.feature.stacklight;

import com.lorrato.abyssalascentcore.depth.stack.StackLightBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Passes every block change in a chunk on to {@link StackLightBridge}.
 */
@Mixin(LevelChunk.class)
public abstract class MixinLevelChunkStackLight
{
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void aacore$stackBoundaryChanged(BlockPos pos, BlockState state, boolean moved,
        CallbackInfoReturnable<BlockState> cir)
    {
        // At RETURN the return value is the replaced state, and it becomes the old state for
        // StackLightBridge.
        BlockState was = cir.getReturnValue();

        // null means the block was not changed.
        if (was != null)
        {
            StackLightBridge.blockChanged(((LevelChunk) (Object) this).m_62953_(), pos, was, state);
        }
    }
}
