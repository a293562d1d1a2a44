/*
 * Defines the bosses options: one switch for the pack's boss changes and three multipliers for the
 * enraged Leviathan, grouped under their own enragedLeviathan path. Each getter returns its
 * option's default until the config has loaded.
 */
package com.lorrato.abyssalascentcore.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Subject: bosses — the pack's boss changes and the enraged Leviathan's multipliers. */
public final class BossConfig {
	private static ForgeConfigSpec.BooleanValue scaling;
	private static ForgeConfigSpec.DoubleValue enragedHealth, enragedDamage, enragedSpeed;

	private BossConfig() {}

	static void define(ForgeConfigSpec.Builder builder) {
		scaling = builder
				.comment("The pack's boss changes: extra health and damage for each player around, the difficulty cut to their damage, shorter cooldowns, the Dead King's own health scaling replaced, and the Forsaken's base health raised to 750. False turns these off; the pack's stronger base stats for bosses and mobs stay.")
				.define("scaling", false);
		// push opens the nested path, and the pop below must close it before CommonConfig.section
		// pops the section itself.
		builder.comment("The enraged Leviathan (summoned at an altar with its conduit frame torn out). Multipliers; 1 = Cataclysm's own.")
				.push("enragedLeviathan");
		// Every range starts at 1.0, so these multipliers can only raise the Leviathan above
		// Cataclysm's values, never lower it.
		enragedHealth = builder.defineInRange("health", 1.5D, 1.0D, 10.0D);
		enragedDamage = builder.defineInRange("damage", 1.5D, 1.0D, 10.0D);
		enragedSpeed = builder.defineInRange("speed", 1.25D, 1.0D, 4.0D);
		builder.pop();
	}

	/** Whether the pack's boss changes apply. */
	public static boolean scaling() {
		return CommonConfig.get(scaling, false);
	}

	public static double enragedHealth() {
		// Each fallback repeats its define default, so a read before loading agrees with a fresh
		// config.
		return CommonConfig.get(enragedHealth, 1.5D);
	}

	public static double enragedDamage() {
		return CommonConfig.get(enragedDamage, 1.5D);
	}

	public static double enragedSpeed() {
		return CommonConfig.get(enragedSpeed, 1.25D);
	}
}
