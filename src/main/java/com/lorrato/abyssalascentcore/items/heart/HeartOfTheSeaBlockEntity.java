/*
 * A skull block entity for both heart blocks that differs from its parent only in returning the
 * registered HEART_OF_THE_SEA block entity type.
 */
package com.lorrato.abyssalascentcore.items.heart;

import com.lorrato.abyssalascentcore.registry.AbyssalBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The skull block entity of the placed Heart of the Sea, reporting its own registered type.
 */
public class HeartOfTheSeaBlockEntity extends SkullBlockEntity {

    public HeartOfTheSeaBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public BlockEntityType<?> m_58903_() {
        // Calls get() on every query, so the registry entry must exist before any instance asks
        // for its type.
        return AbyssalBlockEntities.HEART_OF_THE_SEA.get();
    }
}
