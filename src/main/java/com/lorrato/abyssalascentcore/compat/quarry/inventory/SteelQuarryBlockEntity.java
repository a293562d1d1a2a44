/*
 * Reuses Alex's Caves' QuarryBlockEntity unchanged and overrides only m_58903_, returning the type
 * registered as SteelQuarry.BLOCK_ENTITY, so that type rather than the superclass's answer is what
 * callers of that method see.
 */
package com.lorrato.abyssalascentcore.compat.quarry.inventory;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The steel quarry's block entity: Alex's Caves' quarry block entity,
 * reporting the steel quarry's own block entity type.
 */
public class SteelQuarryBlockEntity extends QuarryBlockEntity {

    public SteelQuarryBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public BlockEntityType<?> m_58903_() {
        return SteelQuarry.BLOCK_ENTITY.get();
    }
}
