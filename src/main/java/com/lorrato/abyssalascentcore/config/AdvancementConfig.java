/*
 * Holds one switch that silences advancement notifications. CommonConfig defines it in the
 * gameplay section, and it is read back through CommonConfig.get.
 */
package com.lorrato.abyssalascentcore.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Subject: advancement notifications. */
public final class AdvancementConfig {
	private static ForgeConfigSpec.BooleanValue disableNotifications;

	private AdvancementConfig() {}

	static void define(ForgeConfigSpec.Builder builder) {
		disableNotifications = builder
				.comment("No toast or chat line for advancements (still awarded, still in the advancements screen).")
				.define("disableAdvancementNotifications", true);
	}

	/** Whether advancement notifications are turned off. */
	public static boolean disabled() {
		// Falls back to true, matching the option's default, until the config loads.
		return CommonConfig.get(disableNotifications, true);
	}
}
