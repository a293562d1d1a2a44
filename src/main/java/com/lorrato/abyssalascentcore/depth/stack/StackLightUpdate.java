/*
 * Runs one step of light carrying for a boundary between two levels. update collects the chunks
 * around players near either side and gives newly loaded chunks a column layout or a sky mark. It
 * then rereads columns queued as changed and re-carves at most a few dirty chunks, leaving the
 * rest dirty for later calls. Re-carving compares each column's own light on the two sides and
 * hands the resulting placement to StackLightPlacement.apply. The boundary's columns, sky, dirty
 * and changed sets are shared with StackLightSaves.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Carrying the light that leaks through a boundary, chunk by chunk.
 *
 * <p>For the chunks near players, each chunk's column layout is read once, and light blocks are
 * placed on the darker side wherever the brighter side's light reaches through.
 */
final class StackLightUpdate {

    /** Chunks around each player, in each direction, that are carried. */
    private static final int RADIUS_CHUNKS = 4;
    /** Players further than this many blocks from the boundary are ignored. */
    private static final int NEAR_BOUNDARY = 96;
    /** Open-air columns at which a chunk is taken for sky and not read again. */
    private static final int SKY_COLUMNS = 230;

    /** Light fields built in one update; the remaining dirty chunks wait for the next. */
    private static final int FIELDS_PER_UPDATE = 4;

    private StackLightUpdate() {}

    /** Apply the boundary's current leak to its chunks. */
    static void update(StackBoundary boundary, ServerLevel above, ServerLevel below) {
        // One set for both levels, so a chunk seen from both sides is handled once.
        LongSet near = new LongOpenHashSet();
        nearbyChunks(above, boundary.aboveY, near);
        nearbyChunks(below, boundary.belowY, near);
        // With no player near either side nothing is read, and queued changes stay queued.
        if (near.isEmpty()) return;

        readNewLayouts(boundary, above, below, near);
        rereadChangedColumns(boundary, above, below);

        BlockPos.MutableBlockPos abovePos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos belowPos = new BlockPos.MutableBlockPos();
        int fields = 0;
        for (long chunk : near) {
            if (!boundary.dirty.contains(chunk)) continue;
            byte[] layout = boundary.columns.get(chunk);
            LevelChunk chunkAbove = StackLightLayout.loaded(above, chunk);
            LevelChunk chunkBelow = StackLightLayout.loaded(below, chunk);
            if (layout == null || chunkAbove == null || chunkBelow == null) continue;
            // The budget is checked only after unusable chunks are skipped and before dirty is
            // cleared, so the chunk that hits the limit stays dirty for the next call. Chunks
            // visit in hash order, not by distance.
            if (fields >= FIELDS_PER_UPDATE) return;
            boundary.dirty.remove(chunk);
            // A chunk whose columns are all closed returns 0 and does not use up the budget.
            fields += carryChunkLight(boundary, above, below, chunk, layout, abovePos, belowPos);
        }
    }

