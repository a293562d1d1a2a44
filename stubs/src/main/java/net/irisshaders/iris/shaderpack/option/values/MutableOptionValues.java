// Stand-in for Iris' MutableOptionValues: a pack's option values that differ from its defaults, editable.
package net.irisshaders.iris.shaderpack.option.values;

import net.irisshaders.iris.shaderpack.option.MergedStringOption;
import net.irisshaders.iris.shaderpack.option.OptionSet;

import java.util.HashMap;
import java.util.Map;

public class MutableOptionValues implements OptionValues {
    private final OptionSet options;
    private final Map<String, Boolean> booleanValues;
    private final Map<String, String> stringValues;

    public MutableOptionValues(OptionSet options, Map<String, Boolean> booleanValues, Map<String, String> stringValues) {
        this.options = options;
        this.booleanValues = new HashMap<>(booleanValues);
        this.stringValues = new HashMap<>(stringValues);
    }

    public Map<String, Boolean> getBooleanValues() { return booleanValues; }

    public Map<String, String> getStringValues() { return stringValues; }

    @Override
    public String getStringValueOrDefault(String name) {
        if (stringValues.containsKey(name)) return stringValues.get(name);
        if (booleanValues.containsKey(name)) return Boolean.toString(booleanValues.get(name));
        MergedStringOption option = options.getStringOptions().get(name);
        if (option != null) return option.getOption().getDefaultValue();
        return options.isBooleanOption(name) ? Boolean.toString(options.getBooleanDefault(name)) : null;
    }

    @Override
    public MutableOptionValues mutableCopy() {
        return new MutableOptionValues(options, booleanValues, stringValues);
    }
}
