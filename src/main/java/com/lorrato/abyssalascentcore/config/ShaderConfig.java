/*
 * Declares the shader-compatibility options in their own Forge config spec and gives each one a
 * static getter. The static block defines every value on one builder and builds SPEC only at the
 * end, so each option becomes part of that spec. Every getter catches IllegalStateException, which
 * Forge config values throw when read before their config is loaded, and falls back to that
 * option's default. The two colour getters also turn their hex strings into packed RGB ints.
 */
package com.lorrato.abyssalascentcore.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/** Shader-compat options. */
public final class ShaderConfig {

    /**
     * Built after every define call in the static block, so any option defined after the build
     * call would not belong to this spec.
     */
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue LOGGING;

    /**
     * Accepted range is 0 to 100 and the default is 4.0; waterFogDensity() repeats that 4.0 as its
     * fallback, so the two must change together.
     */
    private static final ForgeConfigSpec.DoubleValue WATER_FOG_DENSITY;

    private static final ForgeConfigSpec.BooleanValue WATER_FOG_RELOAD;

    /**
     * Entries pass only if '=' appears after at least one character: "WATER_MODE=1" is kept, "=1"
     * fails because indexOf gives 0, and "WATER_MODE" fails because it gives -1.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> SEA_OPTIONS;

    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ZONE_OPTIONS;

    /**
     * Holds either an empty string or exactly six hex digits; the validator rejects "#2E5426" and
     * "2E54", so zoneFogColour() can always parse a non-empty value.
     */
    private static final ForgeConfigSpec.ConfigValue<String> ZONE_FOG_COLOUR;

    private static final ForgeConfigSpec.ConfigValue<String> ZONE_SKY_COLOUR;

    /**
     * Each entry must be a lowercase "namespace:path=RRGGBB": "abyssal_ascent:toxic_caves=3A8A1C"
     * passes, while an uppercase namespace or a missing colour fails the regex.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ZONE_BIOME_FOG_COLOURS;

    private static final ForgeConfigSpec.DoubleValue SEA_CLEAR_FOG_SCALE;

    private static final ForgeConfigSpec.BooleanValue FLASHLIGHT_AS_BEAM;

    private static final ForgeConfigSpec.DoubleValue FLASHLIGHT_STRENGTH;

    static {
        // Options are defined in this order on one builder, and that order is the order the keys
        // take in the spec.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        LOGGING = b.comment("'[shader debug]' lines about what a shader pack is handed in the abyssal sea (at most one a second each).")
                .define("logging", false);
        WATER_FOG_DENSITY = b.comment("The pack's Water Fog Density in the abyssal sea (its own copy of the pack; reload shaders, F3+R, after a change).",
                        "0 = the pack's own value.")
                .defineInRange("waterFogDensity", 4.0, 0, 100);
        // The range grows by 1 + scale × clarity: with the default 3.0 and a clarity of 0.5, the
        // fog reaches 1 + 3 × 0.5 = 2.5 times as far.
        SEA_CLEAR_FOG_SCALE = b.comment("With a shader pack, how much further the abyssal sea's water fog reaches near an abyssmarine conduit or a carried Lexpandion (where the dark lifts):",
                        "its range is multiplied by 1 + this x how clear it is (0 to 1, easing in and out). 0 = the fog does not follow the conduit under shaders.",
                        "Reload shaders (F3+R) after a change from 0 to above 0 or back.")
                .defineInRange("seaClearFogScale", 3.0, 0, 20);
        WATER_FOG_RELOAD = b.comment("Fallback: set the option by reloading shaders on entering and leaving the sea (a stall each time).")
                .define("waterFogByReloading", false);
        SEA_OPTIONS = b.comment("More pack options (\"NAME=value\") in the abyssal sea's copy; unknown ones are skipped. Reload shaders after a change.",
                        "Defaults darken BSL's sea as it looks without shaders. Empty = the pack as you set it.")
                .defineList("seaOptions",
                        List.of("WATER_MODE=1", "WATER_F=2.80", "MINLIGHT_I=0.00", "LIGHT_SHAFT=false"),
                        o -> o instanceof String s && s.indexOf('=') > 0);
        ZONE_OPTIONS = b.comment("Pack options (\"NAME=value\") in the Radmagstoric Zone's copy. Defaults light the cave yellow as Alex's Caves does,",
                        "thicken its far fog, make the night sky (the zone is fixed at midnight) a green haze, and turn off clouds, stars",
                        "and light shafts. Empty = the pack as you set it. Reload shaders after a change.")
                .defineList("zoneOptions",
                        List.of("MINLIGHT_R=240", "MINLIGHT_G=212", "MINLIGHT_B=112", "MINLIGHT_I=1.00",
                                "CAVE_LIGHTING=500", "FOG_DENSITY=1.00", "FOG_DENSITY_INDOOR=1.50", "FOG_DENSITY_DH=1.50",
                                "FOG_HEIGHT=false", "FAR_VANILLA_FOG=3", "FOG_DENSITY_VANILLA=3.00", "SKY_VANILLA=1",
                                "SKY_VANILLA_USE_FOG=true", "EXPOSURE=1.00", "CLOUDS=0", "STARS=false", "LIGHT_NR=100",
                                "LIGHT_NG=255", "LIGHT_NB=72", "LIGHT_NI=4.00", "LIGHT_SHAFT=false", "CLOUD_STYLE_DEFINE=0",
                                "NIGHT_STAR_AMOUNT=0"),
                        o -> o instanceof String s && s.indexOf('=') > 0);
        ZONE_FOG_COLOUR = b.comment("Fog colour (RRGGBB) in the zone under a shader pack; the far fog and sky fade into it. Empty = Alex's Caves' colour.")
                .define("zoneFogColour", "2E5426",
                        o -> o instanceof String s && (s.isEmpty() || s.matches("[0-9A-Fa-f]{6}")));
        ZONE_BIOME_FOG_COLOURS = b.comment("Fog colour by biome in the zone (\"biome=RRGGBB\"), others zoneFogColour; eases in over a second.")
                .defineList("zoneBiomeFogColours",
                        List.of("abyssal_ascent:toxic_caves=3A8A1C", "abyssal_ascent:magnetic_caves=141118",
                                "alexscaves:toxic_caves=3A8A1C", "alexscaves:magnetic_caves=141118"),
                        o -> o instanceof String s && s.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+=[0-9A-Fa-f]{6}"));
        ZONE_SKY_COLOUR = b.comment("Sky colour (RRGGBB) in the zone under a shader pack (the edge past loaded chunks). Empty = the biomes' colour.")
                .define("zoneSkyColour", "2A4A22",
                        o -> o instanceof String s && (s.isEmpty() || s.matches("[0-9A-Fa-f]{6}")));
        FLASHLIGHT_AS_BEAM = b.comment("Unused (the cone is always drawn after the pack); kept so old files load.")
                .define("flashlightAsBeam", false);
        FLASHLIGHT_STRENGTH = b.comment("Flashlight cone strength under a shader pack (1 = as without one).")
                .defineInRange("flashlightStrength", 1.0, 0.0, 4.0);
        SPEC = b.build();
    }

    private ShaderConfig() {}

    /**
     * Reads false until the config is loaded, matching the defined default.
     */
    public static boolean logging() { try { return LOGGING.get(); } catch (IllegalStateException e) { return false; } }

