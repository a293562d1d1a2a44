/*
 * Rewrites a shader pack's fragment source so it adds flashlight light, and test-links candidate
 * programs before use. fragment filters by program name and markers, finds main and tries each
 * Style in order. lightAdded captures the albedo and beam light around the pack's lighting call,
 * adds the light after it and sets up the fragment's position at the top of main. The missing
 * uniforms, the shared beam code from BeamShaderPatch and the position helper then go just before
 * main, and shadowsLetGo may rewrite the pack's shadow factors. works links stages,
 * worksRemembered caches results by an FNV-1a hash, and made records whether opaque terrain got
 * the light.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL40;
import org.slf4j.Logger;

/**
 * Puts beam light into a shader pack's fragment shaders: the light is added right after the
 * pack's own lighting call, at the world position rebuilt from the fragment's depth.
 */
public final class BeamPackPatch {

    /**
     * The pack layouts this knows: where the albedo is taken, the lighting call the light
     * follows, the colour it is added to, its strength, and optionally the lighting function
     * whose shadow factors the beam may lift.
     */
    private static final List<Style> STYLES = List.of(
            new Style("albedo.rgb = pow(albedo.rgb, vec3(2.2));", "GetLighting(albedo.rgb", "albedo", 1, null, List.of()),
            new Style(null, "DoLighting(color, shadowMult", "color", 1, "void DoLighting(",
                    List.of("shadowMult *= GetShadow(", "shadowMult *= screenSpaceShadowSample")));

    private static final float LET_GO = 3;

    /** Fragments declaring this are left alone. */
    private static final String SEES_THROUGH = "uniform sampler2D depthtex1;";
    /**
     * Matches only an empty parameter list such as "void main() {". A main with anything between
     * its parentheses is not found, and the fragment is left as it is.
     */
    private static final Pattern MAIN_OPEN = Pattern.compile("void\\s+main\\s*\\(\\s*\\)\\s*\\{");
    /** Rebuilds the fragment's world position from its depth, optionally shifted. */
    private static final String PLACE = """

            vec3 aacorePlace(float shift) {
                vec3 screen = vec3(gl_FragCoord.xy / vec2(viewWidth, viewHeight), gl_FragCoord.z + shift);
                vec4 view = gbufferProjectionInverse * vec4(screen * 2.0 - 1.0, 1.0);
                return (gbufferModelViewInverse * vec4(view.xyz / view.w, 1.0)).xyz;
            }
            """;

    /**
     * Type and name of each uniform PLACE reads; declarations() adds the ones the source lacks.
     */
    private static final String[][] NEEDED = {
            {"float", "viewWidth"},
            {"float", "viewHeight"},
            {"mat4", "gbufferProjectionInverse"},
            {"mat4", "gbufferModelViewInverse"}};

    /** Fragments that get no beam light: shadow maps, water, distant horizons'. */
    private static final String[] UNLIT = {"shadow", "water", "dh_"};
    /**
     * Programs whose lower-cased name contains this get HAND_DEPTH_SHIFT as their depth shift when
     * the position is rebuilt.
     */
    private static final String HAND = "hand";
    /** The depth shift used for the hand's fragments. */
    private static final float HAND_DEPTH_SHIFT = 0.38f;

    /**
     * The call inserted into every patched fragment. Finding it marks a source as already patched
     * in fragment and as lit in made.
     */
    private static final String MARK = "aacoreBeamLight(";

    /** Whether the last opaque terrain fragment was patched. */
    private static volatile boolean patched;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Link results, keyed by the stages' fingerprint - cleared when full, so it cannot grow
     * without end.
     */
    private static final Map<Long, Boolean> TESTED = new ConcurrentHashMap<>();
    /**
     * Caps TESTED; once reached the whole map is cleared.
     */
    private static final int TESTED_LIMIT = 4096;

    private BeamPackPatch() {
    }

    /** Whether the last terrain fragment patch took. */
    static boolean patched() {
        return patched;
    }

    /**
     * The fragment with beam light put in, or null where it is not lit, already patched or
     * matches no known style.
     */
    @Nullable
    public static String fragment(String name, @Nullable String source) {
        // A null source, or a name containing shadow, water or dh_, gives null.
        if (source == null || !lit(name)) {
            return null;
        }
        if (source.contains(SEES_THROUGH) || source.contains(MARK)) {
            return null;
        }
        int main = mainAt(source);
        // Without the shared beam code from BeamShaderPatch there is nothing to splice.
        String code = BeamShaderPatch.code();
        if (main < 0 || code == null) {
            return null;
        }
        // Styles are tried in list order, and the first whose markers are found is used.
        for (Style style : STYLES) {
            String patched = lightAdded(name, source, main, style);
            if (patched != null) {
                // main is still the offset of main's opening in patched, because lightAdded
                // inserts only at or after it. The declarations, beam code and position helper
                // therefore land just before main, below everything the pack declared above it.
                return shadowsLetGo(patched.substring(0, main) + declarations(source) + code
                        + PLACE + '\n' + patched.substring(main), style);
            }
        }
        return null;
    }

