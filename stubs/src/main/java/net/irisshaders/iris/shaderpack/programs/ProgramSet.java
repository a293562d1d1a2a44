// Stand-in for Iris' ProgramSet: the programs a shader pack provides for one dimension.
package net.irisshaders.iris.shaderpack.programs;

import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;

public class ProgramSet {
    private final ShaderPack pack;
    private final NamespacedId dimension;

    public ProgramSet(ShaderPack pack, NamespacedId dimension) {
        this.pack = pack;
        this.dimension = dimension;
    }

    public ShaderPack getPack() { return pack; }

    public NamespacedId getDimension() { return dimension; }
}