    /** Read the column layout of nearby loaded chunks that have none yet; a chunk that is
     *  mostly open air is marked as sky instead. */
    private static void readNewLayouts(StackBoundary boundary, ServerLevel above, ServerLevel below,
            LongSet near) {
        for (long chunk : near) {
            if (boundary.columns.containsKey(chunk) || boundary.sky.contains(chunk)) continue;
            LevelChunk chunkAbove = StackLightLayout.loaded(above, chunk);
            LevelChunk chunkBelow = StackLightLayout.loaded(below, chunk);
            if (chunkAbove == null || chunkBelow == null) continue;
            // Index i holds column x = i >> 4, z = i & 15 within the chunk, the same order
            // rereadChangedColumns writes back into.
            byte[] layout = new byte[256];
            int airBoth = 0;
            int x0 = ChunkPos.m_45592_(chunk) << 4, z0 = ChunkPos.m_45602_(chunk) << 4;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int i = 0; i < 256; i++) {
                int x = x0 + (i >> 4), z = z0 + (i & 0xF);
                layout[i] = StackLightLayout.layout(boundary, chunkAbove, chunkBelow, x, z);
                // A column counts as open air when its layout byte is 0 and the upper side's
                // boundary block is air.
                if (layout[i] == 0
                        && chunkAbove.m_8055_(pos.m_122178_(x, boundary.aboveY, z)).m_60795_()) {
                    airBoth++;
                }
            }
            // At 230 of 256 columns the chunk becomes sky for good: it is never read again, never
            // marked dirty and so never carved.
            if (airBoth >= SKY_COLUMNS) boundary.sky.add(chunk);
            else {
                boundary.columns.put(chunk, layout);
                boundary.dirty.add(chunk);
            }
        }
    }

    /** A block changed status: these columns read again and their chunk re-carves. Columns whose
     *  chunk is not loaded stay queued; columns of chunks without a layout are dropped. */
    private static void rereadChangedColumns(StackBoundary boundary, ServerLevel above, ServerLevel below) {
        if (boundary.changed.isEmpty()) return;
        LongSet keep = new LongOpenHashSet();
        for (long col : boundary.changed) {
            int x = StackLightLayout.columnX(col), z = StackLightLayout.columnZ(col);
            // Example: x = 37, z = -3 lies in chunk (2, -1), at index (5 << 4) | 13 = 93.
            long chunk = ChunkPos.m_45589_(x >> 4, z >> 4);
            byte[] layout = boundary.columns.get(chunk);
            // Columns of sky chunks and of chunks never read are dropped here, not queued.
            if (layout == null) continue;
            LevelChunk chunkAbove = StackLightLayout.loaded(above, chunk);
            LevelChunk chunkBelow = StackLightLayout.loaded(below, chunk);
            // An unloaded side keeps the column queued for a later update.
            if (chunkAbove == null || chunkBelow == null) {
                keep.add(col);
                continue;
            }
            // The byte is written into the array held in columns, so the change also reaches the
            // next save.
            layout[((x & 15) << 4) | (z & 15)] =
                    StackLightLayout.layout(boundary, chunkAbove, chunkBelow, x, z);
            boundary.dirty.add(chunk);
        }
        // changed is rebuilt from keep, so only columns whose chunk was unloaded survive.
        boundary.changed.clear();
        boundary.changed.addAll(keep);
    }

    /** Carry the light through one chunk's columns and place the changes. Returns the number of
     *  light fields built: 0 when no column can carry light, otherwise 1. */
    private static int carryChunkLight(StackBoundary boundary, ServerLevel above, ServerLevel below,
            long chunk, byte[] layout, BlockPos.MutableBlockPos abovePos, BlockPos.MutableBlockPos belowPos) {
        int x0 = ChunkPos.m_45592_(chunk) << 4, z0 = ChunkPos.m_45602_(chunk) << 4;
        int fields = 0;
        OwnLightField fieldAbove = null, fieldBelow = null;
        // -1 marks a column that cannot carry light; if every column is -1 the fields stay null
        // and each column is only cleared below.
        for (byte column : layout) {
            if (column != -1) {
                // Build the light fields only when some column can carry light.
                int cx = ChunkPos.m_45592_(chunk), cz = ChunkPos.m_45602_(chunk);
                // Each field covers 5 + 15 blocks past its boundary on its own side of the
                // boundary.
                fieldAbove = new OwnLightField(above, cx, cz,
                        boundary.aboveY, boundary.aboveY + 5 + 15);
                fieldBelow = new OwnLightField(below, cx, cz,
                        boundary.belowY - 5 - 15, boundary.belowY);
                fields++;
                break;
            }
        }
        for (int i = 0; i < 256; i++) {
            int x = x0 + (i >> 4), z = z0 + (i & 0xF);
            long col = StackLightLayout.column(x, z);
            // Clearing passes 0, so apply never reads the null fields.
            if (layout[i] == -1) {
                StackLightPlacement.apply(boundary, col, above, below, x, z, 0);
                continue;
            }
            // Low three bits are the depth on the upper side, the next three the depth on the
            // lower side.
            int depthA = layout[i] & 0x7, depthB = (layout[i] >> 3) & 0x7;
            abovePos.m_122178_(x, boundary.aboveY + depthA, z);
            belowPos.m_122178_(x, boundary.belowY - depthB, z);
            // Each block of depth plus one for the boundary itself is one level lost. Example:
            // depthA 1, depthB 2 gives loss 4.
            int loss = depthA + depthB + 1;
            int fromAbove = StackLightLevels.ownLight(above, fieldAbove, abovePos);
            int fromBelow = StackLightLevels.ownLight(below, fieldBelow, belowPos);
            int wanted = 0;
            // Strict: unless one side outshines the other by more than the loss, nothing is placed.
            if (fromAbove - loss > fromBelow) {
                // Continuing the example: 12 from above and 3 from below gives 12 - 4 = 8 > 3, so
                // a level 8 block goes in the lower level at belowY - 2, the cell whose light was
                // read.
                wanted = StackLightPlacement.placement(true, depthB, fromAbove - loss);
            } else if (fromBelow - loss > fromAbove) {
                // The mirror case places in the upper level at aboveY + depthA.
                wanted = StackLightPlacement.placement(false, depthA, fromBelow - loss);
            }
            // A tie, or a gap no larger than the loss, leaves wanted at 0 and removes any earlier
            // block.
            StackLightPlacement.apply(boundary, col, above, below, x, z, wanted);
        }
        return fields;
    }

    /** Mark chunks within {@link #RADIUS_CHUNKS} of each non-spectator player near the boundary,
     *  full square. */
    private static void nearbyChunks(ServerLevel level, int boundaryY, LongSet into) {
        for (ServerPlayer player : level.m_6907_()) {
            // Spectators are skipped, as is anyone more than 96 blocks above or below this level's
            // boundary height.
            if (player.m_5833_()
                    || Math.abs(player.m_20186_() - boundaryY) > NEAR_BOUNDARY) continue;
            int cx = player.m_146903_() >> 4, cz = player.m_146907_() >> 4;
            // Each player adds a 9×9 square of chunk positions; the set drops overlaps between
            // players.
            for (int dx = -RADIUS_CHUNKS; dx <= RADIUS_CHUNKS; dx++) {
                for (int dz = -RADIUS_CHUNKS; dz <= RADIUS_CHUNKS; dz++) {
                    into.add(ChunkPos.m_45589_(cx + dx, cz + dz));
                }
            }
        }
    }
}
