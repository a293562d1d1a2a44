// Stand-in for Xaero's MinimapWorld: the waypoint sets saved for one dimension of a world.
package xaero.hud.minimap.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import xaero.hud.minimap.waypoint.set.WaypointSet;
import xaero.hud.minimap.world.container.MinimapWorldContainer;

import java.util.LinkedHashMap;
import java.util.Map;

public class MinimapWorld {
    private final MinimapWorldContainer container;
    private final ResourceKey<Level> dimId;
    private final Map<String, WaypointSet> waypointSets = new LinkedHashMap<>();

    public MinimapWorld(MinimapWorldContainer container, ResourceKey<Level> dimId) {
        this.container = container;
        this.dimId = dimId;
    }

    public MinimapWorldContainer getContainer() { return container; }

    public ResourceKey<Level> getDimId() { return dimId; }

    public WaypointSet getWaypointSet(String name) {
        return waypointSets.computeIfAbsent(name, WaypointSet::new);
    }

    public Iterable<WaypointSet> getIterableWaypointSets() { return waypointSets.values(); }
}
