// Stand-in for FTB Chunks' MapRegionData: a region's chunks by chunk position.
package dev.ftb.mods.ftbchunks.client.map;

import dev.ftb.mods.ftblibrary.math.XZ;
import java.util.HashMap;
import java.util.Map;

public class MapRegionData {
    public final MapRegion region;
    private final Map<XZ, MapChunk> chunks = new HashMap<>();

    public MapRegionData(MapRegion region) {
        this.region = region;
    }

    public MapChunk getChunk(XZ pos) {
        return chunks.computeIfAbsent(pos, p -> new MapChunk(region, p));
    }
}
