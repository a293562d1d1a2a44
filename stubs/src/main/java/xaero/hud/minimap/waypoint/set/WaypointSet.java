// Stand-in for Xaero's WaypointSet: a named list of waypoints.
package xaero.hud.minimap.waypoint.set;

import xaero.common.minimap.waypoints.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class WaypointSet {
    private final String name;
    private final List<Waypoint> list = new ArrayList<>();

    public WaypointSet(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void add(Waypoint waypoint) { list.add(waypoint); }

    public Iterable<Waypoint> getWaypoints() { return list; }
}
