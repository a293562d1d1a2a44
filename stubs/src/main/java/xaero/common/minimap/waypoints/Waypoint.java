// Stand-in for Xaero's Waypoint: a named, coloured marker at a position.
package xaero.common.minimap.waypoints;

import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.WaypointPurpose;
import xaero.hud.minimap.waypoint.WaypointVisibilityType;

public class Waypoint {
    private int x;
    private int y;
    private int z;
    private String name;
    private String symbol;
    private WaypointColor color;
    private final WaypointPurpose purpose;
    private boolean disabled;
    private boolean yIncluded = true;
    private boolean rotation;
    private int yaw;
    private WaypointVisibilityType visibilityType = WaypointVisibilityType.LOCAL;

    public Waypoint(int x, int y, int z, String name, String symbol, WaypointColor color, WaypointPurpose purpose) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.symbol = symbol;
        this.color = color;
        this.purpose = purpose;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getName() { return name; }
    public String getSymbol() { return symbol; }
    public WaypointColor getWaypointColor() { return color; }
    public WaypointPurpose getPurpose() { return purpose; }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
    public boolean isYIncluded() { return yIncluded; }
    public void setYIncluded(boolean yIncluded) { this.yIncluded = yIncluded; }
    public boolean isRotation() { return rotation; }
    public void setRotation(boolean rotation) { this.rotation = rotation; }
    public int getYaw() { return yaw; }
    public void setYaw(int yaw) { this.yaw = yaw; }
    public WaypointVisibilityType getVisibilityType() { return visibilityType; }
    public void setVisibilityType(WaypointVisibilityType visibilityType) { this.visibilityType = visibilityType; }
}
