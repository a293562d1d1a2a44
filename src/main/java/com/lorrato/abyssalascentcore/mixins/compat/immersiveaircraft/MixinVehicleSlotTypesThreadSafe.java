/*
 * Swaps the HashMap built in VehicleInventoryDescription's static initializer for a
 * SnapshotHashMap, which, being returned as a HashMap, is a subclass of it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immersiveaircraft;

import com.lorrato.abyssalascentcore.util.SnapshotHashMap;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.HashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** Immersive Aircraft's {@code VehicleInventoryDescription} creates a static
 *  {@link HashMap} in its class initializer; this replaces it with a
 *  {@link SnapshotHashMap} so it can be used from more than one thread.
 *
 *  {@code @Pseudo}: the mod is optional. */
@Pseudo
@Mixin(targets = "immersive_aircraft.entity.inventory.VehicleInventoryDescription", remap = false)
public abstract class MixinVehicleSlotTypesThreadSafe {
    @ModifyExpressionValue(method = "<clinit>", remap = false,
            at = @At(value = "NEW", target = "java/util/HashMap", remap = false))
    private static HashMap<Object, Object> aacore$safeMap(HashMap<Object, Object> original) {
        // The freshly built HashMap is discarded. With no ordinal given, every HashMap created in
        // the initializer is replaced in the same way.
        return new SnapshotHashMap<>();
    }
}
