// Stand-in for Xaero's WaypointPurpose: what a waypoint marks.
package xaero.hud.minimap.waypoint;

public enum WaypointPurpose {
    NORMAL, DEATH, OLD_DEATH, DESTINATION
}
