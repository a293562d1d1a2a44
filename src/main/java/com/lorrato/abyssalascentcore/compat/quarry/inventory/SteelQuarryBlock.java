/*
 * Alex's Caves' quarry block with the steel quarry's block entity in place of the stock one. The
 * frame search, smasher handling and inventory hooks all work on QuarryBlock and
 * QuarryBlockEntity, so the steel quarry behaves like the magnetic one; the inventory mixin checks
 * for this class to give its block entity the larger storage.
 */
package com.lorrato.abyssalascentcore.compat.quarry.inventory;

import com.github.alexmodguy.alexscaves.server.block.QuarryBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The steel quarry block: a quarry whose block entity is {@link SteelQuarryBlockEntity}. */
public class SteelQuarryBlock extends QuarryBlock {

    public SteelQuarryBlock() {
        super();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SteelQuarryBlockEntity(pos, state);
    }
}
