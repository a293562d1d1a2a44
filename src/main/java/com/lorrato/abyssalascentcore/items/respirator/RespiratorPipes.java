/*
 * Keeps a reverse index from block and chunk positions to the respirators whose pipes read them,
 * so that a relevant change can call pipesChanged on each reader. A respirator hands over its
 * positions as a Watched record through watch. Watch first drops the previous record via forget,
 * then adds the new one to the per-dimension BLOCKS and CHUNKS indexes. Block changes are checked
 * and dispatched at once on the server thread. Chunk loads and unloads are queued from their event
 * handlers and drained at the end of the server tick. Level unload and server stop discard the
 * indexes.
 */
package com.lorrato.abyssalascentcore.items.respirator;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Tells respirators when the blocks or chunks their pipes depend on change. Each respirator registers the blocks and
// chunks it reads, and is looked up in reverse when one of them changes.
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class RespiratorPipes {

    // dimension -> blocks it reads -> the respirators that watch them
    private static final Map<ResourceKey<Level>, Long2ObjectOpenHashMap<Set<RespiratorBlockEntity>>> BLOCKS =
            new ConcurrentHashMap<>();
    // dimension -> chunks it reads -> the respirators that watch them
    private static final Map<ResourceKey<Level>, Long2ObjectOpenHashMap<Set<RespiratorBlockEntity>>> CHUNKS =
            new ConcurrentHashMap<>();
    // What this respirator watches right now, so it can be unwatched again.
    private static final Map<RespiratorBlockEntity, Watched> WATCHED =
            Collections.synchronizedMap(new IdentityHashMap<>());
    // Chunk loads and unloads, handled at the end of the server tick.
    private static final Queue<Chunk> CHUNK_EVENTS = new ConcurrentLinkedQueue<>();

    private RespiratorPipes() {
    }

    /**
     * One respirator's reads, as long positions grouped by dimension. Forget removes exactly these
     * positions from the indexes, so the record's sets must not change after being passed to
     * watch.
     */
    record Watched(
            Map<ResourceKey<Level>, LongOpenHashSet> blocks,
            Map<ResourceKey<Level>, LongOpenHashSet> chunks) {
    }

    /**
     * A queued chunk event: its dimension and the chunk position as the long key looked up in
     * CHUNKS. Loads and unloads share this form and lead to the same pipesChanged call.
     */
    private record Chunk(ResourceKey<Level> dimension, long pos) {
    }

    // Unwatch before watching again.
    static void watch(RespiratorBlockEntity respirator, Watched watched) {
        // Without this, positions from the previous record would keep pointing at the respirator
        // after it stopped reading them.
        forget(respirator);
        WATCHED.put(respirator, watched);
        // Every position in the record gets the respirator added to its identity set, creating
        // dimension maps and sets as needed.
        add(BLOCKS, watched.blocks(), respirator);
        add(CHUNKS, watched.chunks(), respirator);
    }

    static void forget(RespiratorBlockEntity respirator) {
        Watched watched = WATCHED.remove(respirator);
        // Never watched, or already forgotten: there is nothing to remove.
        if (watched == null) {
            return;
        }
        remove(BLOCKS, watched.blocks(), respirator);
        remove(CHUNKS, watched.chunks(), respirator);
    }

    // A block someone watches has changed.
    public static void blockChanged(Level level, BlockPos pos, BlockState was, BlockState now) {
        // Levels with f_46443_ set are ignored, which is the flag Respirators.side uses to pick
        // its client map. Changes that matters rejects are also ignored, before any map is read.
        if (level.f_46443_ || !matters(was, now)) {
            return;
        }
        // The maps are only read on the server thread.
        if (level.m_7654_() == null || !level.m_7654_().m_18695_()) {
            return;
        }
        // pos.m_121878_() has to produce the same long that was put into Watched.blocks for this
        // position, otherwise the lookup misses.
        Long2ObjectOpenHashMap<Set<RespiratorBlockEntity>> dimension = BLOCKS.get(level.m_46472_());
        Set<RespiratorBlockEntity> watching = dimension == null ? null : dimension.get(pos.m_121878_());
        if (watching == null) {
            return;
        }
        for (RespiratorBlockEntity respirator : watching) {
            // The respirator standing in the changed block itself is skipped.
            if (respirator.m_58904_() != level || !respirator.m_58899_().equals(pos)) {
                // A respirator at the same coordinates in a different level is still told, since
                // only the pair of level and position identifies the skipped one.
                respirator.pipesChanged();
            }
        }
    }

    // Only a pipe appearing or disappearing, or a respirator being placed or removed, matters.
    private static boolean matters(BlockState was, BlockState now) {
        // Example: stone replaced by a pipe gives false != true, so it matters. One pipe state
        // replaced by another gives true != true, which is false, so that change matters only if
        // either side is a respirator.
        return was.m_60734_() instanceof RespiratorPipeBlock != now.m_60734_() instanceof RespiratorPipeBlock
                || was.m_60734_() instanceof RespiratorBlock || now.m_60734_() instanceof RespiratorBlock;
    }

    // Chunks load and unload. Queued here and handled at the end of the server tick.
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        queue(event);
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        queue(event);
    }

    private static void queue(ChunkEvent event) {
        // Only dimensions that have a CHUNKS map are queued. Remove never drops a dimension's map,
        // so once a dimension has been watched its chunk events keep being queued until level
        // unload or server stop.
        if (event.getLevel() instanceof ServerLevel level && CHUNKS.containsKey(level.m_46472_())) {
            CHUNK_EVENTS.add(new Chunk(level.m_46472_(), event.getChunk().m_7697_().m_45588_()));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The START phase returns here, so the queue is drained once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Load and unload are not told apart: every respirator watching the chunk is told its
        // pipes changed. Events for chunks nobody watches any more are simply dropped.
        for (Chunk chunk; (chunk = CHUNK_EVENTS.poll()) != null; ) {
            Long2ObjectOpenHashMap<Set<RespiratorBlockEntity>> dimension = CHUNKS.get(chunk.dimension());
            Set<RespiratorBlockEntity> watching = dimension == null ? null : dimension.get(chunk.pos());
            if (watching != null) {
                watching.forEach(RespiratorBlockEntity::pipesChanged);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Only the indexes are dropped. WATCHED keeps its records, and a later forget finds no
            // dimension map for them and skips those positions.
            BLOCKS.remove(level.m_46472_());
            CHUNKS.remove(level.m_46472_());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Every static collection is emptied, so nothing carries over to a server started later in
        // the same process.
        BLOCKS.clear();
        CHUNKS.clear();
        WATCHED.clear();
        CHUNK_EVENTS.clear();
    }

    private static void add(
            Map<ResourceKey<Level>, Long2ObjectOpenHashMap<Set<RespiratorBlockEntity>>> index,
            Map<ResourceKey<Level>, LongOpenHashSet> positions,
            RespiratorBlockEntity respirator) {
        positions.forEach((dimension, longs) -> {
            Long2ObjectOpenHashMap<Set<RespiratorBlockEntity>> here =
                    index.computeIfAbsent(dimension, key -> new Long2ObjectOpenHashMap<>());
            longs.forEach(pos -> {
                // Identity set: respirators are compared by reference.
                Set<RespiratorBlockEntity> watching = here.get(pos);
                // The first watcher of a position creates the set and later ones share it. Adding
                // the same respirator twice leaves a single entry.
                if (watching == null) {
                    here.put(pos, watching = Collections.newSetFromMap(new IdentityHashMap<>()));
                }
                watching.add(respirator);
            });
        });
    }

    private static void remove(
            Map<ResourceKey<Level>, Long2ObjectOpenHashMap<Set<RespiratorBlockEntity>>> index,
            Map<ResourceKey<Level>, LongOpenHashSet> positions,
            RespiratorBlockEntity respirator) {
        positions.forEach((dimension, longs) -> {
            Long2ObjectOpenHashMap<Set<RespiratorBlockEntity>> here = index.get(dimension);
            // No map for the dimension, for example after onLevelUnload, so there is nothing to
            // remove there.
            if (here == null) {
                return;
            }
            longs.forEach(pos -> {
                Set<RespiratorBlockEntity> watching = here.get(pos);
                // The position's set is removed only when this respirator was in it and it is now
                // empty. The dimension's map itself stays even when no positions are left.
                if (watching != null && watching.remove(respirator) && watching.isEmpty()) {
                    // Don't keep empty sets around for every position ever watched.
                    here.remove(pos);
                }
            });
        });
    }
}
