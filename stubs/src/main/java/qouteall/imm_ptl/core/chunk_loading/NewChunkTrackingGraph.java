// Stand-in for Immersive Portals' NewChunkTrackingGraph: which players watch which chunks of which dimension.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NewChunkTrackingGraph {
    private static final Map<DimensionalChunkPos, Set<ServerPlayer>> WATCHERS = new ConcurrentHashMap<>();

    private NewChunkTrackingGraph() {}

    /** Rebuilds the chunks the player watches from its chunk loaders. */
    public static synchronized void updateForPlayer(ServerPlayer player) {
        removePlayer(player);
        ChunkVisibility.foreachBaseChunkLoaders(player, loader -> loader.foreachChunkPos(pos ->
                WATCHERS.computeIfAbsent(pos, p -> new LinkedHashSet<>()).add(player)));
    }

    public static synchronized void removePlayer(ServerPlayer player) {
        WATCHERS.values().forEach(set -> set.remove(player));
        WATCHERS.values().removeIf(Set::isEmpty);
    }

    /**
     * This stub ignores includeWaiting and returns every recorded watcher, whereas Immersive
     * Portals leaves out players still waiting for the chunk unless it is true.
     */
    public static synchronized List<ServerPlayer> getPlayersViewingChunk(
            ResourceKey<Level> dimension, int x, int z, boolean includeWaiting) {
        Set<ServerPlayer> players = WATCHERS.get(new DimensionalChunkPos(dimension, x, z));
        return players == null ? List.of() : new ArrayList<>(players);
    }

    public static synchronized boolean isPlayerWatchingChunk(ServerPlayer player, ResourceKey<Level> dimension, int x, int z) {
        Set<ServerPlayer> players = WATCHERS.get(new DimensionalChunkPos(dimension, x, z));
        return players != null && players.contains(player);
    }
}
