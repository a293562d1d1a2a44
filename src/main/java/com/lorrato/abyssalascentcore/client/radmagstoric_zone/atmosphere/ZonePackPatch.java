/*
 * Rewrites shader source text while the zone's pipeline is being built. building brackets the
 * build and resets or logs the counters, and fragment passes sources to patch only inside those
 * bounds. patch runs each regex rule once in order, each on the text the earlier rules left. The
 * replacements that scale light embed a GLSL expression comparing the live fogColor's luminance
 * with the configured colour's. Any patched source is then made to declare fogColor before its
 * first rewritten use, since the new code reads it.
 */
package com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere;

import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Makes a zone pack's fragment shaders follow {@code fogColor}: while the zone's pipeline builds,
 * the minimum light, the fog where the sky is hidden, the night sky and fog, and the cave fog are
 * rewritten to take their colour or brightness from the fog colour.
 */
public final class ZonePackPatch {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** BSL's linearised fog colour, as the replacements spell it. */
    private static final String BSL_FOG = "pow(fogColor, vec3(2.2))";

    /**
     * Each rule replaces its first match; {@code $LIGHT} in a replacement stands for {@link #light}.
     */
    private static final List<Rule> RULES = List.of(
        new Rule(
            Pattern.compile("vec3\\s+minLightCol\\s*=\\s*minLightColSqrt\\s*\\*\\s*minLightColSqrt\\s*\\*\\s*0\\.04\\s*;"),
            "vec3 minLightCol = minLightColSqrt * minLightColSqrt * 0.04 * $LIGHT;"
        ),
        // Fog where the sky is hidden: the fog colour instead of the minimum light.
        new Rule(
            Pattern.compile("fog\\s*=\\s*mix\\(\\s*minLightCol\\s*\\*\\s*0\\.5\\s*,\\s*fog\\s*\\*\\s*eBS\\s*,\\s*eBS\\s*\\)\\s*;"),
            "fog = mix(pow(fogColor, vec3(2.2)) * 0.4, fog * eBS, eBS);"
        ),
        // Night sky gradient: the fog colour instead of the night light.
        new Rule(
            Pattern.compile("vec3\\s+nightSky\\s*=\\s*lightNight\\s*\\*\\s*lightNight\\s*\\*\\s*nightGradient\\s*\\*\\s*nightExposure\\s*;"),
            "vec3 nightSky = pow(fogColor, vec3(2.2)) * 1.4 * nightGradient;"
        ),
        // Night fog: likewise.
        new Rule(
            Pattern.compile("vec3\\s+nightFog\\s*=\\s*lightNight\\s*\\*\\s*lightNight\\s*\\*\\s*nightGradient\\s*\\*\\s*nightExposure\\s*;"),
            "vec3 nightFog = pow(fogColor, vec3(2.2)) * 1.4 * nightGradient;"
        ),
        // Cave fog: a darker fog colour.
        new Rule(
            Pattern.compile("vec3\\s+caveFogColor\\s*=\\s*caveFogColorRaw2\\s*;"),
            "vec3 caveFogColor = fogColor * 0.6;"
        ),
        // Cave fog that blends toward sulfur caves: likewise.
        new Rule(
            Pattern.compile("vec3\\s+caveFogColor\\s*=\\s*mix\\(\\s*caveFogColorRaw2\\s*,[^;]*inSulfurCaves\\s*\\)\\s*;"),
            "vec3 caveFogColor = fogColor * 0.6;"
        ),
        // Minimum lighting: scaled by the fog's light.
        new Rule(
            Pattern.compile("minLighting\\s*\\*=\\s*1\\.0\\s*-\\s*lightmapYM\\s*;"),
            "minLighting *= (1.0 - lightmapYM) * $LIGHT;"
        )
    );

    /** The pack's own {@code fogColor} declaration. */
    private static final Pattern DECLARED = Pattern.compile("uniform\\s+vec3\\s+fogColor\\s*;");

    /** The lowest factor {@link #light} gives. */
    private static final float LIGHT_FLOOR = 0.3F;

    /** Whether the zone's pipeline is being built; set from another thread than the one patching. */
    private static volatile boolean building;
    /**
     * Sources changed during the current build; reset when a build starts.
     */
    private static int patchedCount;
    /**
     * Matches per rule, indexed like RULES, for the end-of-build log.
     */
    private static final int[] RULE_HITS = new int[RULES.size()];

    private ZonePackPatch() {}

