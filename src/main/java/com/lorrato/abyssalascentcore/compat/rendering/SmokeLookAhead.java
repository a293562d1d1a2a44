/*
 * Decides whether a vent smoke particle can skip its collision checks for the next ten ticks. The
 * particle's box is swept along the distance it can travel in that time, its speed shrinking by its
 * friction each tick, and the path counts as clear when no block in the swept box has a collision
 * shape. A sweep over too many blocks is not examined and counts as blocked, so the particle keeps
 * its normal collisions.
 */
package com.lorrato.abyssalascentcore.compat.rendering;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class SmokeLookAhead {

    /** Ticks a clear answer is kept for, matching the deadline the mixin sets. */
    private static final int TICKS = 10;

    /** Most blocks a sweep may cover before it is judged blocked without looking. */
    private static final int MAX_BLOCKS = 256;

    private SmokeLookAhead() {}

    /**
     * True when the box can move by {@code dx, dy, dz}, slowed by {@code friction} each tick, for
     * ten ticks without touching a block that collides.
     */
    public static boolean clear(ClientLevel level, AABB box, double dx, double dy, double dz, float friction) {
        if (level == null || box == null) {
            return false;
        }
        // The ticks' speeds add up to 1 + f + f^2 + ... + f^9 times the first; a friction of 1 or
        // more gives the full ten, e.g. 0.9 gives about 6.5.
        double reach = 0.0;
        double step = 1.0;
        double f = Math.min(Math.max(friction, 0.0f), 1.0f);
        for (int i = 0; i < TICKS; i++) {
            reach += step;
            step *= f;
        }
        AABB swept = box.m_82363_(dx * reach, dy * reach, dz * reach);
        int minX = Mth.m_14107_(swept.f_82288_), maxX = Mth.m_14107_(swept.f_82291_);
        int minY = Mth.m_14107_(swept.f_82289_), maxY = Mth.m_14107_(swept.f_82292_);
        int minZ = Mth.m_14107_(swept.f_82290_), maxZ = Mth.m_14107_(swept.f_82293_);
        long blocks = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (blocks > MAX_BLOCKS) {
            return false;
        }
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
