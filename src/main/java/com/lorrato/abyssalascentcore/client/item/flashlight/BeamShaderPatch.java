/*
 * Rewrites the GLSL text of selected shader stages so they carry a world position from the vertex
 * stage and add a beam light term in the fragment stage, then test-compiles each rewrite and hands
 * back the untouched source whenever a rewrite or its compile fails. Both entry points, vanilla
 * and embeddium, go through tested, which keeps VERTEX_PATCHED in step with the last vertex
 * compile of each shader. A fragment stage is only rewritten while its shader is in that set, so
 * the vertex stage must be processed first. Every text edit needs an exact anchor, and a null from
 * any helper carries through to "keep the original".
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL20;
import org.slf4j.Logger;

/**
 * Puts the flashlight beam light into vanilla entity and particle shaders and into Embeddium's
 * opaque block layer shader. A patched stage is only used if it compiles; a fragment stage is
 * only patched once its vertex stage was.
 */
public final class BeamShaderPatch {

    private BeamShaderPatch() {}

    /** True once an injected chunk fragment stage compiled. */
    static boolean chunksPatched() { return CHUNKS_PATCHED; }

    /**
     * place is the GLSL expression written into aacorePos. lightInVertex picks which of the two
     * rewrites in vanillaVertex and vanillaFragment is used.
     */
    private record Kind(String place, boolean lightInVertex) {}

    /**
     * The mat3 uniform used here is declared by vanillaVertex together with the aacorePos output.
     */
    private static final String TURNED = "AacoreViewToWorld * Position";
    private static final String UNTURNED = "Position";

    // Shader name to the world position expression, and whether the lightmap is looked up in
    // the vertex stage.
    private static final Map<String, Kind> VANILLA = Map.of(
            "rendertype_entity_solid",               new Kind(TURNED, false),
            "rendertype_entity_cutout",              new Kind(TURNED, false),
            "rendertype_entity_cutout_no_cull",      new Kind(TURNED, false),
            "rendertype_entity_cutout_no_cull_z_offset", new Kind(TURNED, false),
            "rendertype_entity_translucent",         new Kind(TURNED, false),
            "rendertype_entity_smooth_cutout",       new Kind(TURNED, false),
            "rendertype_entity_translucent_cull",          new Kind(TURNED, true),
            "rendertype_item_entity_translucent_cull",     new Kind(TURNED, true),
            "rendertype_armor_cutout_no_cull",       new Kind(TURNED, true),
            "particle",                              new Kind(UNTURNED, true)
    );

    // The beam light call; its derivatives are taken at the top of main.
    static final String LIGHT = "aacoreBeamLight(aacorePos, aacoreAcrossX, aacoreAcrossY)";
    static final String MAIN_OPEN = "void main() {";
    /**
     * Replaces the opening of main, so the derivatives are taken before any of main's own code
     * runs; GLSL leaves dFdx and dFdy undefined in non-uniform control flow.
     */
    private static final String ACROSS = MAIN_OPEN
            + "\n    vec3 aacoreAcrossX = dFdx(aacorePos);"
            + "\n    vec3 aacoreAcrossY = dFdy(aacorePos);";

    /**
     * Group 1 keeps everything the lightmap fetch is multiplied with, so the rewrite removes only
     * the lightmap factor from vertexColor.
     */
    private static final Pattern VERTEX_LIGHT =
            Pattern.compile("vertexColor = (.+) \\* texelFetch\\(Sampler2, UV2 / 16, 0\\);");
    /**
     * TINT and TONE are fragment anchors. replaceOnce gives null unless the exact text occurs
     * once.
     */
    private static final String TINT = "vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;";
    private static final String TONE = "color *= lightMapColor;";

    /** Shaders whose patched vertex stage compiled. */
    private static final Set<String> VERTEX_PATCHED = ConcurrentHashMap.newKeySet();

    /**
     * Patches a vanilla core shader stage; names outside the {@code minecraft} namespace are
     * left as they are.
     */
    public static List<String> vanilla(boolean vertex, String name, List<String> source) {
        // "minecraft:particle" and "particle" both resolve to "particle". "othermod:particle" is
        // returned unchanged, and so is any name missing from VANILLA.
        int colon = name.indexOf(':');
        if (colon >= 0 && !name.startsWith("minecraft:")) return source;  // a mod's own stage
        String shader = colon >= 0 ? name.substring(colon + 1) : name;
        Kind kind = VANILLA.get(shader);
        if (kind == null) return source;

        // The elements are joined with no separator, and a patched result goes back as a
        // one-element list.
        String whole = String.join("", source);
        // A fragment whose vertex stage did not compile gets null here, tested turns that into
        // false, and the original source is returned.
        String patched = vertex ? vanillaVertex(whole, kind)
                : VERTEX_PATCHED.contains(shader) ? vanillaFragment(whole, kind) : null;
        return tested(vertex, shader, patched) ? List.of(patched) : source;
    }

