// Stand-in for Alex's Caves' QuarryBlockEntity: the quarry's controller, finding blocks its smasher may break.
package com.github.alexmodguy.alexscaves.server.block.blockentity;

import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import java.util.Optional;

public class QuarryBlockEntity extends BlockEntity {
    /** Ticks the quarry's wheel still spins for. */
    public int spinFor;
    private AABB miningBox;

    public QuarryBlockEntity(BlockPos pos, BlockState state) {
        this(ACBlockEntityRegistry.QUARRY.get(), pos, state);
    }

    protected QuarryBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The box the quarry's frame encloses, or null before a frame is found. */
    public AABB getMiningBox() { return miningBox; }
    public void setMiningBox(AABB box) { miningBox = box; }

    /** The highest minable block in the mining box at or below y, scanning each layer down. */
    public Optional<BlockPos> findMinableBlock(Level level, double y) {
        if (miningBox == null) return Optional.empty();
        int minX = (int) Math.floor(miningBox.f_82288_), maxX = (int) Math.ceil(miningBox.f_82291_) - 1;
        int minZ = (int) Math.floor(miningBox.f_82290_), maxZ = (int) Math.ceil(miningBox.f_82293_) - 1;
        int bottom = Math.max((int) Math.floor(miningBox.f_82289_), level.m_141937_());
        for (int by = Math.min((int) y, (int) Math.ceil(miningBox.f_82292_) - 1); by >= bottom; by--) {
            for (int bx = minX; bx <= maxX; bx++) {
                for (int bz = minZ; bz <= maxZ; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    if (isMinable(level, pos)) return Optional.of(pos);
                }
            }
        }
        return Optional.empty();
    }

    /** Whether a smasher may break the block: not air, not a fluid, breakable and not tagged unmovable. */
    public static boolean isMinable(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && state.m_60819_().m_76178_() && state.m_60800_(level, pos) >= 0
                && !state.m_204336_(ACTagRegistry.UNMOVEABLE);
    }
}
