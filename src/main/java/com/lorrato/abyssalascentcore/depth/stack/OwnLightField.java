/*
 * Computes block light for a 46-by-46 column area centred on one chunk, over a y range clamped to
 * the level, by reading block states from the surrounding loaded chunks. The constructor does all
 * the work. It records opacity and emission per cell, seeds every emitting cell into a queue per
 * brightness, then floods outward from level 15 downward. After that, at() only reads the finished
 * byte array. Cells in chunks that are not loaded keep opacity 0 and light 0, so light passes
 * through them as through air.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Block light around one chunk, computed from the chunks' block states instead of the level's light engine.
 *
 * <p>The field covers the chunk plus a margin of one light radius on each side, so every source that can reach the
 * chunk is included. Light blocks count as transparent and dark.
 */
final class OwnLightField {
    private static final int MARGIN = 15;
    /**
     * 46 cells per side. Because x0 is always one past a chunk edge (16 * chunkX - 15), the field
     * spans exactly three chunks per axis; for example, chunkX 2 covers x 17 to 62 in chunks 1 to
     * 3.
     */
    private static final int WIDTH = 16 + MARGIN * 2;

    private final int x0;
    private final int z0;
    private final int yLow;
    private final int height;
    /**
     * One brightness per cell from 0 to 15, laid out by index(). It is empty when the y range is
     * empty, and at() then always returns 0.
     */
    private final byte[] light;

