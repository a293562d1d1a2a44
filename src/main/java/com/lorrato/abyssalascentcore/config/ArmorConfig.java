/*
 * Holds the switch that turns the pack's armor tiers on, defined in CommonConfig's armor section.
 */
package com.lorrato.abyssalascentcore.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Subject: the pack's armor tiers. */
public final class ArmorConfig {
	private static ForgeConfigSpec.BooleanValue scaling;

	private ArmorConfig() {}

	static void define(ForgeConfigSpec.Builder builder) {
		scaling = builder
				.comment("The pack's armor tiers (data/abyssal_ascent/armor_tiers.json): each listed set's armor, toughness, knockback resistance and mana are replaced by its tier's values. False leaves every armor as its own mod made it.")
				.define("scaling", false);
	}

	/** Whether the armor tiers apply. */
	public static boolean scaling() {
		// Reads false until the config loads, the same as the option's default.
		return CommonConfig.get(scaling, false);
	}
}
