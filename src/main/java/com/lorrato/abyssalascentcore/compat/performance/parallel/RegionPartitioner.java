/*
 * Groups positions into connected regions using a reusable hash table and union-find. begin sets
 * the cube size, and addMob and addPlayer queue coordinates. partition hashes each point to its
 * cube, unions every pair of occupied touching cubes and numbers the components, which are then
 * read per region as compact member lists. Players take part in the joining, so a player's cube
 * between two mob groups links them into one region, yet a region only exists if it holds a mob.
 * All buffers are instance fields reused across rounds, so one instance serves one caller at a
 * time.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import java.util.Arrays;

/** Splits mobs into independent regions: each position falls into a cube of the cell size,
 *  touching cubes join, and mobs in joined cubes share a region. Pure data in, pure data out. */
public final class RegionPartitioner {

    /** The 13 unique neighbour offsets, so every adjacent cube pair unions exactly once. */
    private static final int[][] HALF_NEIGHBOURS = halfNeighbours();

    /** Cube coordinates are packed 21 bits per axis into the key. */
    private static final int AXIS_MASK = (1 << 21) - 1;

    /**
     * Edge of a cube in world units; begin clamps it to at least 1, so the division in slotFor is
     * never by zero.
     */
    private int cellSize = 64;

    private int mobCount;
    private int playerCount;
    private double[] mobX = new double[64];
    private double[] mobY = new double[64];
    private double[] mobZ = new double[64];
    private double[] playerX = new double[16];
    private double[] playerY = new double[16];
    private double[] playerZ = new double[16];

    /** Cube hash table with linear probing, kept in parallel arrays. A slot is live in the current
     *  round when {@code stamps[slot] == stamp}. */
    private long[] keys = new long[256];
    private int[] stamps = new int[256];
    private int[] parent = new int[256];
    private int[] regionOfRoot = new int[256];
    private int[] used = new int[256];
    private int[] cubeX = new int[256];
    private int[] cubeY = new int[256];
    private int[] cubeZ = new int[256];
    /**
     * Round number; slots stamped with an older value count as empty, so the table needs no
     * clearing between rounds.
     */
    private int stamp;
    private int usedCount;
    /**
     * mask wraps probing, and shift keeps the top bits of the hashed key as the starting slot;
     * both follow the table length.
     */
    private int mask;
    private int shift;

    /**
     * Cube slot of each queued mob and player, filled by partition.
     */
    private int[] mobSlot = new int[64];
    private int[] playerSlot = new int[16];

    /** Partition result: mob -> dense region id, then region -> its mob indices as CSR */
    private int[] mobRegion = new int[64];
    private int regions;
    private int[] regionStart = new int[17];
    private int[] regionFill = new int[16];
    private int[] members = new int[64];
    private boolean[] regionHasPlayer = new boolean[16];

