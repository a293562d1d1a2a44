// Stand-in for Minecraft's ChestBlock: a chest, which keeps items in its block entity.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class ChestBlock extends Block {

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

}
