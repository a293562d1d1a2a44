/*
 * Rewrites shader source text so the pack's water fog range can be scaled at run time by a
 * uniform. building is a flag switched on and off around the sea's compiles. fragment checks it
 * and hands back either patch's result or null, where null means the source is left as it is.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.render;

import com.lorrato.abyssalascentcore.config.ShaderConfig;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Shader-source patches for the Abyssal Sea, on plain strings.
 *
 * <p>The one patch turns a pack's {@code const float waterFogRange = ...;} into a define scaled by
 * the uniform {@code aaSeaFogScale} (never below 1). {@link #fragment} applies it only while
 * {@link #building} has been switched on for the sea.
 */
public final class SeaPackPatch {

    private SeaPackPatch() {}

    /** The scale's uniform name. */
    public static final String UNIFORM = "aaSeaFogScale";

    /** The scale as used in the patched source: never below 1. */
    private static final String SCALE = "max(" + UNIFORM + ", 1.0)";

    /** One patch: the pattern and the text that replaces it. */
    private record Rule(Pattern find, String replace) {}

    /**
     * Example: "const float waterFogRange = 24.0;" becomes a uniform declaration plus "#define
     * waterFogRange ((24.0) * max(aaSeaFogScale, 1.0))". A scale of 0 or 0.5 then leaves the range
     * at 24, and a scale of 2 makes it 48.
     */
    private static final List<Rule> RULES = List.of(
            // const float waterFogRange = X;  becomes
            //   uniform float aaSeaFogScale;
            //   #define waterFogRange ((X) * max(aaSeaFogScale, 1.0))
            new Rule(Pattern.compile("const\\s+float\\s+waterFogRange\\s*=\\s*([^;]+);"),
                    "uniform float " + UNIFORM + ";\n"
                            + "#define waterFogRange (($1) * " + SCALE + ")")
    );

    /** Whether the sources being compiled now belong to the sea. */
    private static volatile boolean building;

    /** Switched on and off around compiles of the sea's shaders. */
    public static void building(boolean sea) {
        building = sea;
    }

    /** The patched source while the sea's shaders are being built, otherwise {@code null}. */
    @Nullable
    public static String fragment(@Nullable String source) {
        return building ? patch(source) : null;
    }

    /** The source with the patches applied, or {@code null} when there is nothing to do: no
     * source, a configured scale of zero or less, or no rule matched. */
    @Nullable
    public static String patch(@Nullable String source) {
        if (source == null || ShaderConfig.seaClearFogScale() <= 0) return null;
        String out = source;
        boolean changed = false;
        for (Rule rule : RULES) {
            // Only the first match of each rule is replaced, and each later rule sees the output
            // of the earlier ones.
            Matcher m = rule.find().matcher(out);
            if (m.find()) { out = m.replaceFirst(rule.replace()); changed = true; }
        }
        // Returns null rather than an identical copy, so callers can tell an unchanged source from
        // a patched one.
        return changed ? out : null;
    }
}
