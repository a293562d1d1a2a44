// Stand-in for Cataclysm's altar of abyss: the block that holds the Leviathan's summoning altar.
package com.github.L_Ender.cataclysm.blocks;

import com.github.L_Ender.cataclysm.blockentities.AltarOfAbyssBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AltarOfAbyssBlock extends BaseEntityBlock {
    public AltarOfAbyssBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AltarOfAbyssBlockEntity(pos, state);
    }
}
