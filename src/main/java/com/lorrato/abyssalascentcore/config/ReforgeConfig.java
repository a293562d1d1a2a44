/*
 * Defines one option for the reforge price in experience points and reads it back, using
 * DEFAULT_COST as the fallback.
 */
package com.lorrato.abyssalascentcore.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The experience-point price of a press of the anvil's reforge button, the
 * same for every reforge.
 */
public final class ReforgeConfig {
	private static ForgeConfigSpec.IntValue xpCost;
	/**
	 * Used as both the option's default and the fallback in xpCost, so the two always agree.
	 */
	private static final int DEFAULT_COST = 30;

	private ReforgeConfig() {}

	static void define(ForgeConfigSpec.Builder b) {
		xpCost = b
				.comment("Experience POINTS per press of the anvil's REFORGE button, every reforge alike (replaces Reforged's own prices).",
						"0 = free (the hammer is still used). Creative players never pay. Changeable while running.")
				.defineInRange("reforgeXpCost", DEFAULT_COST, 0, 10000);
	}

	public static int xpCost() {
		// Once loaded, the value always falls within 0..10000, since defineInRange bounds it;
		// before that it is 30.
		return CommonConfig.get(xpCost, DEFAULT_COST);
	}
}