    public static double waterFogDensity() { try { return WATER_FOG_DENSITY.get(); } catch (IllegalStateException e) { return 4.0; } }

    @SuppressWarnings("unchecked")
    public static List<? extends String> zoneOptions() { try { return ZONE_OPTIONS.get(); } catch (IllegalStateException e) { return ZONE_OPTIONS.getDefault(); } }

    /** The zone fog colour under a shader pack, or -1 for Alex's Caves' own. */
    public static int zoneFogColour() {
        String s;
        try { s = ZONE_FOG_COLOUR.get(); } catch (IllegalStateException e) { s = ZONE_FOG_COLOUR.getDefault(); }
        // The validator ensures any non-empty value parses: "2E5426" becomes 0x2E5426 = 3036198.
        // Six hex digits fit in 0 to 0xFFFFFF, so a real colour can never equal -1.
        return s.isEmpty() ? -1 : Integer.parseInt(s, 16);
    }

    /** Per-biome zone fog colours ("biome=RRGGBB") under a shader pack; empty = the uniform colour. */
    @SuppressWarnings("unchecked")
    public static List<? extends String> zoneBiomeFogColours() {
        // Returns the raw "biome=RRGGBB" strings; splitting them and parsing the colours is left
        // to the caller.
        try { return ZONE_BIOME_FOG_COLOURS.get(); } catch (IllegalStateException e) { return ZONE_BIOME_FOG_COLOURS.getDefault(); }
    }

    /** The zone sky colour under a shader pack, or -1 for the biome colour. */
    public static int zoneSkyColour() {
        String s;
        try { s = ZONE_SKY_COLOUR.get(); } catch (IllegalStateException e) { s = ZONE_SKY_COLOUR.getDefault(); }
        // Same parsing as zoneFogColour(): the default "2A4A22" becomes 2771490, and an empty
        // string gives -1.
        return s.isEmpty() ? -1 : Integer.parseInt(s, 16);
    }

    @SuppressWarnings("unchecked")
    public static List<? extends String> seaOptions() { try { return SEA_OPTIONS.get(); } catch (IllegalStateException e) { return SEA_OPTIONS.getDefault(); } }

    public static boolean flashlightAsBeam() { try { return FLASHLIGHT_AS_BEAM.get(); } catch (IllegalStateException e) { return false; } }

    /**
     * The config holds a Double, 0 to 4, which is narrowed to float here; the fallback 1.0f
     * matches the defined default.
     */
    public static float flashlightStrength() { try { return FLASHLIGHT_STRENGTH.get().floatValue(); } catch (IllegalStateException e) { return 1.0f; } }

    /**
     * The fallback 3.0 repeats the defineInRange default and must track it.
     */
    public static double seaClearFogScale() { try { return SEA_CLEAR_FOG_SCALE.get(); } catch (IllegalStateException e) { return 3.0; } }

    public static boolean waterFogReload() { try { return WATER_FOG_RELOAD.get(); } catch (IllegalStateException e) { return false; } }
}
