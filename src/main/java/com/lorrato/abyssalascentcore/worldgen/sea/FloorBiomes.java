/*
 * Rewrites a chunk's biomes so that each quart column takes the biome found at its seafloor.
 * matchFloors first probes one block column per quart column, at offset 2 inside each four-block
 * step, finding the floor with floor() and reading the biome already at the floor's quart. It then
 * rebuilds the chunk's biomes with a resolver that returns that floor biome above the floor up to
 * the quart of Y 218, and throughout the column below TUNNELS_TOP. Everywhere else the resolver
 * returns the biome the chunk already has.
 */
package com.lorrato.abyssalascentcore.worldgen.sea;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.RandomState;

// Gives each column's seafloor biome to the quarts above the floor, up to
// the scan top, and to the whole column below TUNNELS_TOP.
public final class FloorBiomes {
    // Below this block height, columns with a floor take the floor biome throughout.
    private static final int TUNNELS_TOP = 51;

    private FloorBiomes() {
    }

    public static void matchFloors(ChunkAccess chunk, RandomState random) {
        // Top of the copied range: quarts above the floor up to and including this one take the
        // floor biome.
        int topQuart = QuartPos.m_175400_(AbyssalSea.FLOOR_TOP);

        int[][] floorQuart = new int[4][4];
        Holder<Biome>[][] floorBiome = new Holder[4][4];
        var origin = chunk.m_7697_();
        int originX = origin.m_45604_();
        int originZ = origin.m_45605_();
        boolean any = false;
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                int x = originX + qx * 4 + 2;
                int z = originZ + qz * 4 + 2;
                int floor = floor(chunk, x, z);
                // Integer.MAX_VALUE marks a column with no floor, and the resolver then returns
                // the chunk's existing biome there.
                floorQuart[qx][qz] = Integer.MAX_VALUE;
                if (floor != Integer.MIN_VALUE) {
                    floorQuart[qx][qz] = QuartPos.m_175400_(floor);
                    floorBiome[qx][qz] = chunk.m_203495_(
                        QuartPos.m_175400_(x), floorQuart[qx][qz], QuartPos.m_175400_(z));
                    any = true;
                }
            }
        }

        // When no column has a floor the resolver would change nothing, so the chunk's biomes are
        // not rebuilt.
        if (any) {
            chunk.m_183442_((quartX, quartY, quartZ, sampler) -> {
                // The low two bits pick the column in the 4x4 grid, e.g. quartX 13 gives 1.
                int qx = quartX & 3;
                int qz = quartZ & 3;
                int floorQ = floorQuart[qx][qz];
                // The floor quart itself is left out; it already holds the biome being copied.
                if (floorQ != Integer.MAX_VALUE && quartY > floorQ && quartY <= topQuart) {
                    return floorBiome[qx][qz];
                }
                // Below TUNNELS_TOP the floor biome replaces the whole column.
                return floorQ != Integer.MAX_VALUE
                    && QuartPos.m_175402_(quartY) < TUNNELS_TOP ? floorBiome[qx][qz]
                    : chunk.m_203495_(quartX, quartY, quartZ);
            }, random.m_224579_());
        }
    }

    // The first solid block found under water, scanning down from Y 218;
    // MIN_VALUE if there is none.
    private static int floor(ChunkAccess chunk, int x, int z) {
        // Scanning starts at the same Y 218 used for topQuart and stops just above
        // chunk.m_141937_().
        var pos = new BlockPos.MutableBlockPos(x, AbyssalSea.FLOOR_TOP, z);
        boolean water = false;
        for (int y = AbyssalSea.FLOOR_TOP; y > chunk.m_141937_(); y--) {
            pos.m_142448_(y);
            BlockState state = chunk.m_8055_(pos);
            // A matching block sets the water flag, and a solid block while the flag is set is the
            // floor; any other block that fails m_60795_ clears the flag, so only m_60795_ blocks
            // may lie between the water and the floor.
            if (state.m_60713_(Blocks.f_49990_)) {
                water = true;
            } else if (water && state.m_280555_()) {
                return y;
            } else if (!state.m_60795_()) {
                water = false;
            }
        }
        return Integer.MIN_VALUE;
    }
}
