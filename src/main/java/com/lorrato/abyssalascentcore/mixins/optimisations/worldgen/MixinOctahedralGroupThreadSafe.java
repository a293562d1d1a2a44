/*
 * Makes calls to OctahedralGroup.rotate on one group instance run one at a time, by running the
 * original method while holding that instance's monitor.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.worldgen;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.math.OctahedralGroup;

import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Serialises {@link OctahedralGroup#rotate} per group instance.
 */
@Mixin(OctahedralGroup.class)
public abstract class MixinOctahedralGroupThreadSafe {

	@WrapMethod(method = "rotate(Lnet/minecraft/core/Direction;)Lnet/minecraft/core/Direction;")
	private Direction aacore$rotateLocked(Direction direction, Operation<Direction> original) {
		// The lock is the group instance itself, so calls on different instances still run in
		// parallel.
		synchronized (this) {
			return original.call(direction);
		}
	}
}
