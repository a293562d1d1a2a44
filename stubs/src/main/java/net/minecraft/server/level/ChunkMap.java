// Stand-in for Minecraft's ChunkMap: the server's chunk holders, who sees which chunk and who tracks which entity.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ChunkMap {
    /** How many chunks from a player still count as seen by them. */
    private static final int VIEW = 10;

    final ServerLevel level;
    private final Long2ObjectMap<ChunkHolder> visibleChunkMap = new Long2ObjectOpenHashMap<>();

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The holder for a chunk the level has made, if any. */
    public ChunkHolder getVisibleChunkIfPresent(long pos) {
        synchronized (visibleChunkMap) {
            ChunkHolder holder = visibleChunkMap.get(pos);
            // Only a chunk the level has already made (looking does not make one).
            if (holder == null && level.m_6522_(ChunkPos.m_45592_(pos), ChunkPos.m_45602_(pos), ChunkStatus.f_62326_, false) instanceof LevelChunk chunk) {
                holder = new ChunkHolder(chunk.m_7697_(), chunk);
                visibleChunkMap.put(pos, holder);
            }
            return holder;
        }
    }

    /** A chunk left the level: its holder goes. */
    void forget(long pos) {
        synchronized (visibleChunkMap) {
            visibleChunkMap.remove(pos);
        }
    }

    // Who tracks each entity (sees it, and is sent the packets about it).
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();

    /**
     * The players tracking the entity now: while it is in this level, the other players of the level within
     * its type's tracking range and the view distance (in chunks). Each player that starts tracking it posts
     * Forge's PlayerEvent.StartTracking, each that stops, StopTracking.
     */
    Set<ServerPlayer> track(Entity entity, int viewDistance) {
        Set<ServerPlayer> now = new LinkedHashSet<>();
        double range = Math.min(entity.m_6095_().m_20681_(), viewDistance) * 16.0;
        if (entity.isAddedToWorld() && !entity.m_213877_() && entity.m_9236_() == level) {
            for (ServerPlayer player : level.m_6907_()) {
                double dx = player.m_20185_() - entity.m_20185_(), dz = player.m_20189_() - entity.m_20189_();
                if (player != entity && dx * dx + dz * dz <= range * range) now.add(player);
            }
        }
        Set<ServerPlayer> was;
        synchronized (seenBy) {
            was = now.isEmpty() ? seenBy.remove(entity) : seenBy.put(entity, now);
        }
        if (was == null) was = Set.of();
        for (ServerPlayer player : was) if (!now.contains(player)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
        for (ServerPlayer player : now) if (!was.contains(player)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        return now;
    }

    /** The tracking part of a server tick: each entity of the level, and each tracked one that has left it, updates who tracks it. */
    void tickTracking(int viewDistance) {
        Set<Entity> all = new LinkedHashSet<>(level.entities());
        synchronized (seenBy) {
            all.addAll(seenBy.keySet());
        }
        for (Entity entity : all) track(entity, viewDistance);
    }

    /** The players close enough to see the chunk (only those on its edge when asked). */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos at = new ChunkPos(player.m_20183_());
            int distance = at.m_45594_(pos);
            if (onlyOnEdge ? distance == VIEW : distance <= VIEW) out.add(player);
        }
        return out;
    }

    /** Saved chunk data: the stand-in keeps no chunks on disk, so there is none. */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        return CompletableFuture.completedFuture(Optional.empty());
    }

    /** Saved chunks to scan: the stand-in keeps none on disk, so each scan finds nothing and ends at once. */
    public net.minecraft.world.level.chunk.storage.ChunkScanAccess m_196922_() {
        return (pos, visitor) -> CompletableFuture.completedFuture(null);
    }
}
