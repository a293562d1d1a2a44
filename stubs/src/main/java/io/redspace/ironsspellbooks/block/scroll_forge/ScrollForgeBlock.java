// Stand-in for Iron's Spellbooks' ScrollForgeBlock: the block that holds a scroll forge block entity.
package io.redspace.ironsspellbooks.block.scroll_forge;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Using this block opens nothing, unlike Iron's Spellbooks, whose scroll forge opens its menu.
 */
public class ScrollForgeBlock extends BaseEntityBlock {
    public ScrollForgeBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 2.5F));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ScrollForgeTile(pos, state);
    }
}
