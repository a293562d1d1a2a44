/*
 * Builds the pack's single ForgeConfigSpec once, in a static initializer, by calling each
 * subject's define method inside a named, commented section. Those define methods store their
 * option handles in static fields, and their getters later read them through get, which covers
 * both a handle that was never set and a config that isn't loaded yet.
 */
package com.lorrato.abyssalascentcore.config;

import com.lorrato.abyssalascentcore.config.spells.PortalSpellConfig;
import com.lorrato.abyssalascentcore.config.stack.LocatorConfig;
import com.lorrato.abyssalascentcore.config.stack.StackPreloadConfig;
import com.lorrato.abyssalascentcore.config.stack.StackTrimConfig;

import java.util.function.Consumer;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Single home for the pack's tunables: one file, in sections ordered by
 * subject, every option with a comment.
 */
public final class CommonConfig {
	/**
	 * Built when this class initializes; every subject's define runs then, so their option fields
	 * stay null until this class is first touched.
	 */
	public static final ForgeConfigSpec SPEC;

	static {
		var b = new ForgeConfigSpec.Builder();

		section(b, "dimensions",
				"Dimensions the pack does not use. false = never created (no memory, no server time);\n" +
				"a player saved inside one returns in the Overworld. Applies when a world opens.",
				DimensionsConfig::define);

		section(b, "performance",
				"Lag and memory.",
				PerformanceConfig::define);

		section(b, "stack",
				"The dimension stack: other players' dots on the depth bar, loading ahead of a fast fall, and sending\n" +
				"only what can be seen of the dimensions above and below.",
				LocatorConfig::define, StackPreloadConfig::define, StackTrimConfig::define);

		section(b, "gameplay",
				"Summons, reforging, advancements, spells.",
				SummonsConfig::define, ReforgeConfig::define, AdvancementConfig::define, PortalSpellConfig::define);

		section(b, "bosses",
				"Bosses.",
				BossConfig::define);

		section(b, "armor",
				"Armor.",
				ArmorConfig::define);

		section(b, "logging",
				"Debug log lines; leave off unless looking into a problem.",
				QuarryConfig::define);

		SPEC = b.build();
	}

	private CommonConfig() {}

	/** One named, commented section holding the options the given parts define. */
	@SafeVarargs
	static void section(ForgeConfigSpec.Builder b, String name, String comment,
			Consumer<ForgeConfigSpec.Builder>... rules) {
		b.comment(comment).push(name);
		// Each rule adds its options while the section's path is pushed, so they all land under
		// name.
		for (var rule : rules) rule.accept(b);
		// Matches the push above, returning the builder to the top level for the next section.
		b.pop();
	}

	/**
	 * An option's value; the fallback when the option isn't defined or the
	 * config isn't loaded yet.
	 */
	public static <T> T get(ForgeConfigSpec.ConfigValue<T> value, T fallback) {
		// A null handle means that subject's define hasn't run.
		if (value == null) return fallback;
		try {
			return value.get();
		} catch (IllegalStateException notLoadedYet) {
			return fallback;
		}
	}
}
