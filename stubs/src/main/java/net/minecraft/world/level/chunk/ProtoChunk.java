// Stand-in for Minecraft's ProtoChunk: a chunk still being generated.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, LevelHeightAccessor height) {
        super(pos, height);
    }
}
