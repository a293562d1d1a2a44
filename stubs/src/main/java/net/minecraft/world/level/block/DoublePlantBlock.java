// Stand-in for Minecraft's DoublePlantBlock: a two-block-tall plant.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Declares no upper or lower half property, unlike Minecraft's DoublePlantBlock.
 */
public class DoublePlantBlock extends Block {

    public DoublePlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

}
