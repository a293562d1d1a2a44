// Stand-in for Iris' StringOption: a shader pack option with a default value and the values it allows.
package net.irisshaders.iris.shaderpack.option;

import com.google.common.collect.ImmutableList;

public class StringOption {
    private final String name;
    private final String defaultValue;
    private final ImmutableList<String> allowedValues;

    public StringOption(String name, String defaultValue, ImmutableList<String> allowedValues) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.allowedValues = allowedValues;
    }

    public String getName() { return name; }

    public String getDefaultValue() { return defaultValue; }

    public ImmutableList<String> getAllowedValues() { return allowedValues; }
}
