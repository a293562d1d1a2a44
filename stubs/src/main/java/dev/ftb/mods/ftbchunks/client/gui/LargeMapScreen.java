// Stand-in for FTB Chunks' LargeMapScreen: the full-screen map of one dimension.
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;

public class LargeMapScreen extends BaseScreen {
    private final MapDimension dimension;

    public LargeMapScreen(MapDimension dimension) {
        this.dimension = dimension;
    }

    public static void openMap(MapDimension dimension) {
        new LargeMapScreen(dimension).openGui();
    }

    @Override
    public void addWidgets() {
    }
}
