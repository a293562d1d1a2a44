/*
 * A wall skull form of the Heart of the Sea that mirrors the floor block's water handling: it adds
 * WATERLOGGED, fills it in from the fluid at placement and keeps water in place. Picking it gives
 * the plain heart item, and it creates the shared heart block entity.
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
import net.minecraft.world.level.block.WallSkullBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * The Heart of the Sea laid against a wall, as a wall skull.
 */
public class HeartOfTheSeaWallBlock extends WallSkullBlock implements SimpleWaterloggedBlock {

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public HeartOfTheSeaWallBlock(BlockBehaviour.Properties properties) {
        super(HeartOfTheSeaSkull.HEART_OF_THE_SEA, properties);
        // Only valid because the builder override below registers the property during the parent
        // constructor.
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
        if (state == null) {
            // A null from the parent is passed on unchanged, and placement in HeartOfTheSeaPlacing
            // reads that as no fit for this direction.
            return null;
        }
        // Adds the waterlogged flag on top of whatever the parent chose, true only when the fluid
        // type at the position is Fluids.f_76193_.
        return state.m_61124_(WATERLOGGED, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        if (state.m_61143_(WATERLOGGED)) {
            // The water tick is scheduled before delegating, so a neighbour change never leaves
            // the held water still.
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // When not waterlogged, the fluid state comes from the parent.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Returns the bare heart item whatever the block entity holds.
        return new ItemStack(Items.f_42716_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Same block entity as the floor form, so both report the one registered heart type.
        return new HeartOfTheSeaBlockEntity(pos, state);
    }
}
