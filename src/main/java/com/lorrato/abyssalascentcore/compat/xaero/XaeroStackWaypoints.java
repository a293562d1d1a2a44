/*
 * Feeds the minimap extra waypoints. For each world in the current container that belongs to
 * another dimension, every enabled waypoint is copied with its Y carried onto the current
 * dimension through heightIn. Copies are cached per source waypoint by identity and reused while
 * the source Y and the target dimension stay the same, so repeated calls hand back the same
 * Waypoint objects. Nothing is added unless the client stack holds at least two dimensions.
 */
package com.lorrato.abyssalascentcore.compat.xaero;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.world.MinimapWorld;

/**
 * Waypoints saved in the other dimensions of the stack, shown in the current
 * one: each as a copy at the same X/Z with the Y it corresponds to on the
 * stack's own vertical axis. The originals stay as they are.
 */
public final class XaeroStackWaypoints {
	/**
	 * Each waypoint's copy, made once and remade only when the waypoint's Y
	 * or the target dimension changed. Cleared when it grows past
	 * {@link #MAX_COPIES}.
	 */
	private static final Map<Waypoint, Copy> COPIES = new IdentityHashMap<>();
	/**
	 * The cache is emptied whole once it holds more than this; the check runs at the start of each
	 * addShifted call, so the cache can pass the bound during one call.
	 */
	private static final int MAX_COPIES = 4096;

	private XaeroStackWaypoints() {}

	/** Adds to {@code out} every waypoint saved in another dimension of the stack, shifted into the current one. */
	public static void addShifted(MinimapWorld current, List<Waypoint> out) {
		var container = current.getContainer();
		var here = current.getDimId();
		var stack = DimensionStack.clientStack();
		// With fewer than two dimensions on the stack there is nowhere to shift from.
		if (container == null || here == null || stack.size() < 2) return;
		if (COPIES.size() > MAX_COPIES) COPIES.clear();
		for (var other : container.getWorldsCopy()) {
			// Skips the current world itself and any world with no dimension id or with the same
			// id as the current one.
			if (other == current || other.getDimId() == null || other.getDimId().equals(here)) continue;
			for (var set : other.getIterableWaypointSets())
				for (var waypoint : set.getWaypoints()) {
					var shifted = shifted(waypoint, other.getDimId().m_135782_(), here.m_135782_(), stack);
					if (shifted != null) out.add(shifted);
				}
		}
	}

	/**
	 * The same waypoint in the target dimension's coordinates: X/Z kept, Y
	 * carried across the stack. Null for a disabled waypoint or one that
	 * can't be placed on the stack.
	 */
	private static Waypoint shifted(Waypoint source, ResourceLocation from, ResourceLocation to, List<DimensionStack.Entry> stack) {
		if (source.isDisabled()) return null;
		var cached = COPIES.get(source);
		// A cached copy is reused only when both the source's Y and the target match what it was
		// built from.
		if (cached != null && cached.sourceY() == source.getY() && cached.target().equals(to))
			return cached.copy();
		var y = heightIn(stack, from, source.getY(), to);
		// A NaN height means the source's or the target's dimension isn't on the stack, so nothing
		// is added or cached.
		if (Double.isNaN(y)) return null;
		// The carried height is rounded to the nearest whole block.
		var copy = new Waypoint(source.getX(), (int) Math.round(y), source.getZ(),
				source.getName(), source.getSymbol(), source.getWaypointColor(), source.getPurpose());
		copy.setYIncluded(true);
		copy.setRotation(source.isRotation());
		copy.setYaw(source.getYaw());
		copy.setVisibilityType(source.getVisibilityType());
		// Records the source Y and the target this copy was built for, which the next lookup is
		// tested against.
		COPIES.put(source, new Copy(copy, source.getY(), to));
		return copy;
	}

	/** A copy and the state it was made from. */
	private record Copy(Waypoint copy, int sourceY, ResourceLocation target) {}

	/** A height in {@code from} carried into {@code to}'s coordinates, or {@code NaN} if either isn't on the stack. */
	static double heightIn(List<DimensionStack.Entry> stack, ResourceLocation from, double y, ResourceLocation to) {
		// depth is how far below the stack's top the point lies; above sums the heights of the
		// entries before the target.
		var depth = DimensionStack.distanceFromTop(stack, from, y);
		var above = 0.0;
		for (var entry : stack) {
			if (entry.dimension().equals(to))
				return Double.isNaN(depth) ? Double.NaN : entry.maxY() - (depth - above);
			above += entry.height();
		}
		// The target dimension isn't on the stack.
		return Double.NaN;
	}

}
