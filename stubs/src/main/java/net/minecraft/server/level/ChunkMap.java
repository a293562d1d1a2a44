// Stand-in for Minecraft's ChunkMap: the server's chunk holders and who sees which chunk.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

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
