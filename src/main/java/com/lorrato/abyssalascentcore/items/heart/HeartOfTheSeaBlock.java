/*
 * A floor skull block for the Heart of the Sea that adds a WATERLOGGED property and keeps water in
 * its space while that property is true. It hands out a plain heart item when picked and creates
 * the shared heart block entity.
 */
package com.lorrato.abyssalascentcore.items.heart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * The placed form of the Heart of the Sea, standing on a floor. It can be waterlogged
 * and picks back as the Heart of the Sea item.
 */
public class HeartOfTheSeaBlock extends SkullBlock implements SimpleWaterloggedBlock {

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public HeartOfTheSeaBlock(BlockBehaviour.Properties properties) {
        super(HeartOfTheSeaSkull.HEART_OF_THE_SEA, properties);
        // The property can be set here only because the builder override below has already added
        // it to the state definition.
        m_49959_(m_49966_().m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(WATERLOGGED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = super.m_5573_(context);
        // A null from the parent means no state fits here, and it is passed on unchanged.
        if (state == null) {
            return null;
        }
        // WATERLOGGED is true only when the fluid type at the placement position is
        // Fluids.f_76193_.
        return state.m_61124_(WATERLOGGED, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        if (state.m_61143_(WATERLOGGED)) {
            // Schedules a tick for the held water before the parent handles the neighbour change,
            // so the water keeps flowing next to the block.
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // While waterlogged, the block reports a water state from m_76068_(false) instead of the
        // parent's fluid state.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Always the bare item, the same one HeartOfTheSeaPlacing.is matches, so a picked block
        // can be placed again.
        return new ItemStack(Items.f_42716_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Both heart blocks create this type, so placed hearts report the registered heart block
        // entity type.
        return new HeartOfTheSeaBlockEntity(pos, state);
    }
}
