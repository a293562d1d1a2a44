/*
 * During LevelChunk.postProcessGeneration, skips the FluidState tick for water whose neighbours
 * below and to the four sides give it nowhere to flow. All other fluids, and water with any open
 * neighbour, are ticked as before. The check reads only block and fluid states and changes nothing
 * in the level.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.world_loading;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelChunk.class)
public abstract class MixinLevelChunkSettledWater {

    /**
     * Up is not listed, so the block above never stops the water from counting as settled.
     */
    @Unique
    private static final Direction[] aacore$FLOW_DIRECTIONS = {
            Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST
    };

    @WrapOperation(
            method = "postProcessGeneration",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/material/FluidState;tick(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)V")
    )
    private void aacore$skipSettledWater(FluidState fluid, Level level, BlockPos pos, Operation<Void> original) {
        if (!aacore$settled(fluid, level, pos)) {
            original.call(fluid, level, pos);
        }
    }

    @Unique
    private static boolean aacore$settled(FluidState fluid, Level level, BlockPos pos) {
        // Only states whose type is Fluids.f_76193_ and for which m_76170_ holds can be settled;
        // everything else returns false and is ticked.
        if (fluid.m_76152_() != Fluids.f_76193_ || !fluid.m_76170_()) {
            return false;
        }

        // One mutable position is reused for all five neighbours and reset from pos and direction
        // on each pass.
        BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();

        for (Direction direction : aacore$FLOW_DIRECTIONS) {
            next.m_122159_(pos, direction);

            BlockState state = level.m_8055_(next);
            FluidState there = state.m_60819_();

            // Water could still flow into this neighbour
            if ((there.m_76152_() != Fluids.f_76193_ || !there.m_76170_())
                    && ((Object) state.m_60734_() instanceof LiquidBlockContainer || !state.m_280555_())) {
                // One open neighbour is enough to keep the tick. For example, a neighbour holding
                // a LiquidBlockContainer block without matching water returns false here. A
                // neighbour of matching water is passed over whatever its block is.
                return false;
            }
        }

        // Reached only when every one of the five neighbours is matching water or a closed block,
        // so the tick is dropped.
        return true;
    }
}
