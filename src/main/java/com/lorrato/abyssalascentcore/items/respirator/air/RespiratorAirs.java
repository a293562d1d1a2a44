/*
 * Schedules and distributes the air area of every respirator, keeping one RespiratorArea per
 * respirator position per dimension. Start and stop create and drop areas. Block changes and
 * queued chunk loads mark the affected areas and put them in BUSY. At the end of each server tick,
 * loaded chunks are matched to waiting areas and busy areas are stepped until the work budget runs
 * out. Areas with unsent results are then pushed to players tracking the respirator's chunk, at
 * most once per SEND_EVERY ticks. Chunk watch events send or blank areas for single players.
 */
package com.lorrato.abyssalascentcore.items.respirator.air;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Keeps each respirator's air up to date, one area per respirator. Areas are worked on within a budget per tick,
// redone when a watched block changes or an awaited chunk loads, and sent to the players watching the respirator's
// chunk.
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class RespiratorAirs {

    // Work spent per tick across all busy areas.
    private static final int BUDGET = 3000;
    // Minimum ticks between two sends of the same area.
    private static final int SEND_EVERY = 10;
    /**
     * Only read through cap(); nothing in this class limits an area with it.
     */
    private static final int CAP = 500;
    // dimension -> respirator -> its area.
    private static final Map<ResourceKey<Level>, Map<BlockPos, RespiratorArea>> AREAS = new ConcurrentHashMap<>();
    // The areas with work waiting, served in order; one that is still busy after a step goes back to the end.
    private static final Set<RespiratorArea> BUSY = Collections.synchronizedSet(new LinkedHashSet<>());
    // Loaded chunks, handled on the server tick.
    private static final Queue<Loaded> LOADED = new ConcurrentLinkedQueue<>();

    private RespiratorAirs() {
    }

    public static void start(ServerLevel level, BlockPos pos) {
        Map<BlockPos, RespiratorArea> areas =
                AREAS.computeIfAbsent(level.m_46472_(), dimension -> new HashMap<>());
        // A respirator that already has an area keeps it, so a second start does not restart its
        // work.
        if (areas.containsKey(pos)) {
            return;
        }
        RespiratorArea area = new RespiratorArea(level, pos);
        areas.put(area.respirator, area);
        // New areas go to the end of the queue and are stepped by work once the areas ahead of
        // them have been served.
        BUSY.add(area);
    }

    // Drops the area and tells the watching players it is gone.
    public static void stop(ServerLevel level, BlockPos pos) {
        Map<BlockPos, RespiratorArea> areas = AREAS.get(level.m_46472_());
        RespiratorArea area = areas == null ? null : areas.remove(pos);
        if (area != null) {
            // Taken out of BUSY and AREAS first, so work cannot step it again and no tick sends
            // it.
            BUSY.remove(area);
            area.clear();
            for (ServerPlayer player : watching(area)) {
                AbyssalNetwork.sendRespiratorAir(
                        player, level.m_46472_(), area.respirator, new long[0], false);
            }
        }
    }

    // Size of this respirator's area, or zero if it has none.
    public static int breathable(Level level, BlockPos pos) {
        RespiratorArea area = area(level, pos);
        return area == null ? 0 : area.size();
    }

    public static int cap() {
        return CAP;
    }

    // Sends the respirator's current area to this player alone.
    public static void show(ServerPlayer player, BlockPos pos) {
        RespiratorArea area = area(player.m_9236_(), pos);
        if (area != null) {
            // The only send passing true; every other send in this class passes false.
            AbyssalNetwork.sendRespiratorAir(
                    player, area.level.m_46472_(), area.respirator, area.blocks(), true);
        }
    }

    // Marks the areas watching a changed block, if the change matters to air.
    public static void blockChanged(Level level, BlockPos pos, BlockState was, BlockState now) {
        if (level.f_46443_) {
            return;
        }
        Map<BlockPos, RespiratorArea> areas = AREAS.get(level.m_46472_());
        if (areas == null || areas.isEmpty()) {
            return;
        }
        // Only on the server thread.
        if (level.m_7654_() == null || !level.m_7654_().m_18695_()) {
            return;
        }
        long at = pos.m_121878_();
        // Computed once, when the first watching area is found.
        Boolean changed = null;
        for (RespiratorArea area : areas.values()) {
            if (!area.watches(at)) {
                continue;
            }
            if (changed == null) {
                // The result depends only on the level, position and two states, so one comparison
                // serves every area. Example: a door opening compares CLOSED_DOOR with OPEN_DOOR,
                // 8 against 4, and counts as a change. A change between two states that both cost
                // OPEN does not count.
                changed = AirPassage.cost(level, pos, was) != AirPassage.cost(level, pos, now);
            }
            if (!changed) {
                // If the cost did not change for one watching area, it did not change for any, so
                // the loop ends here.
                return;
            }
            area.changed.add(at);
            // Adding an area that is already in BUSY keeps its place in the LinkedHashSet order.
            BUSY.add(area);
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level
                && AREAS.containsKey(level.m_46472_())) {
            // Only queued here; the match against areas happens in takeLoadedChunks on the tick.
            LOADED.add(new Loaded(
                    level.m_46472_(), event.getChunk().m_7697_().m_45588_()));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Order matters. Chunk loads become busy areas before work runs, and work runs before
        // sendChanged, so a result computed this tick can go out this tick.
        takeLoadedChunks();
        work();
        sendChanged();
    }

    private static void takeLoadedChunks() {
        for (Loaded loaded; (loaded = LOADED.poll()) != null; ) {
            Map<BlockPos, RespiratorArea> areas = AREAS.get(loaded.dimension());
            // Loads for dimensions whose areas were dropped by onLevelUnload are discarded here.
            if (areas == null) {
                continue;
            }
            for (RespiratorArea area : areas.values()) {
                // A chunk is handed only to areas whose waitsFor accepts it; all other areas
                // ignore the load.
                if (area.waitsFor(loaded.chunk())) {
                    area.loaded.add(loaded.chunk());
                    BUSY.add(area);
                }
            }
        }
    }

    // Steps busy areas until the tick's budget is spent or none are left.
    private static void work() {
        int spent = 0;
        // The budget is checked before each step, so the last step may overshoot. At 2990 spent, a
        // step costing 50 still runs and ends at 3040.
        while (spent < BUDGET) {
            RespiratorArea area;
            // Iterating a synchronized set needs a lock on the set itself. Taking the first
            // element this way pops the oldest busy area.
            synchronized (BUSY) {
                Iterator<RespiratorArea> busy = BUSY.iterator();
                if (!busy.hasNext()) {
                    return;
                }
                area = busy.next();
                busy.remove();
            }
            spent += area.step();
            if (area.busy()) {
                // Re-added after its removal, so a still-busy area moves behind the others and
                // each area gets a turn in order.
                BUSY.add(area);
            }
        }
    }

    // Sends the areas that changed, at most once every SEND_EVERY ticks each.
    private static void sendChanged() {
        for (Map<BlockPos, RespiratorArea> areas : AREAS.values()) {
            for (RespiratorArea area : areas.values()) {
                long at = area.level.m_46467_();
                // Example: sent at 100 and changed again at 105, the gap of 5 is under 10, so it
                // waits. Unsent stays true and the area goes out at 110 with the latest blocks.
                if (!area.unsent || area.sentAt != Long.MIN_VALUE && at - area.sentAt < SEND_EVERY) {
                    continue;
                }
                // Cleared before the blocks are read, so a change recorded afterwards marks the
                // area unsent again.
                area.unsent = false;
                area.sentAt = at;
                // Computed once and shared by every watching player.
                long[] blocks = area.blocks();
                for (ServerPlayer player : watching(area)) {
                    AbyssalNetwork.sendRespiratorAir(
                            player, area.level.m_46472_(), area.respirator, blocks, false);
                }
            }
        }
    }

    // Players who start watching a respirator's chunk get its area.
    @SubscribeEvent
    public static void onChunkWatch(ChunkWatchEvent.Watch event) {
        // Every area whose respirator lies in the newly watched chunk is sent, passing false as
        // the tick sends do.
        for (RespiratorArea area : inChunk(event.getLevel(), event.getPos())) {
            AbyssalNetwork.sendRespiratorAir(
                    event.getPlayer(),
                    area.level.m_46472_(),
                    area.respirator,
                    area.blocks(),
                    false);
        }
    }

    // Players who stop watching it are sent an empty area.
    @SubscribeEvent
    public static void onChunkUnwatch(ChunkWatchEvent.UnWatch event) {
        for (RespiratorArea area : inChunk(event.getLevel(), event.getPos())) {
            AbyssalNetwork.sendRespiratorAir(
                    event.getPlayer(),
                    area.level.m_46472_(),
                    area.respirator,
                    new long[0],
                    false);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Each dropped area leaves BUSY and is cleared, but no empty area is sent to players
            // here.
            Map<BlockPos, RespiratorArea> areas = AREAS.remove(level.m_46472_());
            if (areas != null) {
                for (RespiratorArea area : areas.values()) {
                    BUSY.remove(area);
                    area.clear();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        for (Map<BlockPos, RespiratorArea> areas : AREAS.values()) {
            // Each area is cleared before the maps and queues are emptied.
            areas.values().forEach(RespiratorArea::clear);
        }
        AREAS.clear();
        BUSY.clear();
        LOADED.clear();
    }

    private static RespiratorArea area(Level level, BlockPos pos) {
        Map<BlockPos, RespiratorArea> areas = AREAS.get(level.m_46472_());
        return areas == null ? null : areas.get(pos);
    }

    private static List<RespiratorArea> inChunk(ServerLevel level, ChunkPos chunk) {
        Map<BlockPos, RespiratorArea> areas = AREAS.get(level.m_46472_());
        List<RespiratorArea> result = new ArrayList<>();
        if (areas == null) {
            return result;
        }
        for (RespiratorArea area : areas.values()) {
            // Shifting right by 4 gives the chunk coordinate: a respirator at x = -17 lies in
            // chunk -2, and one at x = 31 lies in chunk 1.
            if (area.respirator.m_123341_() >> 4 == chunk.f_45578_ && area.respirator.m_123343_() >> 4 == chunk.f_45579_) {
                result.add(area);
            }
        }
        return result;
    }

    private static List<ServerPlayer> watching(RespiratorArea area) {
        // Players tracking the chunk that contains the respirator; the false argument is passed on
        // as it stands.
        return area.level.m_7726_()
                .f_8325_.m_183262_(new ChunkPos(area.respirator), false);
    }

    /**
     * A queued chunk load: its dimension and the chunk's long position, later offered to each
     * area's waitsFor.
     */
    private record Loaded(ResourceKey<Level> dimension, long chunk) {
    }
}
