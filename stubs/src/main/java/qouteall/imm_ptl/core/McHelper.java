// Stand-in for Immersive Portals' McHelper: per-dimension access to the server chunk maps.
package qouteall.imm_ptl.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import qouteall.imm_ptl.core.ducks.IEChunkMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class McHelper {
    private static final Map<ResourceKey<Level>, ChunkTrackers> STORAGES = new ConcurrentHashMap<>();

    private McHelper() {}

    /**
     * This stub returns a recorder it makes for each dimension, whereas Immersive Portals returns
     * the server level's chunk map cast to IEChunkMap.
     */
    public static IEChunkMap getIEStorage(ResourceKey<Level> dimension) {
        return STORAGES.computeIfAbsent(dimension, d -> new ChunkTrackers());
    }

    /** Remembers, per player, the chunks whose entity trackers were brought up to date. */
    public static final class ChunkTrackers implements IEChunkMap {
        private final Map<ServerPlayer, Set<ChunkPos>> updated = new WeakHashMap<>();

        @Override
        public synchronized void ip_updateEntityTrackersAfterSendingChunkPacket(LevelChunk chunk, ServerPlayer player) {
            updated.computeIfAbsent(player, p -> new HashSet<>()).add(chunk.m_7697_());
        }

        public synchronized Set<ChunkPos> updatedFor(ServerPlayer player) {
            return Set.copyOf(updated.getOrDefault(player, Set.of()));
        }
    }
}
