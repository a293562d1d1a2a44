// Stand-in for Immersive Portals' ChunkVisibility: the chunk loaders a player gets.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import java.util.function.Consumer;

public final class ChunkVisibility {
    /** Radius, in chunks, of the loader around a player. */
    public static int playerLoaderRadius = 8;

    private ChunkVisibility() {}

    public static void foreachBaseChunkLoaders(ServerPlayer player, Consumer<ChunkLoader> func) {
        ChunkPos pos = player.m_146902_();
        func.accept(new ChunkLoader(
                new DimensionalChunkPos(player.m_9236_().m_46472_(), pos.f_45578_, pos.f_45579_), playerLoaderRadius));
    }
}
