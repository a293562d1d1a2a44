/*
 * Computes where a passenger sits in an aircraft vehicle, as an offset from the vehicle. The
 * passenger's index in the vehicle's passenger list picks a seat, inside the layout chosen by how
 * many passengers there are. That seat is then pushed through the vehicle's transform, and the
 * vehicle's own position is subtracted so the result is relative again.
 */
package com.lorrato.abyssalascentcore.compat.aircraft;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.PositionDescriptor;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;

/**
 * Looks up where a passenger sits in an Immersive Aircraft vehicle.
 */
public final class AircraftSeats {

    private AircraftSeats() {}

    /**
     * Returns the seat position relative to the vehicle, or null if there
     * isn't one. The vehicle's transform is applied. A passenger not yet
     * aboard is placed in the first seat of the layout for one more passenger.
     */
    @Nullable
    public static Vec3 seatOffset(Entity vehicle, Entity passenger) {
        if (!(vehicle instanceof VehicleEntity aircraft)) return null;
        List<Entity> passengers = aircraft.m_20197_();
        int index = passengers.indexOf(passenger);
        // A passenger not in the list counts as one extra. With two aboard, an outsider gives
        // total 3 and index 0, so the first seat of layout 2 is used; the second of two aboard
        // gives layout 1, seat 1.
        int total = index >= 0 ? passengers.size() : passengers.size() + 1;
        if (index < 0) index = 0;
        List<List<PositionDescriptor>> layouts = aircraft.getPassengerPositions();
        int layout = total - 1;
        // Null when the layout list has no entry for this head count, which includes an empty
        // layout list.
        if (layout < 0 || layout >= layouts.size()) return null;
        List<PositionDescriptor> seats = layouts.get(layout);
        if (index >= seats.size()) return null;
        PositionDescriptor seat = seats.get(index);
        float z = seat.z();
        // Animals sit slightly further along the seat's z axis.
        if (passenger instanceof Animal) z += 0.2f;
        float y = seat.y() + (float) passenger.m_6049_();
        // w is 1, so the transform's translation is applied as well as its rotation; the vehicle's
        // m_20185_, m_20186_ and m_20189_ values are then subtracted from the result.
        Vector4f world = aircraft.getVehicleTransform()
                .transform(new Vector4f(seat.x(), y, z, 1f));
        return new Vec3(world.x - (float) vehicle.m_20185_(), world.y - (float) vehicle.m_20186_(),
                world.z - (float) vehicle.m_20189_());
    }
}
