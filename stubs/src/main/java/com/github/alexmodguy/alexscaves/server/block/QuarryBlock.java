// Stand-in for Alex's Caves' QuarryBlock: the quarry frame's controller block, facing one way.
package com.github.alexmodguy.alexscaves.server.block;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * No ticker is returned and no placement state is set, so the quarry block entity never ticks here
 * and every placed quarry keeps the default FACING.
 */
public class QuarryBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public QuarryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public QuarryBlock() {
        this(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 6.0F));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new QuarryBlockEntity(pos, state);
    }
}