    /** Patches Embeddium's opaque block layer shader. */
    public static String embeddium(boolean vertex, String path, String source) {
        // The check is a substring test, so any path containing block_layer_opaque is patched.
        if (!path.contains(CHUNK_SHADER)) return source;
        if (vertex) CHUNKS_PATCHED = false;  // a fragment stands or falls with its vertex
        String patched = vertex ? chunkVertex(source)
                : VERTEX_PATCHED.contains(CHUNK_SHADER) ? chunkFragment(source) : null;
        if (!tested(vertex, CHUNK_SHADER, patched)) return source;
        // The flag turns true only after a fragment stage compiled, and only in this order after
        // its vertex stage did.
        if (!vertex) CHUNKS_PATCHED = true;
        return patched;
    }

    private static final String CHUNK_SHADER = "block_layer_opaque";

    /**
     * Only vertex stages change the set. A failed vertex recompile removes the shader, so its next
     * fragment stays unpatched and does not read outputs that were never written.
     */
    private static boolean tested(boolean vertex, String shader, @Nullable String patched) {
        boolean works = patched != null && compiles(vertex ? GL20.GL_VERTEX_SHADER : GL20.GL_FRAGMENT_SHADER,
                patched, shader);
        if (vertex) {
            if (works) VERTEX_PATCHED.add(shader);
            else VERTEX_PATCHED.remove(shader);
        }
        return works;
    }

    // -- compile check -------------------------------------------------------------------

    /** Whether the patched source compiles; the failure is logged. */
    static boolean compiles(int type, String source, String shader) {
        // The test shader object is always deleted. These are GL calls, so they must run on a
        // thread with a current GL context.
        int id = compiled(type, source, shader);
        if (id != 0) GL20.glDeleteShader(id);
        return id != 0;
    }

