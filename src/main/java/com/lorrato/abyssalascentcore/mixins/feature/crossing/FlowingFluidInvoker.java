/*
 * Lets code outside FlowingFluid call its spreadTo method through this interface: a FlowingFluid
 * instance cast to FlowingFluidInvoker runs the spread into one neighbour.
 */
package com.lorrato.abyssalascentcore.mixins.feature.crossing;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link FlowingFluid#spreadTo}, vanilla's spread of a fluid into a
 * single neighbouring position.
 */
@Mixin(FlowingFluid.class)
public interface FlowingFluidInvoker {

    /**
     * The target is named explicitly, so the aacore$ prefix on the Java method does not change
     * which method is bound.
     */
    @Invoker("spreadTo")
    void aacore$spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState);
}