    /**
     * Lets the beam lift the pack's shadows: each shadow factor is blended toward 1 by
     * `aacoreUnshadow`, declared ahead of the lighting function.
     */
    private static String shadowsLetGo(String source, Style style) {
        if (!letsShadowsGo(source, style)) {
            return source;
        }
        // The global goes just before the first occurrence of the function's signature text, so
        // the function body can read it. main, further down, assigns it before the lighting call.
        int function = source.indexOf(style.function());
        String result = source.substring(0, function)
                + "float aacoreUnshadow = 0.0;\n"
                + source.substring(function);
        for (String shadow : style.shadows()) {
            // For example "shadowMult *= GetShadow(" becomes "shadowMult *= aacoreUnshadow + (1.0
            // - aacoreUnshadow) * GetShadow(". A shadow factor of 0 then rises to aacoreUnshadow
            // and a factor of 1 stays 1. Every occurrence in the source is rewritten.
            result = result.replace(shadow,
                    shadow.substring(0, shadow.indexOf("*=") + 2)
                            + " aacoreUnshadow + (1.0 - aacoreUnshadow) * "
                            + shadow.substring(shadow.indexOf("*=") + 2).trim());
        }
        return result;
    }

    /** Whether the style has shadow factors to lift and the source has its lighting function. */
    private static boolean letsShadowsGo(String source, Style style) {
        return style.function() != null && !style.shadows().isEmpty() && source.contains(style.function());
    }

    @Nullable
    private static String lightAdded(String name, String source, int main, Style style) {
        // The lighting call is searched only from main onward, so matching text in functions above
        // main is ignored.
        int lighting = source.indexOf(style.lighting(), main);
        if (lighting < 0) {
            return null;
        }
        // The albedo line has to come before the lighting call.
        int own = style.own() == null ? lighting : source.indexOf(style.own(), main);
        if (own < 0 || own > lighting) {
            return null;
        }
        // The first semicolon after the call's start is taken as the end of its statement.
        int start = source.indexOf(';', lighting);
        if (start < 0) {
            return null;
        }
        // The light is added after the statement holding the lighting call.
        String colour = style.colour() + ".rgb";
        // For the first style this reads "albedo.rgb += aacoreAlbedo * aacoreLight * 1.0;", since
        // Java prints the float strength as 1.0.
        String add = "\n    " + colour + " += aacoreAlbedo * aacoreLight * " + style.strength() + ";";
        String patched = source.substring(0, start + 1) + add + source.substring(start + 1);
        // The albedo and the beam light are taken before the lighting call, or right after the
        // albedo line where the style names one.
        int insert = style.own() == null ? lighting : own + style.own().length();
        String light = "aacoreAlbedo = " + colour
                + "; aacoreLight = aacoreBeamLight(aacorePos, aacoreAcrossX, aacoreAcrossY);"
                + (letsShadowsGo(source, style)
                        ? " aacoreUnshadow = clamp(dot(aacoreLight, vec3(1.0 / 3.0)) * 3.0, 0.0, 1.0);" : "");
        // With no albedo line the capture goes in front of the call, followed by a line break.
        // With one it goes on a new line after that line.
        String keep = style.own() == null ? light + "\n    " : "\n    " + light;
        patched = patched.substring(0, insert) + keep + patched.substring(insert);
        Matcher open = MAIN_OPEN.matcher(patched);
        // Searching from main finds the same opening, since every insertion so far lies after it;
        // if it fails the style gives null.
        if (!open.find(main)) {
            return null;
        }
        // Java prints the shift as 0.0 or 0.38, both valid GLSL float literals.
        float shift = name.toLowerCase(Locale.ROOT).contains(HAND) ? HAND_DEPTH_SHIFT : 0;
        // The position and its screen derivatives, set up at the top of main.
        return patched.substring(0, open.end())
                + "\n    vec3 aacorePos = aacorePlace(" + shift + ");\n"
                + "    vec3 aacoreAcrossX = dFdx(aacorePos);\n"
                + "    vec3 aacoreAcrossY = dFdy(aacorePos);\n"
                + "    vec3 aacoreAlbedo = vec3(0.0);\n    vec3 aacoreLight = vec3(0.0);"
                + patched.substring(open.end());
    }

    /** Declarations for the uniforms the placement needs and the source does not declare. */
    private static String declarations(String source) {
        StringBuilder declared = new StringBuilder();
        for (String[] uniform : NEEDED) {
            // The pattern also accepts a list such as "uniform float viewWidth, viewHeight;",
            // since anything but a semicolon may sit between type and name. If the source declares
            // only viewWidth, three declarations are added.
            Pattern has = Pattern.compile("uniform\\s+" + uniform[0] + "\\s[^;]*\\b" + uniform[1] + "\\b");
            if (!has.matcher(source).find()) {
                declared.append("uniform ").append(uniform[0]).append(' ')
                        .append(uniform[1]).append(";\n");
            }
        }
        return declared.toString();
    }

