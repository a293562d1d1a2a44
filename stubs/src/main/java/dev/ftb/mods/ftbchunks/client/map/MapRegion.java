// Stand-in for FTB Chunks' MapRegion: one 32x32-chunk region of a map dimension.
package dev.ftb.mods.ftbchunks.client.map;

import dev.ftb.mods.ftblibrary.math.XZ;

public class MapRegion {
    public final MapDimension dimension;
    public final XZ pos;
    private final MapRegionData data;

    public MapRegion(MapDimension dimension, XZ pos) {
        this.dimension = dimension;
        this.pos = pos;
        this.data = new MapRegionData(this);
    }

    public MapRegionData getDataBlocking() {
        return data;
    }
}
