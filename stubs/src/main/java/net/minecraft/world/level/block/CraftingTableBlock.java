// Stand-in for Minecraft's CraftingTableBlock: the crafting table.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class CraftingTableBlock extends Block {

    /**
     * In this stub, using it opens no crafting menu.
     */
    public CraftingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

}
