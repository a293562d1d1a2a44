/*
 * Holds one switch, off by default, for the quarry's debug lines, defined in CommonConfig's
 * logging section.
 */
package com.lorrato.abyssalascentcore.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The quarry's debug lines, under {@code logging}: '[quarry debug]' and
 * '[quarry descent]' lines — what each quarry works on, smashes, delivers and
 * why it stops.
 */
public final class QuarryConfig {
	private static ForgeConfigSpec.BooleanValue logging;

	private QuarryConfig() {}

	static void define(ForgeConfigSpec.Builder b) {
		logging = b
				.comment("'[quarry debug]' and '[quarry descent]' lines: what each quarry works on, smashes, delivers and why it stops.",
						"A line or more a second per working quarry.")
				.define("quarryLogging", false);
	}

	public static boolean logging() {
		// Reads false until the config has loaded.
		return CommonConfig.get(logging, false);
	}
}
