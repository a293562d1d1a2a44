// Stand-in for Minecraft's EnderChestBlockEntity: an ender chest (its items live on the player).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlockEntity extends BlockEntity {
    public EnderChestBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }
}
