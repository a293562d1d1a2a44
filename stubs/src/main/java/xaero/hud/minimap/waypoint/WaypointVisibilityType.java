// Stand-in for Xaero's WaypointVisibilityType: where a waypoint is shown.
package xaero.hud.minimap.waypoint;

public enum WaypointVisibilityType {
    LOCAL, GLOBAL, WORLD_MAP_LOCAL, WORLD_MAP_GLOBAL
}
