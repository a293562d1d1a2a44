/*
 * Decides per chunk whether mob spawning is skipped this tick. The interval and distance are read
 * from PerformanceConfig on every call. Spawning always runs when throttling is off, when friendly
 * spawning is asked for, or on the chunk's turn in the interval. Otherwise it is skipped only when
 * no player for whom m_5833_() is false stands within the distance of the chunk's middle.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Decides whether a chunk skips mob spawning this tick.
 *
 * <p>A chunk with no non-spectator player within the configured distance runs spawning only one tick in every configured
 * interval. The tick each chunk runs on is offset by its position.</p>
 */
public final class SpawnThrottle
{

    private SpawnThrottle() {}

    /**
     * @return whether this chunk should skip spawning this tick.
     *         {@code false} whenever a non-spectator player is near enough, so nearby spawning is untouched.
     */
    public static boolean skip(ServerLevel level, LevelChunk chunk, boolean spawnFriendlies)
    {
        final int every = PerformanceConfig.spawnThrottleInterval();
        final double start = PerformanceConfig.spawnThrottleDistance();

        // Throttling off, or friendly spawning requested this tick.
        if (every <= 1 || start <= 0.0 || spawnFriendlies) return false;

        final ChunkPos pos = chunk.m_7697_();
        // Offset by chunk position so chunks run on different ticks of the interval.
        final long turn = level.m_46467_() + pos.f_45578_ * 31L + pos.f_45579_ * 17L;
        if (Math.floorMod(turn, (long) every) == 0L) return false;

        // Any non-spectator player within the distance of the chunk's middle keeps spawning on.
        final double cx = pos.m_151390_();
        final double cz = pos.m_151393_();
        // Squared distances avoid a square root. Only x and z count, and the test is strict, so a
        // player exactly at the distance does not keep spawning on.
        final double limit = start * start;
        for (final ServerPlayer player : level.m_6907_())
        {
            if (player.m_5833_()) continue;
            final double dx = player.m_20185_() - cx;
            final double dz = player.m_20189_() - cz;
            if (dx * dx + dz * dz < limit) return false;
        }

        return true;
    }
}
