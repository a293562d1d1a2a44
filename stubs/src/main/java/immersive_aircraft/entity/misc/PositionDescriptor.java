// Stand-in for Immersive Aircraft's PositionDescriptor: a seat position in the vehicle's own space.
package immersive_aircraft.entity.misc;

public record PositionDescriptor(float x, float y, float z, float yaw) {
}
