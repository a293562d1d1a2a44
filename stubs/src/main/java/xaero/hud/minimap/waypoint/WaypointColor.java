// Stand-in for Xaero's WaypointColor: the colours a waypoint can have.
package xaero.hud.minimap.waypoint;

public enum WaypointColor {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, PURPLE, YELLOW, WHITE
}