    static int compiled(int type, String source, String shader) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        // On success the live shader id goes to the caller, who must delete it. On failure the
        // info log is written and 0 is returned; GL never uses 0 for a real shader object.
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) != 0) return id;
        LOGGER.warn("Flashlight light not put into shader {}: {}", shader, GL20.glGetShaderInfoLog(id));
        GL20.glDeleteShader(id);
        return 0;
    }

    // -- vanilla ---------------------------------------------------------------------------

    private static @Nullable String vanillaVertex(String source, Kind kind) {
        // The assignment is appended at the very end of main, after vanilla has set its own
        // outputs.
        String body = "    aacorePos = " + kind.place() + ";\n";
        String declared = "uniform mat3 AacoreViewToWorld;\n" + "out vec3 aacorePos;\n";
        if (kind.lightInVertex()) {
            Matcher light = VERTEX_LIGHT.matcher(source);
            if (!light.find()) return null;  // not the lighting shape we know — stay dark, safe
            // Take the lightmap out of vertexColor and hand it to the fragment stage on its own.
            source = light.replaceFirst(Matcher.quoteReplacement("vertexColor = " + light.group(1)
                    + ";\n    aacoreLightMap = texelFetch(Sampler2, UV2 / 16, 0);"));
            declared += "out vec4 aacoreLightMap;\n";
        }
        // Null from atEndOfMain or from a missing main makes the whole vertex patch null.
        return beforeMain(atEndOfMain(source, body), declared);
    }

    private static @Nullable String vanillaFragment(String source, Kind kind) {
        // Without the include there is no aacoreBeamLight, so the patch is dropped.
        String code = code();
        if (code == null) return null;
        String declared = "in vec3 aacorePos;\n"
                + (kind.lightInVertex() ? "in vec4 aacoreLightMap;\n" : "") + code;
        // Worked case: vertexColor now lacks the lightmap, so color is
        // tex*vertexColor*ColorModulator. The lightmap multiplies it here, and beam light times
        // that unlit colour is added.
        if (kind.lightInVertex()) {
            // The lightmap split off in the vertex stage is applied here, the beam added on top.
            source = replaceOnce(source, TINT, TINT
                    + "\n    vec3 aacoreAlbedo = color.rgb;"
                    + "\n    color.rgb = color.rgb * aacoreLightMap.rgb"
                    + " + aacoreAlbedo * " + LIGHT + ";");
        } else {
            // The albedo is copied before the lightmap tone is applied, so the beam adds colour
            // unscaled by the lightmap. For example, an albedo of 0.5 with a beam of 1 adds 0.5
            // even where the lightmap is black.
            source = replaceOnce(source, TONE, "vec3 aacoreAlbedo = color.rgb;"
                    + "\n    " + TONE + "\n    color.rgb += aacoreAlbedo * " + LIGHT + ";");
        }
        // Fails, giving null, unless main opens exactly as MAIN_OPEN, brace and spacing included.
        return beforeMain(replaceOnce(source, MAIN_OPEN, ACROSS), declared);
    }

    // -- chunks ------------------------------------------------------------------------------

    private static @Nullable String chunkVertex(String source) {
        // The anchor is Embeddium's vertex position line; aacorePos thus holds the position plus
        // translation.
        String place = "vec3 position = _vert_position + translation;";
        source = replaceOnce(source, place, place + "\n    aacorePos = position;"
                // The vertex colour is passed on to the fragment stage.
                + "\n    aacoreColor = _vert_color;");
        return source == null ? null
                : beforeMain(source, "out vec3 aacorePos;\n" + "out vec4 aacoreColor;\n");
    }

    private static @Nullable String chunkFragment(String source) {
        String code = code();
        if (code == null) return null;
        String sample = "vec4 diffuseColor = texture(u_BlockTex, v_TexCoord, v_MaterialMipBias);";
        source = replaceOnce(source, sample, sample + "\n    vec3 aacoreAlbedo = diffuseColor.rgb;");
        if (source == null) return null;
        // The beam term goes in just before the fog line, so fog is still applied over the lit
        // colour.
        String fog = "fragColor = _linearFog(";
        source = replaceOnce(source, fog,
                "\n#ifdef USE_VANILLA_COLOR_FORMAT\n"
                + "    vec3 aacoreUnlit = aacoreAlbedo * aacoreColor.rgb;\n"
                + "#else\n"
                + "    vec3 aacoreUnlit = aacoreAlbedo * aacoreColor.rgb * aacoreColor.a;\n"
                + "#endif\n"
                // step() keeps fragments that are not opaque out of the term.
                + "    diffuseColor.rgb += aacoreUnlit * " + LIGHT
                + " * step(0.99, diffuseColor.a);\n    " + fog);
        // The include is declared after the inputs, since its function reads them.
        return beforeMain(replaceOnce(source, MAIN_OPEN, ACROSS), "in vec3 aacorePos;\n" + "in vec4 aacoreColor;\n" + code);
    }

    // -- plumbing ----------------------------------------------------------------------------

    /** Inserts the text before the last closing brace, taken as the end of main. */
    private static @Nullable String atEndOfMain(String source, String text) {
        // Returns null when the source has no closing brace at all.
        int end = source.lastIndexOf('}');
        return end < 0 ? null : source.substring(0, end) + text + source.substring(end);
    }

    static @Nullable String beforeMain(@Nullable String source, String text) {
        if (source == null) return null;
        // Searches for "void main()" without the brace. Declarations land right above the first
        // match, and therefore after any earlier preamble such as the version line.
        int main = source.indexOf(MAIN);
        return main < 0 ? null : source.substring(0, main) + text + "\n" + source.substring(main);
    }
    private static final String MAIN = "void main()";

    /** @return the patched source, or null when the anchor is absent or ambiguous. */
    static @Nullable String replaceOnce(@Nullable String source, String from, String to) {
        // For example, an anchor that appears twice gives null rather than patching one of the
        // two.
        if (source == null) return null;
        int at = source.indexOf(from);
        return at >= 0 && source.indexOf(from, at + 1) < 0
                ? source.substring(0, at) + to + source.substring(at + from.length()) : null;
    }

    /** The beam light GLSL include, loaded once and cached; null when it cannot be read. */
    static @Nullable String code() {
        // Only a successful read is cached. A missing resource or an IOException returns null and
        // is tried again on the next call.
        if (include != null) return include;
        try (var in = BeamShaderPatch.class.getResourceAsStream(
                "/assets/abyssalascentcore/shaders/include/beam_light.glsl")) {
            if (in == null) return null;
            include = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        return include;
    }
    private static @Nullable String include;

    /**
     * Written by embeddium and read through chunksPatched.
     */
    private static volatile boolean CHUNKS_PATCHED;
    private static final Logger LOGGER = LogUtils.getLogger();
}
