/*
 * Reports whether chunks are present on a server level, either for one block position or for every
 * chunk crossed by a straight segment, and builds a miss result at the segment's end. Shifting
 * block coordinates right by four gives chunk coordinates.
 */
package com.lorrato.abyssalascentcore.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Chunk-availability checks that never load a chunk. Levels other than server levels
 * always count as loaded.
 */
public final class LoadedChunks {

    private static final double RAY_STEP = 8.0D;

    private LoadedChunks() {}

    public static boolean loaded(final LevelReader level, final BlockPos pos) {
        return !(level instanceof ServerLevel server)
                || server.m_7726_().m_7131_(
                pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null;
    }

    /**
     * Whether every chunk along the ray from {@code from} to {@code to} is loaded, sampled
     * every {@code RAY_STEP} blocks.
     */
    public static boolean loaded(final LevelReader level, final Vec3 from, final Vec3 to) {
        if (!(level instanceof ServerLevel server)) return true;
        final double distance = from.m_82554_(to);
        // A distance of 20 gives ceil(2.5) = 3 steps, so four points are tested at fractions 0,
        // 1/3, 2/3 and 1, both ends included. A zero distance still gives one step and tests the
        // start twice.
        final int steps = Math.max(1, (int) Math.ceil(distance / RAY_STEP));
        for (int i = 0; i <= steps; i++) {
            final Vec3 at = from.m_165921_(to, i / (double) steps);
            if (server.m_7726_().m_7131_(
                    (int) Math.floor(at.f_82479_) >> 4, (int) Math.floor(at.f_82481_) >> 4) == null) return false;
        }
        return true;
    }

    /**
     * A miss at {@code to}, faced along the path from {@code from}.
     */
    public static BlockHitResult miss(final Vec3 from, final Vec3 to) {
        final Vec3 way = to.m_82546_(from);
        return BlockHitResult.m_82426_(to, Direction.m_122366_(
                way.f_82479_, way.f_82480_, way.f_82481_), BlockPos.m_274446_(to));
    }

}
