/*
 * Wraps randomTick so that, while ChunkTickTiming is enabled, each call's elapsed time in
 * nanoseconds is reported against the block of the ticking state. When timing is off, the wrapper
 * adds only the enabled() check before the original call.
 */
package com.lorrato.abyssalascentcore.mixins.feature.debug;

import com.lorrato.abyssalascentcore.debug.ChunkTickTiming;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Times every {@code randomTick} call on a {@link BlockBehaviour.BlockStateBase}
 * while {@link ChunkTickTiming} is enabled, and attributes it to the state's
 * block ({@code m_60734_()}).
 *
 * <p>{@code require = 0} keeps the game running even if this wrap cannot be
 * applied.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class MixinBlockStateRandomTickTiming {

    /**
     * Shadow of the state's own method, used only to choose which block the measured time is
     * recorded under.
     */
    @Shadow
    public abstract Block m_60734_();

    @WrapMethod(method = "randomTick", require = 0)
    private void aacore$timeRandomTick(ServerLevel level, BlockPos pos, RandomSource random, Operation<Void> original) {
        if (!ChunkTickTiming.enabled()) {
            original.call(level, pos, random);
            return;
        }
        // System.nanoTime is only meaningful as a difference, so start is kept purely to subtract
        // from the end reading.
        long start = System.nanoTime();
        try {
            original.call(level, pos, random);
        } finally {
            // This sits in finally so a tick that throws still has its time recorded before the
            // exception propagates. For example, a start of 1000 and an end of 4500 records 3500.
            ChunkTickTiming.blockTicked(m_60734_(), System.nanoTime() - start);
        }
    }
}
