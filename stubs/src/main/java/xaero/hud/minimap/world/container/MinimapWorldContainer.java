// Stand-in for Xaero's MinimapWorldContainer: the minimap worlds kept for one server.
package xaero.hud.minimap.world.container;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import xaero.hud.minimap.world.MinimapWorld;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MinimapWorldContainer {
    private final Map<ResourceKey<Level>, MinimapWorld> worlds = new LinkedHashMap<>();

    public MinimapWorld addWorld(ResourceKey<Level> dimension) {
        return worlds.computeIfAbsent(dimension, d -> new MinimapWorld(this, d));
    }

    public List<MinimapWorld> getWorldsCopy() { return new ArrayList<>(worlds.values()); }
}
