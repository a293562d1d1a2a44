// Stand-in for Minecraft's AbstractFurnaceBlockEntity: a furnace's three slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extends RandomizableContainerBlockEntity, where Minecraft's furnace extends
 * BaseContainerBlockEntity.
 */
public abstract class AbstractFurnaceBlockEntity extends RandomizableContainerBlockEntity {
    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 3);
    }
}
