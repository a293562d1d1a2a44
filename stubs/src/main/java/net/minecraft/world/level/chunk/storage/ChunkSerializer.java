// Stand-in for Minecraft's ChunkSerializer: reads a saved chunk tag into a proto chunk.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;

public class ChunkSerializer {
    private ChunkSerializer() {}

    public static ProtoChunk m_188230_(ServerLevel level, PoiManager poi, ChunkPos pos, CompoundTag tag) {
        return new ProtoChunk(pos, level);
    }
}
