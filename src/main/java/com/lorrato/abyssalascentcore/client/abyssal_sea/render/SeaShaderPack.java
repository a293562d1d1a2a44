/*
 * Supplies per-dimension shader packs for the Abyssal Sea and the Radmagstoric Zone. packFor works
 * out the wanted options for a dimension, then returns a cached copy from MADE or builds a new one
 * with copy. copy merges the running pack's values with the wanted ones, fits them to what the
 * pack allows and loads a fresh pack from root. That build needs the standard environment defines,
 * which are only created on the render thread, so no copy is built until a render-thread call has
 * resolved them. pipelineId separately routes the sea to its own id while the dark water is off.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.render;

import com.google.common.collect.ImmutableList;
import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.lorrato.abyssalascentcore.debug.DarkWaterToggle;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.gl.shader.StandardMacros;
import net.irisshaders.iris.helpers.StringPair;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.option.MergedStringOption;
import net.irisshaders.iris.shaderpack.option.OptionSet;
import net.irisshaders.iris.shaderpack.option.values.MutableOptionValues;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Hands the Abyssal Sea and the Radmagstoric Zone a copy of the running shader pack with their own
 * configured options applied on top of the player's.
 *
 * <p>Nothing on disk is written: the copy is built from the running pack's option values and its
 * own directory. A copy is kept per dimension and rebuilt when the running pack or the wanted
 * options change; a copy that fails to build, or has nothing to change, falls back to the running
 * pack.
 */
public final class SeaShaderPack {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The water fog density option. */
    private static final String OPTION = "WATER_FOG_DENSITY";

    private static final NamespacedId SEA = new NamespacedId(
            PackLevels.ABYSSAL_SEA.m_135782_().m_135827_(), PackLevels.ABYSSAL_SEA.m_135782_().m_135815_());

    /** The pipeline id the sea uses while the dark water is switched off. */
    private static final NamespacedId SEA_UNLIMITED = new NamespacedId("abyssal_ascent", "abyssal_sea_unlimited");
    private static final NamespacedId ZONE = new NamespacedId(
            PackLevels.RADMAGSTORIC_ZONE.m_135782_().m_135827_(), PackLevels.RADMAGSTORIC_ZONE.m_135782_().m_135815_());

    /** One copy per dimension, rebuilt when the pack underneath or the wanted options change. */
    private static final Map<NamespacedId, Made> MADE = new HashMap<>();

    /**
     * The standard environment defines, resolved on the render thread and then kept. {@code null}
     * until first resolved.
     */
    private static volatile ImmutableList<StringPair> environment;

    private SeaShaderPack() {}

    /** Whether the dimension is the Abyssal Sea. */
    public static boolean isSea(NamespacedId dimension) {
        return SEA.equals(dimension);
    }

    /** Whether the dimension is the Radmagstoric Zone. */
    public static boolean isZone(NamespacedId dimension) {
        return ZONE.equals(dimension);
    }

    /**
     * Which pipeline id to render a dimension with: the sea gets its own while the dark water is
     * switched off, every other dimension keeps its id.
     */
    public static NamespacedId pipelineId(NamespacedId dimension) {
        return isSea(dimension) && DarkWaterToggle.disabled() ? SEA_UNLIMITED : dimension;
    }

    /**
     * The pack to render this dimension with, or the running pack itself for any dimension with
     * nothing to change, when the environment defines are not known yet, or when building failed.
     * A failed build is remembered, so it is not retried until the pack or the options change.
     */
    public static synchronized ShaderPack packFor(ShaderPack running, NamespacedId dimension) {
        // The defines are resolved first, even when no rebuild follows, so the first render-thread
        // call fixes them for later calls from any thread.
        ImmutableList<StringPair> environment = environment();
        var wanted = isSea(dimension) ? wanted()
                : isZone(dimension) ? parse(ShaderConfig.zoneOptions()) : Map.<String, String>of();
        // With no options for this dimension, which covers every dimension but the two, the
        // running pack is used unchanged and nothing is cached.
        if (wanted.isEmpty()) return running;

        // The cache is checked by the identity of the running pack and by the contents of the
        // options map, so an equal config in a different order does not rebuild. MADE is a plain
        // HashMap touched only here, under packFor's lock.
        Made made = MADE.get(dimension);
        // Rebuild when the pack underneath changed or the wanted options did.
        if (made == null || made.from() != running || !wanted.equals(made.with())) {
            // Nothing is stored on this path, so the build is tried again on a later call.
            if (environment == null) return running; // Not resolved yet: try again later.
            ShaderPack pack;
            try {
                pack = copy(running, wanted, environment);
            } catch (LinkageError | Exception e) {
                // Iris internals can change between versions.
                LOGGER.warn("Could not build {}'s shader pack with its own options; using the pack as it is", dimension, e);
                // LinkageError is caught as well, so a missing Iris class or method falls back to
                // the running pack instead of propagating.
                pack = null;
            }
            // A failed build is stored as a Made with a null pack, and so is a copy with none of
            // the options applicable, so neither is retried until running or wanted changes.
            made = new Made(pack, running, wanted);
            MADE.put(dimension, made);
        }
        return made.pack() != null ? made.pack() : running;
    }

    /** Config entries {@code KEY=VALUE} to options, trimmed, last wins. */
    private static Map<String, String> parse(List<? extends String> entries) {
        var wanted = new LinkedHashMap<String, String>();
        for (String entry : entries) {
            int equals = entry.indexOf('=');
            // An entry with no '=', or with '=' first, is skipped. Entries "A = 1" and "A=2" give
            // A=2, because later entries replace earlier ones.
            if (equals > 0) {
                wanted.put(entry.substring(0, equals).trim(), entry.substring(equals + 1).trim());
            }
        }
        return wanted;
    }

