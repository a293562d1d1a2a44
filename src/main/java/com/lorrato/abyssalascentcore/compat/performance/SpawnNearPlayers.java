/*
 * Finds the player nearest a point, drawing on candidates narrowed once per chunk from a shared
 * LevelPlayers snapshot. The constructor stores the candidate indices from nearChunk(). Each
 * nearest() call marks which candidates pass one of two EntitySelector predicates, picked by
 * ignoreCreative. It then hands the snapshot's coordinate arrays and those marks to NearestCore.
 * When nothing qualifies, it falls back to the snapshot's any().
 */
package com.lorrato.abyssalascentcore.compat.performance;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

/**
 * Answers "which player is nearest to a position" for one chunk, from a shared snapshot of the level's players.
 *
 * <p>The candidates are narrowed once to the players the snapshot lists near the chunk.</p>
 */
public final class SpawnNearPlayers
{

    private final LevelPlayers level;
    private final int[] candidates;

    /**
     * @param level the players snapshot for the level
     * @param chunk the chunk whose positions will be asked about
     */
    public SpawnNearPlayers(final LevelPlayers level, final ChunkPos chunk)
    {
        this.level = level;
        this.candidates = level.nearChunk(chunk.f_45578_, chunk.f_45579_);
    }

    /** The eligible candidate nearest to the point, or the snapshot's fallback when there is none. */
    public Player nearest(final boolean ignoreCreative, final double x, final double y, final double z)
    {
        if (this.candidates.length > 0)
        {
            // Mark which candidates pass the selector for this query.
            final Predicate<Entity> selector = ignoreCreative ? EntitySelector.f_20406_ : EntitySelector.f_20408_;
            // ok is sized to the whole snapshot and indexed by player index. Only candidate slots
            // are set; every other slot stays false, so NearestCore cannot pick them.
            final boolean[] ok = new boolean[this.level.count];
            for (final int i : this.candidates) ok[i] = selector.test(this.level.players.get(i));

            // A negative result means no candidate passed, which leads to the fallback below.
            final int best = NearestCore.nearest(this.level.x, this.level.y, this.level.z, ok, this.candidates, x, y, z);
            if (best >= 0) return this.level.players.get(best);
        }
        return this.level.any(ignoreCreative);
    }
}
