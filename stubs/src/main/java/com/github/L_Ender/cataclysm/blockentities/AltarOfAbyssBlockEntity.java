// Stand-in for Cataclysm's altar of abyss block entity: a one-slot container the offering is placed in.
package com.github.L_Ender.cataclysm.blockentities;

import com.github.L_Ender.cataclysm.CataclysmRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AltarOfAbyssBlockEntity extends RandomizableContainerBlockEntity {
    public AltarOfAbyssBlockEntity(BlockPos pos, BlockState state) {
        super(CataclysmRegistry.ALTAR_OF_ABYSS_ENTITY.get(), pos, state, 1);
    }
}
