/*
 * Holds the two planes of one boundary between stacked dimensions, together with the mutable
 * per-chunk and per-column sets that the light update and the block-change hook share. An instance
 * is kept across boundary refreshes for as long as its planes are unchanged, so that state
 * survives. same() decides that reuse. inBand() and inReach() let a block change be sorted into
 * changed columns and dirty chunks.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One boundary of the dimension stack: the upper level's lowest row and the lower level's highest row, with the
 * per-chunk state the light update keeps for it.
 */
final class StackBoundary {
    final ResourceKey<Level> above;
    final int aboveY;
    final ResourceKey<Level> below;
    final int belowY;

    /** Chunk -> cached column layouts, one byte per column. */
    final Long2ObjectOpenHashMap<byte[]> columns = new Long2ObjectOpenHashMap<>();

    final LongSet sky = new LongOpenHashSet();

    /** Placed light per column, or -1 when unknown. */
    final Long2IntOpenHashMap lit = new Long2IntOpenHashMap();

    /** Chunks whose light may have changed. */
    final LongSet dirty = new LongOpenHashSet();

    /** Columns whose blocks changed in the boundary band. */
    final LongSet changed = new LongOpenHashSet();

    StackBoundary(
            ResourceKey<Level> above,
            int aboveY,
            ResourceKey<Level> below,
            int belowY) {
        // Makes get() on an unseen column return -1, the unknown marker, rather than 0, which the
        // debug output reads as no light placed.
        lit.defaultReturnValue(-1);
        this.above = above;
        this.aboveY = aboveY;
        this.below = below;
        this.belowY = belowY;
    }

    /** Two boundaries describe the same effect when they agree on both dimensions and both planes. */
    boolean same(
            StackBoundary other) {
        // Compares keys and planes rather than identity, so a freshly built boundary can be
        // matched against a live one.
        return above.equals(other.above) && below.equals(other.below) && aboveY == other.aboveY && belowY == other.belowY;
    }

    /** True when the y range overlaps the rows a column layout reads on either side, plus one. */
    boolean inBand(
            ResourceKey<Level> dimension,
            int yMin,
            int yMax) {
        // Range overlap test. With MAX_DEPTH 5 and aboveY 0, the upper side covers y 0 to 6; with
        // belowY 255, the lower side covers y 249 to 255.
        return (dimension.equals(above)
                        && yMax >= aboveY
                        && yMin <= aboveY + StackLightBridge.MAX_DEPTH + 1)
                || (dimension.equals(below)
                        && yMin <= belowY
                        && yMax >= belowY - StackLightBridge.MAX_DEPTH - 1);
    }

    /** True when a change at y lies within light range of the layout band on either side. */
    boolean inReach(
            ResourceKey<Level> dimension,
            int y) {
        // Extends the band by a full light radius of 15, so with MAX_DEPTH 5 and aboveY 0 this is
        // y 0 to 20. Rows past the plane on the outward side never count.
        return (dimension.equals(above)
                        && y >= aboveY
                        && y <= aboveY + StackLightBridge.MAX_DEPTH + 15)
                || (dimension.equals(below)
                        && y <= belowY
                        && y >= belowY - StackLightBridge.MAX_DEPTH - 15);
    }
}