    /**
     * The sea's options: the configured water fog density when above zero, then the configured sea
     * options, which win if they name the density too.
     */
    private static Map<String, String> wanted() {
        var wanted = new LinkedHashMap<String, String>();
        double density = ShaderConfig.waterFogDensity();
        // Example: density 0.5 and a sea entry "WATER_FOG_DENSITY=0.8" give WATER_FOG_DENSITY=0.8.
        // A density of 0 or less adds nothing, and with no sea entries the map is then empty,
        // which makes packFor use the running pack.
        if (density > 0) wanted.put(OPTION, String.valueOf(density));
        for (String entry : ShaderConfig.seaOptions()) {
            int equals = entry.indexOf('=');
            if (equals > 0) wanted.put(entry.substring(0, equals).trim(), entry.substring(equals + 1).trim());
        }
        return wanted;
    }

    /**
     * The standard environment defines, created on the first render-thread call and kept;
     * {@code null} before that.
     */
    @Nullable
    private static ImmutableList<StringPair> environment() {
        var known = environment;
        if (known != null) return known;
        // Off the render thread, before the first resolution, null is returned and nothing is
        // cached.
        if (!RenderSystem.isOnRenderThread()) return null;
        known = StandardMacros.createStandardEnvironmentDefines();
        // Only packFor calls this, under its lock, so the defines are created once.
        environment = known;
        return known;
    }

    /**
     * The running pack rebuilt from its own directory with all its current option values and the
     * wanted ones on top, or {@code null} when the pack has none of the wanted options.
     */
    private static ShaderPack copy(ShaderPack running, Map<String, String> wanted,
                                   ImmutableList<StringPair> environment) throws Exception {
        MutableOptionValues values = running.getShaderPackOptions().getOptionValues().mutableCopy();

        var options = new HashMap<String, String>(values.getStringValues());
        // Boolean values are folded in as "true" or "false" text, so the new pack gets every
        // current option as a string.
        values.getBooleanValues().forEach((key, on) -> options.put(key, Boolean.toString(on)));

        // Boolean options are parsed as booleans; string options are moved to the nearest value
        // the pack allows; options the pack does not have are skipped.
        OptionSet set = running.getShaderPackOptions().getOptionSet();
        var changed = new StringBuilder();
        for (var option : wanted.entrySet()) {
            String key = option.getKey();
            String value = option.getValue();
            if (set.isBooleanOption(key)) {
                // Boolean.parseBoolean treats only "true", in any case, as true, so "on", "1" or
                // "yes" set the option to false.
                options.put(key, Boolean.toString(Boolean.parseBoolean(value)));
            } else if (set.getStringOptions().containsKey(key)) {
                options.put(key, nearestAllowed(set.getStringOptions().get(key), value));
            } else {
                continue; // The pack has no such option.
            }
            // The logged value is the one actually stored, after being moved to the nearest
            // allowed value.
            changed.append(' ').append(key).append('=').append(options.get(key));
        }
        // Nothing the pack can take.
        if (changed.isEmpty()) return null;
        // ShaderLog throttles this per kind, so rebuilds in quick succession log at most once a
        // second.
        ShaderLog.info("sea shader options", "a dimension's own shader pack built with" + changed);

        // root() can throw for a zip pack that cannot be opened; packFor catches that and falls
        // back to the running pack.
        return new ShaderPack(root(), options, environment);
    }

    /**
     * The value itself when the option allows any value or this one; otherwise the allowed value
     * numerically nearest to it.
     */
    private static String nearestAllowed(MergedStringOption option, String value) {
        List<String> allowed = option.getOption().getAllowedValues();
        // Example: with allowed values 0.25, 0.5 and 1.0, "0.7" gives "0.5" (0.2 off, against
        // 0.3). An exact match, or an option with no list, returns the value as given.
        if (allowed.isEmpty() || allowed.contains(value)) return value;
        double wanted;
        try {
            wanted = Double.parseDouble(value);
        } catch (NumberFormatException notANumber) {
            return value; // Not a number: keep it as given.
        }
        String nearest = value;
        double best = Double.MAX_VALUE;
        for (String candidate : allowed) {
            try {
                double off = Math.abs(Double.parseDouble(candidate) - wanted);
                // Strict less-than keeps the first of two equally near candidates. Allowed values
                // that are not numbers are skipped, and if none are numbers the value is kept.
                if (off < best) { best = off; nearest = candidate; }
            } catch (NumberFormatException ignored) {}
        }
        return nearest;
    }

    /**
     * The running pack's root: its directory, or for a zip pack the root Iris' own zip loader
     * opens (called by reflection, as it is private).
     */
    private static Path root() throws Exception {
        Path path = Iris.getShaderpacksDirectory().resolve(Iris.getCurrentPackName());
        // A name that is neither a directory nor ends in .zip is returned as it is.
        if (!Files.isDirectory(path) && path.toString().endsWith(".zip")) {
            Method open = Iris.class.getDeclaredMethod("loadExternalZipShaderpack", Path.class);
            open.setAccessible(true);
            @SuppressWarnings("unchecked")
            Optional<Path> expanded = (Optional<Path>) open.invoke(null, path);
            // An empty result throws NoSuchElementException, which packFor catches like any
            // reflection failure.
            path = expanded.orElseThrow();
        }
        return path;
    }

    /**
     * A built copy ({@code null} when none), the pack it was built from and the options it was
     * built with.
     */
    private record Made(ShaderPack pack, ShaderPack from, Map<String, String> with) {}
}
