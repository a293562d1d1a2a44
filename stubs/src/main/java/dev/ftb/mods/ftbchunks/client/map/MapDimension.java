// Stand-in for FTB Chunks' MapDimension: the client's map of one dimension, in regions of 32x32 chunks.
package dev.ftb.mods.ftbchunks.client.map;

import dev.ftb.mods.ftblibrary.math.XZ;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapDimension {
    public final ResourceKey<Level> dimension;
    private final Map<XZ, MapRegion> regions = new HashMap<>();

    public MapDimension(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public MapRegion getRegion(XZ pos) {
        return regions.computeIfAbsent(pos, p -> new MapRegion(this, p));
    }

    /** The chunk at chunk coordinates, from its region. */
    public MapChunk getChunk(int chunkX, int chunkZ) {
        return getRegion(XZ.regionFromChunk(chunkX, chunkZ)).getDataBlocking().getChunk(XZ.of(chunkX, chunkZ));
    }
}