    /** Whether a fragment gets beam light, judged by its name. */
    private static boolean lit(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        // Matching is by substring of the lower-cased name, so any name containing shadow is
        // skipped, for instance.
        for (String skipped : UNLIT) {
            if (lower.contains(skipped)) {
                return false;
            }
        }
        return true;
    }

    private static int mainAt(String source) {
        Matcher open = MAIN_OPEN.matcher(source);
        return open.find() ? open.start() : -1;
    }

    /** {@link #works}, remembered per set of stages so each is linked only once. */
    public static boolean worksRemembered(String name, @Nullable String vertex,
                                          @Nullable String geometry, @Nullable String tessControl,
                                          @Nullable String tessEval, String fragment) {
        // The name is part of the key, so the same stages under two names are linked separately.
        long key = fingerprint(name, vertex, geometry, tessControl, tessEval, fragment);
        Boolean known = TESTED.get(key);
        if (known != null) {
            return known;
        }
        boolean result = works(name, vertex, geometry, tessControl, tessEval, fragment);
        // After a clear, each set of stages is linked again on its first use.
        if (TESTED.size() >= TESTED_LIMIT) {
            TESTED.clear();
        }
        TESTED.put(key, result);
        return result;
    }

    /** FNV-1a over the stages' texts. */
    private static long fingerprint(@Nullable String... parts) {
        // 64-bit FNV-1a offset basis and prime, with each char mixed as one 16-bit value. A null
        // stage mixes in 0xFF and each present stage ends with 0x1F, so an absent stage or a
        // different split of the same text gives a different key.
        long hash = 0xCBF29CE484222325L;
        for (String part : parts) {
            if (part == null) {
                hash = (hash ^ 0xFFL) * 0x100000001B3L;
                continue;
            }
            for (int i = 0; i < part.length(); i++) {
                hash = (hash ^ part.charAt(i)) * 0x100000001B3L;
            }
            hash = (hash ^ 0x1FL) * 0x100000001B3L;
        }
        return hash;
    }

    /** Whether the given stages compile and link into a program; a test program is deleted after. */
    public static boolean works(String name, @Nullable String vertex, @Nullable String geometry,
                                @Nullable String tessControl, @Nullable String tessEval, String fragment) {
        int program = GL20.glCreateProgram();
        List<Integer> shaders = new ArrayList<>();
        try {
            // Stages are compiled in pipeline order, and the first that fails stops the rest.
            if (!stage(program, shaders, GL20.GL_VERTEX_SHADER, vertex, name)
                    || !stage(program, shaders, GL32.GL_GEOMETRY_SHADER, geometry, name)
                    || !stage(program, shaders, GL40.GL_TESS_CONTROL_SHADER, tessControl, name)
                    || !stage(program, shaders, GL40.GL_TESS_EVALUATION_SHADER, tessEval, name)
                    || !stage(program, shaders, GL20.GL_FRAGMENT_SHADER, fragment, name)) {
                return false;
            }
            GL20.glLinkProgram(program);
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                LOGGER.warn("Flashlight light not put into shader pack shader {}: {}",
                        name, GL20.glGetProgramInfoLog(program));
                return false;
            }
            return true;
        } finally {
            // This also runs on success: the program is only a test, so its shaders and the
            // program are always deleted.
            for (int shader : shaders) {
                GL20.glDeleteShader(shader);
            }
            GL20.glDeleteProgram(program);
        }
    }

    private static boolean stage(int program, List<Integer> shaders, int type, @Nullable String source, String name) {
        // A null stage is absent from the program and counts as success.
        if (source == null) {
            return true;
        }
        int shader = BeamShaderPatch.compiled(type, source, name);
        // A 0 from compiled is taken as a failed compile; shaders attached earlier are still
        // deleted by works.
        if (shader == 0) {
            return false;
        }
        shaders.add(shader);
        GL20.glAttachShader(program, shader);
        return true;
    }

    /** Logs a splice that failed. */
    public static void failed(String name, RuntimeException error) {
        LOGGER.warn("Flashlight light not put into shader pack shader {}: {}",
                name, error.toString());
    }

    /** Records whether an opaque terrain program's fragment carries beam light. */
    public static void made(String name, @Nullable String fragment) {
        String lower = name.toLowerCase(Locale.ROOT);
        // Only opaque terrain programs that beam light would reach set the flag, and the last such
        // program decides it. A null fragment, or one without the marker, clears it.
        if (lower.contains("terrain") && !lower.contains("translucent") && lit(name)) {
            patched = fragment != null && fragment.contains(MARK);
        }
    }

    private record Style(@Nullable String own, String lighting, String colour, float strength,
                         @Nullable String function, List<String> shadows) {
        @Nullable
        public String own() {
            return own;
        }

        @Nullable
        public String function() {
            return function;
        }
    }
}
