// Stand-in for Minecraft's ChunkScanAccess: reads parts of a saved chunk without loading it.
package net.minecraft.world.level.chunk.storage;

import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.world.level.ChunkPos;

public interface ChunkScanAccess {
    CompletableFuture<Void> m_196358_(ChunkPos pos, StreamTagVisitor visitor);
}
