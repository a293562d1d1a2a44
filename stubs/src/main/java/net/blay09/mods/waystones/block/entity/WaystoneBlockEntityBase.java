// Stand-in for Waystones' WaystoneBlockEntityBase: the block entity that holds a placed waystone.
package net.blay09.mods.waystones.block.entity;

import net.blay09.mods.waystones.api.IWaystone;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class WaystoneBlockEntityBase extends BlockEntity {
    private IWaystone waystone;

    protected WaystoneBlockEntityBase(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IWaystone getWaystone() { return waystone; }

    public void initializeWaystone(IWaystone waystone) {
        this.waystone = waystone;
        m_6596_();
    }
}
