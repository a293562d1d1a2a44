/*
 * Gives waystone pricing a vertical distance for jumps between dimensions of one stack, measured
 * as the change in distance from the stack's top. NaN signals every case the stack doesn't price,
 * and pricedByStack only tests for it.
 */
package com.lorrato.abyssalascentcore.compat.waystones;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import net.blay09.mods.waystones.api.IWaystone;
import net.blay09.mods.waystones.config.WaystonesConfig;
import net.minecraft.world.entity.Entity;

/**
 * Waystone XP pricing across the dimension stack: each dimension keeps its own
 * Y origin, so a jump between two of them is measured on the stack's own
 * vertical axis instead of by plain Y.
 */
public final class WaystoneStackCost {
	private WaystoneStackCost() {}

	/**
	 * The change in distance from the stack's top this jump makes, or
	 * {@code NaN} when distance costs nothing, the target is in the entity's
	 * own dimension, or no stack is set up: vanilla pricing applies.
	 */
	public static double verticalOffset(Entity entity, IWaystone waystone) {
		// With blocks-per-level at zero or below, distance carries no cost, so there is nothing to
		// measure.
		if (WaystonesConfig.getActive().xpCost.blocksPerXpLevel <= 0) return Double.NaN;
		// Cross-dimension only; within one dimension plain Y already works.
		if (waystone.getDimension() == entity.m_9236_().m_46472_()) return Double.NaN;
		var stack = DimensionStack.stackFor(entity.m_9236_());
		if (stack.isEmpty()) return Double.NaN;
		// Each end goes through distanceFromTop with its own dimension's id and Y, so each
		// dimension's own Y origin is accounted for.
		var from = DimensionStack.distanceFromTop(stack,
				entity.m_9236_().m_46472_().m_135782_(), entity.m_20186_());
		var to = DimensionStack.distanceFromTop(stack,
				waystone.getDimension().m_135782_(), waystone.getPos().m_123342_());
		// Positive when the target lies further down the stack; for example, going from 40 to 290
		// below the top gives 250.
		return to - from;
	}

	/** Whether this jump is priced by the stack rather than vanilla. */
	public static boolean pricedByStack(Entity entity, IWaystone waystone) {
		// Runs the full computation only to test its result for NaN.
		return !Double.isNaN(verticalOffset(entity, waystone));
	}
}
