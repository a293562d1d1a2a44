// Stand-in for Iris' ShaderPack: a pack read from its root, with the options its sources declare and the values applied.
package net.irisshaders.iris.shaderpack;

import com.google.common.collect.ImmutableList;
import net.irisshaders.iris.helpers.StringPair;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.option.MergedStringOption;
import net.irisshaders.iris.shaderpack.option.OptionSet;
import net.irisshaders.iris.shaderpack.option.ShaderPackOptions;
import net.irisshaders.iris.shaderpack.option.StringOption;
import net.irisshaders.iris.shaderpack.option.values.MutableOptionValues;
import net.irisshaders.iris.shaderpack.programs.ProgramSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ShaderPack {
    /** {@code [//]#define NAME [value] // comment [a b c]}: an option line of a pack source. */
    private static final Pattern DEFINE = Pattern.compile(
            "^\\s*(//)?\\s*#define\\s+([A-Za-z_][A-Za-z0-9_]*)(?:\\s+([^\\s/]+))?\\s*//(.*)$");
    private static final Pattern ALLOWED = Pattern.compile("\\[([^\\]]*)\\]");

    private final Path root;
    private final ShaderPackOptions shaderPackOptions;
    private final Map<NamespacedId, ProgramSet> programSets = new HashMap<>();

    public ShaderPack(Path root, Map<String, String> changedConfigs, ImmutableList<StringPair> environmentDefines)
            throws IOException {
        this.root = root;
        Map<String, Boolean> booleans = new LinkedHashMap<>();
        Map<String, MergedStringOption> strings = new LinkedHashMap<>();
        Path sources = Files.isDirectory(root.resolve("shaders")) ? root.resolve("shaders") : root;
        if (Files.isDirectory(sources)) {
            try (Stream<Path> files = Files.walk(sources)) {
                // In this stub, options come from the #define lines of every source file under the
                // pack, unlike Iris, which follows the files its programs include and also reads
                // const option declarations.
                for (Path file : (Iterable<Path>) files.filter(ShaderPack::isSource).sorted()::iterator) {
                    readOptions(Files.readAllLines(file), booleans, strings);
                }
            }
        }
        OptionSet set = new OptionSet(booleans, strings);
        Map<String, Boolean> booleanValues = new HashMap<>();
        Map<String, String> stringValues = new HashMap<>();
        changedConfigs.forEach((name, value) -> {
            if (set.isBooleanOption(name)) booleanValues.put(name, Boolean.parseBoolean(value));
            else if (strings.containsKey(name)) stringValues.put(name, value);
        });
        this.shaderPackOptions = new ShaderPackOptions(set, new MutableOptionValues(set, booleanValues, stringValues));
    }

    private static boolean isSource(Path file) {
        String name = file.getFileName().toString();
        return Files.isRegularFile(file) && (name.endsWith(".glsl") || name.endsWith(".fsh") || name.endsWith(".vsh")
                || name.endsWith(".gsh") || name.endsWith(".csh") || name.endsWith(".tcs") || name.endsWith(".tes")
                || name.endsWith(".inc"));
    }

    private static void readOptions(List<String> lines, Map<String, Boolean> booleans, Map<String, MergedStringOption> strings) {
        for (String line : lines) {
            Matcher m = DEFINE.matcher(line);
            if (!m.matches()) continue;
            boolean commented = m.group(1) != null;
            String name = m.group(2);
            String value = m.group(3);
            if (value == null) {
                booleans.putIfAbsent(name, !commented);
            } else if (!commented && !strings.containsKey(name)) {
                Matcher allowed = ALLOWED.matcher(m.group(4));
                ImmutableList<String> values = allowed.find()
                        ? ImmutableList.copyOf(allowed.group(1).trim().split("\\s+")) : ImmutableList.of();
                strings.put(name, new MergedStringOption(new StringOption(name, value, values)));
            }
        }
    }

    public Path getRoot() { return root; }

    public ShaderPackOptions getShaderPackOptions() { return shaderPackOptions; }

    /**
     * Each dimension gets a cached ProgramSet that holds only the pack and the dimension, unlike
     * Iris, which reads the pack's program sources for it.
     */
    public synchronized ProgramSet getProgramSet(NamespacedId dimension) {
        return programSets.computeIfAbsent(dimension, d -> new ProgramSet(this, d));
    }
}
