/*
 * Defines one boolean option per listed mod dimension, named by the dimension id, and keeps the
 * handles in a map so isDisabled can answer by ResourceLocation. define has to run first to fill
 * the map; until then every id reads as not disabled.
 */
package com.lorrato.abyssalascentcore.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Switches for the mod dimensions the pack doesn't use: one option per
 * dimension, false meaning it is disabled.
 */
public final class DimensionsConfig {
	/** Every switchable dimension, with its default and its comment. */
	private static final List<Dimension> DIMENSIONS = List.of(
			new Dimension("infinite_abyss:first_layer", true, "Infinite Abyss layer 1, in the dimension stack."),
			new Dimension("infinite_abyss:second_layer", false, "Infinite Abyss layer 2, unused."),
			new Dimension("infinite_abyss:fourth_layer", false, "Infinite Abyss layer 4, unused."),
			// Depth Sickness territory:
			new Dimension("infinite_abyss:fifth_layer", false, "Infinite Abyss layer 5, unused (Depth Sickness)."),
			new Dimension("infinite_abyss:sixth_layer", false, "Infinite Abyss layer 6, unused (Depth Sickness, cold)."),
			new Dimension("infinite_abyss:seventh_layer", false, "Infinite Abyss layer 7, unused (Depth Sickness)."),
			new Dimension("aquatica:eternal_deep", false, "Aquatica's Eternal Deep, unused."),
			new Dimension("fossil:anu_lair", false, "Fossils' Anu boss lair, unused."),
			new Dimension("fossil:treasure_room", false, "Fossils' treasure room after Anu, unused."));

	/**
	 * LinkedHashMap keeps the list's order; only define fills it.
	 */
	private static final Map<ResourceLocation, ForgeConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

	private DimensionsConfig() {}

	static void define(ForgeConfigSpec.Builder b) {
		// The id string serves both as the option's name and, as a ResourceLocation, as the map
		// key.
		for (var d : DIMENSIONS)
			SWITCHES.put(new ResourceLocation(d.id()),
					b.comment(d.what()).define(d.id(), d.enabled()));
	}

	/** Safe before the config loads: the defaults decide until then. */
	public static boolean isDisabled(ResourceLocation id) {
		// An id absent from the map, which is every id before define has run, reads as enabled.
		var value = SWITCHES.get(id);
		if (value == null) return false; // not listed here: never disabled
		try {
			return !value.get();
		} catch (IllegalStateException notLoadedYet) {
			// Before loading, the default decides; for example, fifth_layer defaults to false and
			// so reads as disabled.
			return !value.getDefault();
		}
	}

	/**
	 * enabled becomes the option's default and what becomes its comment.
	 */
	private record Dimension(String id, boolean enabled, String what) {}
}
