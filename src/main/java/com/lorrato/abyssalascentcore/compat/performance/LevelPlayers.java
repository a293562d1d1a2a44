/*
 * Copies a level's player list and the players' positions once, in the constructor, and answers
 * nearby-player queries from CellGrid grids built on first use and kept in volatile fields.
 * Positions are read only in the constructor, so answers reflect where players stood then. Grid
 * arrays hold indices into players, and Subset turns such an array into a read-only Set in list
 * order. The first non-spectator and the first non-creative player are found in the same
 * constructor pass.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.player.Player;

/**
 * A snapshot of a level's player list with cell grids over the player
 * positions, built lazily, for nearby-player queries.
 *
 * Storage is parallel {@code double[]} position arrays; the grids hold player
 * indices, so results keep the list's order.
 */
public final class LevelPlayers {

    /** Cell size of the 128-block range grids. */
    private static final double CELL = 128.0;

    /** Extra reach of the 128-block range grids beyond the cell size. */
    private static final double MOVE = 16.0;

    private static final double SPAWN_CELL = 64.0;
    private static final double SPAWN_REACH = 26.0;
    public final int count;
    final List<ServerPlayer> players;
    final double[] x, y, z;
    private final Player anyNotSpectator;
    private final Player anyNotCreative;
    private static final double RANGE = 128.0;

    public LevelPlayers(List<ServerPlayer> list) {
        this.count = list.size();
        // List.copyOf keeps the snapshot apart from later changes to the given list, and it
        // rejects null elements.
        this.players = List.copyOf(list);
        this.x = new double[count];
        this.y = new double[count];
        this.z = new double[count];
        Player anySurvival = null;
        Player anyAlive = null;
        for (int i = 0; i < count; i++) {
            ServerPlayer p = players.get(i);
            x[i] = p.m_20185_();
            y[i] = p.m_20186_();
            z[i] = p.m_20189_();
            // Only the first player to pass each test is kept, which gives any its first-match
            // result.
            if (anyAlive == null && EntitySelector.f_20408_.test(p)) {
                anyAlive = p;
            }
            if (anySurvival == null && EntitySelector.f_20406_.test(p)) {
                anySurvival = p;
            }
        }
        this.anyNotSpectator = anyAlive;
        this.anyNotCreative = anySurvival;
    }

    /** Indices of players whose spawn reach touches the cell of the chunk's centre. */
    int[] nearChunk(int chunkX, int chunkZ) {
        // Two threads that both find the field null each build an equal grid; the later write
        // stays, and either grid answers the same.
        Long2ObjectOpenHashMap<int[]> grid = spawnCells;
        if (grid == null) {
            // A reach of 26 with 64-block cells includes every player whose x and z are each
            // within 26 blocks of the chunk centre, plus others that share its cell.
            grid = CellGrid.build(x, z, count, SPAWN_CELL, SPAWN_REACH);
            spawnCells = grid;
        }
        // The centre is the chunk's block origin plus 8: chunk (2, -1) gives (40, -8).
        return CellGrid.near(grid, chunkX * 16.0 + 8.0, chunkZ * 16.0 + 8.0, SPAWN_CELL);
    }

    /**
     * Players near the chunk's centre, in list order: a superset of the
     * players within 128 blocks of it horizontally.
     */
    public Set<ServerPlayer> closeToChunk(int chunkX, int chunkZ) {
        Long2ObjectOpenHashMap<int[]> grid = rangeCells;
        if (grid == null) {
            grid = CellGrid.build(x, z, count, CELL, CELL + MOVE);
            rangeCells = grid;
        }
        // The returned Set is a view over the grid's index array and the player list, and it only
        // supports reading.
        return new Subset(players, CellGrid.near(grid, chunkX * 16.0 + 8.0, chunkZ * 16.0 + 8.0, CELL));
    }

    private static final class Subset extends AbstractSet<ServerPlayer> {
        private final List<ServerPlayer> players;
        private final int[] indices;

        Subset(List<ServerPlayer> players, int[] indices) {
            this.players = players;
            this.indices = indices;
        }

        @Override
        public int size() {
            return indices.length;
        }

        @Override
        public Iterator<ServerPlayer> iterator() {
            return new Iterator<>() {
                private int next;

                @Override
                public boolean hasNext() {
                    // An index appears at most once in a cell's array, so the view has no
                    // duplicates and its size matches what iteration yields.
                    return next < indices.length;
                }

                @Override
                public ServerPlayer next() {
                    if (next >= indices.length) {
                        throw new NoSuchElementException();
                    }
                    return players.get(indices[next++]);
                }
            };
        }
    }

    /**
     * cells serves nearestWithin128, spawnCells serves nearChunk, and rangeCells serves
     * closeToChunk.
     */
    private volatile Long2ObjectOpenHashMap<int[]> cells;
    private volatile Long2ObjectOpenHashMap<int[]> spawnCells;
    private volatile Long2ObjectOpenHashMap<int[]> rangeCells;

    /**
     * The first player that is not a spectator, or with {@code ignoreCreative}
     * the first that is neither creative nor spectator; null if there is none.
     */
    Player any(boolean ignoreCreative) {
        return ignoreCreative ? anyNotCreative : anyNotSpectator;
    }

    /**
     * The nearest non-spectator player within 128 blocks of the mob, the
     * earliest in the list on ties, or null.
     */
    public Player nearestWithin128(Entity mob) {
        Long2ObjectOpenHashMap<int[]> grid = cells;
        if (grid == null) {
            // Reach past the cell so the mob's own cell sees every player
            // within 128 blocks horizontally.
            grid = CellGrid.build(x, z, count, CELL, CELL + MOVE);
            cells = grid;
        }
        int[] indices = CellGrid.near(grid, mob.m_20185_(), mob.m_20189_(), CELL);
        Player best = null;
        // -1 means no candidate yet, since real distances are never negative.
        double bestDistance = -1.0D;
        for (int index : indices) {
            ServerPlayer player = players.get(index);
            if (!EntitySelector.f_20408_.test(player)) {
                continue;
            }
            // First minimum by strict <.
            double dist = player.m_20275_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
            if (bestDistance == -1.0D || dist < bestDistance) {
                bestDistance = dist;
                best = player;
            }
        }
        // 16384 is 128 squared, so dist is compared as a squared distance. Example: with the mob
        // at (0, 0, 0) and a player at (130, 0, 0), the player is a candidate because 130 is
        // within the 144 reach, but 130 × 130 = 16900 exceeds 16384, so null is returned.
        return best != null && bestDistance <= RANGE * RANGE ? best : null;
    }

}
