// Stand-in for FTB Chunks' client config: the minimap settings.
package dev.ftb.mods.ftbchunks.client;

import dev.ftb.mods.ftblibrary.snbt.config.BooleanValue;
import dev.ftb.mods.ftblibrary.snbt.config.IntValue;

public final class FTBChunksClientConfig {
    public static final BooleanValue MINIMAP_ENABLED = new BooleanValue("minimap_enabled", true);
    /** 0 = never shown, 1 = always, 2 = only in the world. */
    public static final IntValue MINIMAP_VISIBILITY = new IntValue("minimap_visibility", 1, 0, 2);

    private FTBChunksClientConfig() {}
}
