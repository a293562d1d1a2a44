// Stand-in for Minecraft's ChunkHolder: the server's handle on one chunk and its loading futures.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder {
    private final ChunkPos pos;
    private final LevelChunk chunk;

    public ChunkHolder(ChunkPos pos, LevelChunk chunk) {
        this.pos = pos;
        this.chunk = chunk;
    }

    public ChunkPos m_140092_() { return pos; }

    public LevelChunk m_140085_() { return chunk; }

    public ChunkAccess m_140089_() { return chunk; }

    /**
     * This future is always already complete with the chunk; Minecraft's can be pending or end in
     * a loading failure.
     */
    public CompletableFuture<Either<LevelChunk, ChunkLoadingFailure>> m_140082_() {
        return CompletableFuture.completedFuture(Either.left(chunk));
    }

    public interface ChunkLoadingFailure {
        ChunkLoadingFailure f_140101_ = new ChunkLoadingFailure() {
            @Override
            public String toString() {
                return "UNLOADED";
            }
        };
    }
}
