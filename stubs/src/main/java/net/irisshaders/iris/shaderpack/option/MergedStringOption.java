// Stand-in for Iris' MergedStringOption: a string option as found across a pack's files.
package net.irisshaders.iris.shaderpack.option;

public class MergedStringOption {
    private final StringOption option;

    public MergedStringOption(StringOption option) {
        this.option = option;
    }

    public StringOption getOption() { return option; }
}
