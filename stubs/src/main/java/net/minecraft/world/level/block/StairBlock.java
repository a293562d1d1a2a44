// Stand-in for Minecraft's StairBlock: a stair block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * No facing, half, shape or waterlogged properties, unlike Minecraft.
 */
public class StairBlock extends Block {

    public StairBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

}
