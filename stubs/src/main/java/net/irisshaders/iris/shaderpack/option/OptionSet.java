// Stand-in for Iris' OptionSet: the boolean and string options a shader pack declares.
package net.irisshaders.iris.shaderpack.option;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class OptionSet {
    private final ImmutableMap<String, Boolean> booleanOptions;
    private final ImmutableMap<String, MergedStringOption> stringOptions;

    public OptionSet(Map<String, Boolean> booleanDefaults, Map<String, MergedStringOption> stringOptions) {
        this.booleanOptions = ImmutableMap.copyOf(booleanDefaults);
        this.stringOptions = ImmutableMap.copyOf(stringOptions);
    }

    public boolean isBooleanOption(String name) { return booleanOptions.containsKey(name); }

    public boolean getBooleanDefault(String name) { return booleanOptions.getOrDefault(name, false); }

    public ImmutableMap<String, Boolean> getBooleanOptions() { return booleanOptions; }

    public ImmutableMap<String, MergedStringOption> getStringOptions() { return stringOptions; }
}
