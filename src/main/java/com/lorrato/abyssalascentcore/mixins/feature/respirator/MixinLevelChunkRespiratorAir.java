/*
 * Hooks the return of LevelChunk.setBlockState and forwards each real change, with the previous
 * and new block states, first to RespiratorAirs and then to RespiratorPipes. Both are given the
 * level from the chunk's m_62953_().
 */
package com.lorrato.abyssalascentcore.mixins.feature.respirator;

import com.lorrato.abyssalascentcore.items.respirator.RespiratorPipes;
import com.lorrato.abyssalascentcore.items.respirator.air.RespiratorAirs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tells the respirator air and pipe tracking about every block change in a
 * chunk.
 */
@Mixin(LevelChunk.class)
public abstract class MixinLevelChunkRespiratorAir
{
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void aacore$respiratorAirChanged(BlockPos pos, BlockState state, boolean moved,
        CallbackInfoReturnable<BlockState> cir)
    {
        // At RETURN the return value is the state that was replaced, and it is passed on below as
        // the old state.
        BlockState was = cir.getReturnValue();

        // null means the block was not changed.
        if (was != null)
        {
            Level level = ((LevelChunk) (Object) this).m_62953_();

            // Air tracking is told before pipe tracking; both see the same position and the same
            // pair of states.
            RespiratorAirs.blockChanged(level, pos, was, state);
            RespiratorPipes.blockChanged(level, pos, was, state);
        }
    }
}
