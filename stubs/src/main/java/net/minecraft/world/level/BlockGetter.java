// Stand-in for Minecraft's BlockGetter: read access to block states, fluids and block entities, plus ray clipping.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);

    default int m_7146_(BlockPos pos) {
        return m_8055_(pos).m_60791_();
    }

    /** Walks the blocks the segment passes through and returns the first block or fluid shape it hits. */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45693_();
        Vec3 to = context.m_45702_();
        if (from.equals(to)) {
            Vec3 d = to.m_82546_(from);
            return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
        }
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int endX = (int) Math.floor(to.f_82479_), endY = (int) Math.floor(to.f_82480_), endZ = (int) Math.floor(to.f_82481_);
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0, stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0, stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? (x + 1 - from.f_82479_) : (from.f_82479_ - x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? (y + 1 - from.f_82480_) : (from.f_82480_ - y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? (z + 1 - from.f_82481_) : (from.f_82481_ - z));
        int guard = 0;
        // Stops after 100000 cells and reports a miss, while the game walks the whole segment
        // however long.
        while (guard++ < 100000) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            BlockHitResult blockHit = context.m_45694_(state, this, pos).m_83220_(from, to, pos);
            BlockHitResult fluidHit = context.m_45698_(m_6425_(pos), this, pos).m_83220_(from, to, pos);
            BlockHitResult hit = blockHit;
            if (fluidHit != null && (hit == null
                    || from.m_82557_(fluidHit.m_82450_()) < from.m_82557_(hit.m_82450_()))) {
                hit = fluidHit;
            }
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
}
