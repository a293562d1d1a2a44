// Stand-in for Minecraft's SlabBlock: a half block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * No slab type or waterlogged property, unlike Minecraft.
 */
public class SlabBlock extends Block {

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

}
