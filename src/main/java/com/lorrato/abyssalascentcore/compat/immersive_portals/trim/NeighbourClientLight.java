/*
 * Holds a replaceable predicate that decides which levels skip computing their own light. Until
 * setTest is called it answers false for every level.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals.trim;

import java.util.function.Predicate;

import net.minecraft.world.level.Level;

/**
 * Whether the client leaves the light of a level to the server instead of computing it itself.
 */
public final class NeighbourClientLight {
	private NeighbourClientLight() {}

	/**
	 * Volatile, so a predicate set on one thread is seen by the others.
	 */
	private static volatile Predicate<Level> leaveToServer = level -> false;

	/** Sets which client levels leave their light to the server. */
	public static void setTest(Predicate<Level> test) {
		leaveToServer = test;
	}

	public static boolean leaveToServer(Level level) {
		// The level's f_46443_ flag must also be set, so a level without it never leaves its light
		// to the server, whatever the predicate says.
		return level.f_46443_ && leaveToServer.test(level);
	}
}
