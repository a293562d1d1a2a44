// Stand-in for Iris' OptionValues: the values a pack's options are set to, falling back to the declared defaults.
package net.irisshaders.iris.shaderpack.option.values;

public interface OptionValues {
    String getStringValueOrDefault(String name);

    MutableOptionValues mutableCopy();
}