    OwnLightField(
            ServerLevel level,
            int chunkX,
            int chunkZ,
            int yLow,
            int yHigh) {
        x0 = (chunkX << 4) - MARGIN;
        z0 = (chunkZ << 4) - MARGIN;
        // Clamped to the level's build height.
        this.yLow = Math.max(yLow, level.m_141937_());
        // Inclusive count of rows; for example, yLow -64 and yHigh -60 give 5. A yHigh below yLow
        // makes this zero or negative, which the volume check below turns into an empty field.
        height = Math.min(yHigh, level.m_151558_() - 1) - this.yLow + 1;
        int volume = WIDTH * WIDTH * Math.max(0, height);
        light = new byte[volume];
        if (volume == 0) return;
        byte[] opacity = new byte[volume];
        // Bucket queue: lists[b] holds the indices of cells that reached brightness b, and
        // counts[b] says how many of its entries are in use.
        int[][] lists = new int[16][];
        int[] counts = new int[16];
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        int chunkX0 = x0 >> 4;
        int chunkZ0 = z0 >> 4;
        // The 3-by-3 chunks the field overlaps are fetched once, so the cell loop below does an
        // array lookup per column instead of a chunk lookup per cell.
        LevelChunk[][] loaded =
                new LevelChunk[(x0 + WIDTH - 1 >> 4) - chunkX0 + 1][(z0 + WIDTH - 1 >> 4) - chunkZ0 + 1];
        for (int cx = 0; cx < loaded.length; cx++) {
            for (int cz = 0; cz < loaded[cx].length; cz++) {
                loaded[cx][cz] = level.m_7726_().m_7131_(chunkX0 + cx, chunkZ0 + cz);
            }
        }
        // Read opacity and emission of every non-air cell in loaded chunks and seed the sources.
        for (int dx = 0; dx < WIDTH; dx++) {
            int x = x0 + dx;
            for (int dz = 0; dz < WIDTH; dz++) {
                int z = z0 + dz;
                LevelChunk chunk = loaded[(x >> 4) - chunkX0][(z >> 4) - chunkZ0];
                // Cells of an absent chunk keep opacity 0 and light 0, so they pass light on like
                // air.
                if (chunk == null) continue;
                for (int dy = 0; dy < height; dy++) {
                    int wy = this.yLow + dy;
                    LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(wy));
                    if (section.m_188008_()) continue;
                    BlockState block = section.m_62982_(x & 15, wy & 15, z & 15);
                    if (block.m_60795_()) continue;
                    int i = index(dx, dy, dz);
                    cell.m_122178_(x, wy, z);
                    // Light blocks get opacity 0 and no emission, whatever their own state
                    // reports.
                    boolean ours = block.m_60713_(Blocks.f_152480_);
                    opacity[i] = (byte) (ours ? 0 : Math.min(15, block.m_60739_(level, cell)));
                    int emission = ours ? 0 : Math.min(15, block.getLightEmission(level, cell));
                    if (emission > 0) {
                        light[i] = (byte) emission;
                        push(lists, counts, emission, i);
                    }
                }
            }
        }
        // Flood from the brightest level down; a queued cell whose light has since risen is skipped.
        for (int level15 = 15; level15 > 1; level15--) {
            for (int k = 0; k < counts[level15]; k++) {
                int i = lists[level15][k];
                // Stale entry: the cell was raised to a higher level after being queued here and
                // has already spread from that level.
                if (light[i] != level15) continue;
                // Inverse of index(): for example, i 2211 gives dy 1, rest 95, dx 2 and dz 3.
                int dy = i / (WIDTH * WIDTH);
                int rest = i % (WIDTH * WIDTH);
                int dx = rest / WIDTH;
                int dz = rest % WIDTH;
                spread(lists, counts, opacity, level15, dx + 1, dy, dz);
                spread(lists, counts, opacity, level15, dx - 1, dy, dz);
                spread(lists, counts, opacity, level15, dx, dy + 1, dz);
                spread(lists, counts, opacity, level15, dx, dy - 1, dz);
                spread(lists, counts, opacity, level15, dx, dy, dz + 1);
                spread(lists, counts, opacity, level15, dx, dy, dz - 1);
            }
        }
    }

    /** Passes light from a cell at brightness {@code from} into a neighbour, losing at least one level. */
    private void spread(
            int[][] lists,
            int[] counts,
            byte[] opacity,
            int from,
            int dx,
            int dy,
            int dz) {
        if (dx < 0 || dz < 0 || dy < 0 || dx >= WIDTH || dz >= WIDTH || dy >= height) return;
        int i = index(dx, dy, dz);
        // Opacity 15 stops light entirely. Opacity 0 still costs one level, so from 14 a cell of
        // opacity 3 gets 11 and an open cell gets 13.
        if (opacity[i] >= 15) return;
        int to = from - Math.max(1, opacity[i]);
        // Light only ever rises. A neighbour that is already at least as bright is left alone and
        // not queued again.
        if (to > light[i]) {
            light[i] = (byte) to;
            push(lists, counts, to, i);
        }
    }

    /**
     * Appends a cell index to its brightness bucket, creating the array at 64 entries and doubling
     * it whenever it is full.
     */
    private static void push(
            int[][] lists,
            int[] counts,
            int brightness,
            int i) {
        if (lists[brightness] == null) {
            lists[brightness] = new int[64];
        } else if (counts[brightness] == lists[brightness].length) {
            lists[brightness] = Arrays.copyOf(lists[brightness], counts[brightness] * 2);
        }
        lists[brightness][counts[brightness]++] = i;
    }

    private int index(
            int dx,
            int dy,
            int dz) {
        // y-major, then x, then z; for example, (dx 2, dy 1, dz 3) gives (46 + 2) * 46 + 3 = 2211.
        return (dy * WIDTH + dx) * WIDTH + dz;
    }

    /** Block light at a cell, or 0 outside the computed region. */
    int at(
            int x,
            int y,
            int z) {
        // Converts world coordinates to field offsets. Anything outside the 46-by-46 area or the
        // clamped y range reads as 0.
        int dx = x - x0;
        int dy = y - yLow;
        int dz = z - z0;
        if (dx < 0 || dz < 0 || dy < 0 || dx >= WIDTH || dz >= WIDTH || dy >= height) return 0;
        return light[index(dx, dy, dz)];
    }
}
