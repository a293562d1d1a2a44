// Stand-in for FTB Chunks' ChunkScreen: the claim-editing map of one dimension.
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;

public class ChunkScreen extends BaseScreen {
    private final MapDimension dimension;

    public ChunkScreen(MapDimension dimension) {
        this.dimension = dimension;
    }

    public MapDimension getDimension() {
        return dimension;
    }

    @Override
    public void addWidgets() {
    }
}