    /**
     * Keeps the offsets whose first non-zero component is positive, one of each opposite pair
     * among the 26 neighbours: (1,0,0) is kept and (-1,0,0) dropped, giving 13.
     */
    private static int[][] halfNeighbours() {
        int[][] out = new int[13][];
        int n = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx > 0 || (dx == 0 && dy > 0) || (dx == 0 && dy == 0 && dz > 0)) {
                        out[n++] = new int[]{dx, dy, dz};
                    }
                }
            }
        }
        return out;
    }

    /** Reset for one round; buffers grow to the largest round seen and stay */
    public void begin(int size) {
        // Counts are reset but the arrays are kept, so results from the earlier round become
        // invalid.
        cellSize = Math.max(1, size);
        mobCount = 0;
        playerCount = 0;
        regions = 0;
    }

    public void addMob(double x, double y, double z) {
        if (mobCount == mobX.length) {
            // Doubling from the initial 64 keeps additions amortized constant.
            int grown = mobCount * 2;
            mobX = Arrays.copyOf(mobX, grown);
            mobY = Arrays.copyOf(mobY, grown);
            mobZ = Arrays.copyOf(mobZ, grown);
        }
        mobX[mobCount] = x;
        mobY[mobCount] = y;
        mobZ[mobCount] = z;
        mobCount++;
    }

    public void addPlayer(double x, double y, double z) {
        if (playerCount == playerX.length) {
            int grown = playerCount * 2;
            playerX = Arrays.copyOf(playerX, grown);
            playerY = Arrays.copyOf(playerY, grown);
            playerZ = Arrays.copyOf(playerZ, grown);
        }
        playerX[playerCount] = x;
        playerY[playerCount] = y;
        playerZ[playerCount] = z;
        playerCount++;
    }

    public void partition() {
        // Players share the table with mobs, so both counts size it.
        prepareTable(mobCount + playerCount);
        mobSlot = ensure(mobSlot, mobCount);
        playerSlot = ensure(playerSlot, playerCount);
        for (int i = 0; i < mobCount; i++) {
            mobSlot[i] = slotFor(mobX[i], mobY[i], mobZ[i]);
        }
        for (int i = 0; i < playerCount; i++) {
            playerSlot[i] = slotFor(playerX[i], playerY[i], playerZ[i]);
        }
        joinTouchingCubes();
        assignRegions();
    }

    /** Grows the table to a power of two of at least twice {@code points} (at most 50% load, so
     *  probing always ends) and starts a new round. {@code stamp} retires the previous round's
     *  slots without touching the arrays; growth resets it. */
    private void prepareTable(int points) {
        // Example: 100 points gives max(16, 199) = 199, whose highest bit 128 is doubled to 256,
        // holding 200 at half load; the smallest result is 32.
        int capacity = Integer.highestOneBit(Math.max(16, points * 2 - 1)) << 1;
        // The table only grows: a smaller round keeps the larger arrays, and its load stays below
        // half.
        if (capacity > keys.length) {
            keys = new long[capacity];
            stamps = new int[capacity];
            parent = new int[capacity];
            regionOfRoot = new int[capacity];
            used = new int[capacity];
            cubeX = new int[capacity];
            cubeY = new int[capacity];
            cubeZ = new int[capacity];
            stamp = 0;
        }
        mask = keys.length - 1;
        // Example: 256 slots gives a shift of 56, so the top 8 hash bits select a slot from 0 to
        // 255.
        shift = 64 - Integer.numberOfTrailingZeros(keys.length);
        stamp++;
        if (stamp == Integer.MAX_VALUE) {
            // Stamp about to overflow: clear and start again from 1
            Arrays.fill(stamps, 0);
            stamp = 1;
        }
        usedCount = 0;
    }

    private static int[] ensure(int[] array, int needed) {
        return array.length >= needed ? array : new int[Math.max(needed, array.length * 2)];
    }

    private int slotFor(double x, double y, double z) {
        // floor rounds toward minus infinity, so with cell 64 the value x = -1 lands in cube -1
        // and x = 63.9 in cube 0, rather than both in 0.
        int cx = (int) Math.floor(x / cellSize);
        int cy = (int) Math.floor(y / cellSize);
        int cz = (int) Math.floor(z / cellSize);
        long key = key(cx, cy, cz);
        // Multiplying and keeping the top bits spreads nearby keys across the table; probing then
        // walks forward with wraparound.
        int slot = (int) ((key * 0x9E3779B97F4A7C15L) >>> shift);
        // Only slots stamped this round are occupied, so the first stale slot is free to take.
        while (stamps[slot] == stamp) {
            if (keys[slot] == key) {
                return slot;
            }
            slot = (slot + 1) & mask;
        }
        stamps[slot] = stamp;
        keys[slot] = key;
        // A new cube starts as its own root with no region yet.
        parent[slot] = slot;
        regionOfRoot[slot] = -1;
        cubeX[slot] = cx;
        cubeY[slot] = cy;
        cubeZ[slot] = cz;
        // used lists the occupied slots, so later passes skip the empty part of the table.
        used[usedCount++] = slot;
        return slot;
    }

    private int lookup(int cx, int cy, int cz) {
        long key = key(cx, cy, cz);
        int slot = (int) ((key * 0x9E3779B97F4A7C15L) >>> shift);
        while (stamps[slot] == stamp) {
            if (keys[slot] == key) {
                return slot;
            }
            slot = (slot + 1) & mask;
        }
        // An unoccupied neighbour cube returns -1 and joins nothing.
        return -1;
    }

    private static long key(int cx, int cy, int cz) {
        // Each axis keeps its low 21 bits in two's complement, so cube -1 packs as all 21 bits
        // set.
        return ((long) (cx & AXIS_MASK) << 42) | ((long) (cy & AXIS_MASK) << 21) | (cz & AXIS_MASK);
    }

    private int find(int slot) {
        while (parent[slot] != slot) {
            parent[slot] = parent[parent[slot]]; // path halving keeps the walk near constant
            slot = parent[slot];
        }
        return slot;
    }

    /** Fuse every adjacent occupied cube pair */
    private void joinTouchingCubes() {
        for (int i = 0; i < usedCount; i++) {
            int slot = used[i];
            for (int[] offset : HALF_NEIGHBOURS) {
                int other = lookup(cubeX[slot] + offset[0], cubeY[slot] + offset[1], cubeZ[slot] + offset[2]);
                if (other >= 0) {
                    // Linking one root under the other merges the two sets; calling find on both
                    // first ensures that roots are linked, never inner nodes.
                    parent[find(slot)] = find(other);
                }
            }
        }
    }

    /** Numbers regions densely in mob order, leaving components without mobs at -1, then builds
     *  the region member lists and marks which regions hold a player */
    private void assignRegions() {
        mobRegion = ensure(mobRegion, mobCount);
        members = ensure(members, mobCount);
        regions = 0;
        for (int i = 0; i < mobCount; i++) {
            // Example: mobs 0 and 2 in one component and mob 1 in another get regions 0, 1, 0,
            // numbered by first appearance.
            int root = find(mobSlot[i]);
            if (regionOfRoot[root] < 0) {
                regionOfRoot[root] = regions++;
            }
            mobRegion[i] = regionOfRoot[root];
        }

        // Region arrays grow to twice the need, leaving room for later rounds with more regions.
        if (regionStart.length < regions + 1) {
            regionStart = new int[regions * 2 + 1];
            regionFill = new int[regions * 2];
            regionHasPlayer = new boolean[regions * 2];
        }
        Arrays.fill(regionStart, 0, regions + 1, 0);
        Arrays.fill(regionHasPlayer, 0, regions, false);
        // Counting sort: with regions 0, 1, 0 the counts make regionStart 0, 2, 1, the prefix sums
        // turn it into 0, 2, 3, and members becomes 0, 2, 1.
        for (int i = 0; i < mobCount; i++) {
            regionStart[mobRegion[i] + 1]++;
        }
        for (int r = 0; r < regions; r++) {
            regionStart[r + 1] += regionStart[r];
        }
        // regionFill serves as a per-region write cursor, so regionStart stays intact for the
        // readers.
        System.arraycopy(regionStart, 0, regionFill, 0, regions);
        for (int i = 0; i < mobCount; i++) {
            members[regionFill[mobRegion[i]]++] = i;
        }

        for (int i = 0; i < playerCount; i++) {
            // Components holding only players have no region (-1) and mark nothing.
            int region = regionOfRoot[find(playerSlot[i])];
            if (region >= 0) {
                regionHasPlayer[region] = true;
            }
        }
    }

    // ---- results: valid from partition() until the next begin() ----

    public int regionCount() {
        return regions;
    }

    public int mobCount() {
        return mobCount;
    }

    public int regionSize(int region) {
        // A region's members lie between its own start and the next region's start.
        return regionStart[region + 1] - regionStart[region];
    }

    /** The {@code n}-th mob index in {@code region} */
    public int member(int region, int n) {
        return members[regionStart[region] + n];
    }

    public int regionOf(int mob) {
        return mobRegion[mob];
    }

    /** Cube x coordinate of mob {@code mob}'s cube */
    public int mobCubeX(int mob) {
        // Reads the slot recorded by partition, so the answer holds only until the next partition
        // reuses the table.
        return cubeX[mobSlot[mob]];
    }

    public int mobCubeZ(int mob) {
        return cubeZ[mobSlot[mob]];
    }

    public boolean hasPlayer(int region) {
        return regionHasPlayer[region];
    }

    /** Mob count of the largest region */
    public int largestRegion() {
        // Returns 0 when there are no regions.
        int largest = 0;
        for (int r = 0; r < regions; r++) {
            largest = Math.max(largest, regionSize(r));
        }
        return largest;
    }
}