    /** Marks the start and end of the zone's pipeline build; the end logs the counts under the debug flag. */
    public static void building(final boolean zone) {
        // Logs only on the change from building to not building.
        if (building && !zone && ShaderConfig.logging()) {
            LOGGER.info("[shader debug] zone pipeline built: {} fragment shaders patched to follow the fog colour, rule matches {}",
                patchedCount, java.util.Arrays.toString(RULE_HITS));
        }
        // Counters reset only when a build starts, so repeated true calls keep counting.
        if (zone && !building) {
            patchedCount = 0;
            java.util.Arrays.fill(RULE_HITS, 0);
        }
        building = zone;
    }

    /**
     * The shader source to pass on; {@code null} when nothing should change. Only patched between
     * {@link #building} bounds: outside a build nothing changes.
     */
    public static @Nullable String fragment(final @Nullable String source) {
        // Null tells the caller to keep the original source.
        return building ? patch(source) : null;
    }

    /** Applies each rule once to the source; {@code null} when none matched. */
    public static synchronized @Nullable String patch(final @Nullable String source) {
        if (source == null) return null;

        final String light = light();

        String patched = source;
        int first = -1;
        for (int i = 0; i < RULES.size(); i++) {
            final Rule rule = RULES.get(i);
            // Each rule searches the already patched text, so a later rule sees the earlier
            // replacements.
            final Matcher found = rule.find().matcher(patched);
            if (!found.find()) continue;

            final String replacement = rule.replace().replace("$LIGHT", light);
            // Only the first match is replaced, by splicing the replacement text in place of the
            // matched span.
            patched = patched.substring(0, found.start()) + replacement + patched.substring(found.end());
            // The smallest start stays correct after later edits: an edit shifts only text after
            // it, so an earlier start does not move, and a later one cannot become the minimum.
            first = first < 0 ? found.start() : Math.min(first, found.start());
            RULE_HITS[i]++;
        }
        // No rule matched, so the result is null and the source is not counted.
        if (first < 0) return null;

        patchedCount++;

        return declaredBefore(patched, first);
    }

    /**
     * GLSL for the fog's luminance relative to the configured fog colour's (0.26 without one),
     * clamped between {@link #LIGHT_FLOOR} and 1.
     */
    private static String light() {
        final int colour = ShaderConfig.zoneFogColour();
        final float own = colour < 0
            ? 0.26f
            : luminance(((colour >> 16) & 0xFF) / 255f, ((colour >> 8) & 0xFF) / 255f, (colour & 0xFF) / 255f);

        // Example: a configured 0x808080 has luminance about 0.502, so the factor is the live
        // fogColor's luminance divided by 0.502, held between 0.3 and 1; a fog half as bright
        // gives about 0.5. A black configured colour divides by 0.01 instead of zero.
        return "clamp(dot(fogColor, vec3(0.299, 0.587, 0.114)) / " + Math.max(own, 0.01f) + ", "
            + LIGHT_FLOOR + ", 1.0)";
    }

    /**
     * Perceived brightness of a colour, with the same weights the shader side uses.
     */
    private static float luminance(final float r, final float g, final float b) {
        return 0.299f * r + 0.587f * g + 0.114f * b;
    }

    /**
     * Makes sure {@code fogColor} is declared before its first use: kept when it already is,
     * otherwise moved to just after the leading blank, {@code #version} and {@code #extension} lines.
     */
    private static String declaredBefore(final String source, final int use) {
        final Matcher declared = DECLARED.matcher(source);
        // Only the first declaration is checked; if it already comes before the earliest rewritten
        // line, the source is left as it is.
        if (declared.find() && declared.start() < use) return source;

        // Every declaration is removed, so the inserted one is the only one.
        final String without = DECLARED.matcher(source).replaceAll("");

        int top = 0;
        // Steps line by line and stops at the first line that is not blank, #version or
        // #extension, leaving top at that line's start; "#version 120\n\nvoid main" puts the
        // declaration before "void main".
        for (int end; top < without.length(); top = end + 1) {
            end = without.indexOf('\n', top);
            // A last header line without a newline ends the walk, so the declaration goes in front
            // of that line.
            if (end < 0) break;

            final String line = without.substring(top, end).trim();
            if (line.isEmpty()
                || line.startsWith("#version")
                || line.startsWith("#extension")
            ) continue;

            break;
        }

        return without.substring(0, top) + "uniform vec3 fogColor;\n" + without.substring(top);
    }

    /**
     * A pattern to find and the literal text that replaces its first match.
     */
    private record Rule(Pattern find, String replace) {}
}
