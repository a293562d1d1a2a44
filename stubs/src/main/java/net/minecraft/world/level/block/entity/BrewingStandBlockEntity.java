// Stand-in for Minecraft's BrewingStandBlockEntity: a brewing stand's five slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends RandomizableContainerBlockEntity {
    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state, 5);
    }
}
