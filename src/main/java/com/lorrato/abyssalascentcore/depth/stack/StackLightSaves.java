/*
 * Carries each boundary's per-chunk column layouts and sky marks across chunk unloads by writing
 * them into chunk data on save and reading them back on load. Loaded entries are not attached at
 * once: load puts them on a static queue, and takeQueued later drains it against the boundaries
 * grouped by dimension. Entries are matched by a hashed key built from the layout version and the
 * boundary's dimensions and heights. A boundary whose setup changed therefore does not pick up a
 * layout saved for another. clear empties the queue.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.ChunkDataEvent;

/**
 * The carved light kept in chunk data, per boundary.
 *
 * <p>Each boundary's columns are saved under its own key inside {@link #TAG}. Loaded entries
 * are queued until the boundaries exist and can claim them.
 */
final class StackLightSaves {

    /** Chunk data tag the carved light is kept under. */
    private static final String TAG = "aacore_stack_light";
    /** Part of every saved key, so layouts saved under another scheme are not matched. */
    private static final int LAYOUT_VERSION = 2;
    /** Loaded carved light waiting to be claimed by a matching boundary. */
    private static final Queue<Saved> SAVED = new ConcurrentLinkedQueue<>();

    private record Saved(ResourceKey<Level> dimension, long chunk,
            /** null marks a chunk that is all sky, otherwise the chunk's column layout, keyed by
             *  {@link #savedKey}. */
            Map<Integer, byte[]> layers) {}

    private StackLightSaves() {}

    /** Remember a chunk's saved light as it is read, to be claimed once the boundaries exist. */
    static void load(ChunkDataEvent.Load event) {
        // Tag type 10 is a compound; chunks with no compound under TAG add nothing.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !event.getData().m_128425_(TAG, 10)) return;
        CompoundTag saved = event.getData().m_128469_(TAG);
        Map<Integer, byte[]> layers = new HashMap<>();
        for (String key : saved.m_128431_()) {
            try {
                CompoundTag layer = saved.m_128469_(key);
                if (layer.m_128471_("sky")) {
                    // A sky entry takes precedence: its columns are not read.
                    layers.put(Integer.parseInt(key), null);
                    continue;
                }
                byte[] columns = layer.m_128463_("columns");
                // Only a full 256-byte layout, one byte per column of the 16×16 chunk, is kept; a
                // missing or short array drops that key.
                if (columns.length == 256) layers.put(Integer.parseInt(key), columns);
            } catch (NumberFormatException ignored) {
                // A key that is not ours.
            }
        }
        if (!layers.isEmpty()) {
            // Nothing is queued when no key parsed, so chunks saved with nothing of ours cost no
            // queue entry.
            SAVED.add(new Saved(level.m_46472_(), event.getChunk().m_7697_().m_45588_(), layers));
        }
    }

    /** Write the carved light of every boundary in this chunk's dimension, each under its own key. */
    static void save(ChunkDataEvent.Save event,
            Map<ResourceKey<Level>, List<StackBoundary>> byDimension) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        List<StackBoundary> here = byDimension.get(level.m_46472_());
        if (here == null) return;
        long chunk = event.getChunk().m_7697_().m_45588_();
        CompoundTag saved = new CompoundTag();
        for (StackBoundary boundary : here) {
            CompoundTag layer = new CompoundTag();
            byte[] columns = boundary.columns.get(chunk);
            // A sky mark wins over a stored layout. A boundary with neither for this chunk writes
            // no key at all.
            if (boundary.sky.contains(chunk)) {
                layer.m_128379_("sky", true);
            } else if (columns != null) {
                // The live array keeps changing as columns are reread, so a copy is written.
                layer.m_128382_("columns", columns.clone());
            } else {
                continue;
            }
            saved.m_128365_(Integer.toString(savedKey(boundary)), layer);
        }
        // TAG is written only when at least one boundary had data, leaving other chunks' data
        // untouched.
        if (!saved.m_128456_()) event.getData().m_128365_(TAG, saved);
    }

    /** Key a boundary's saved light is stored under: the layout version plus both dimensions
     *  and boundary heights. */
    private static int savedKey(StackBoundary boundary) {
        // Changing LAYOUT_VERSION, either dimension or either height changes the string and so the
        // hash, and earlier saves stop matching.
        return (LAYOUT_VERSION + "|" + boundary.above.m_135782_() + "|" + boundary.aboveY
                + "|" + boundary.below.m_135782_() + "|" + boundary.belowY).hashCode();
    }

    /** Attach the saved light that matches the boundaries just built. */
    static void takeQueued(Map<ResourceKey<Level>, List<StackBoundary>> current) {
        Saved saved;
        // The queue is drained fully each call. Entries for a dimension with no boundaries are
        // polled and dropped, not kept for later.
        while ((saved = SAVED.poll()) != null) {
            List<StackBoundary> here = current.get(saved.dimension());
            if (here == null) continue;
            for (StackBoundary boundary : here) {
                int key = savedKey(boundary);
                // Data the boundary already holds for this chunk, read live or claimed earlier,
                // wins over the saved copy.
                if (!saved.layers().containsKey(key)
                        || boundary.columns.containsKey(saved.chunk())
                        || boundary.sky.contains(saved.chunk())) continue;
                byte[] columns = saved.layers().get(key);
                if (columns == null) {
                    // Saved as all sky.
                    boundary.sky.add(saved.chunk());
                } else {
                    boundary.columns.put(saved.chunk(), columns);
                    // Claimed layouts are marked dirty so the next update re-carves that chunk's
                    // light; sky chunks are not, as they are never carved.
                    boundary.dirty.add(saved.chunk());
                }
            }
        }
    }

    /** Drop everything still queued. */
    static void clear() {
        SAVED.clear();
    }
}
