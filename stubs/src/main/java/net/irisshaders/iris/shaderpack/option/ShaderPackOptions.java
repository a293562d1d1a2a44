// Stand-in for Iris' ShaderPackOptions: a pack's declared options and the values applied to them.
package net.irisshaders.iris.shaderpack.option;

import net.irisshaders.iris.shaderpack.option.values.MutableOptionValues;
import net.irisshaders.iris.shaderpack.option.values.OptionValues;

public class ShaderPackOptions {
    private final OptionSet optionSet;
    private final MutableOptionValues optionValues;

    public ShaderPackOptions(OptionSet optionSet, MutableOptionValues optionValues) {
        this.optionSet = optionSet;
        this.optionValues = optionValues;
    }

    public OptionSet getOptionSet() { return optionSet; }

    public OptionValues getOptionValues() { return optionValues; }
}
