// Stand-in for Iris' transform Parameters: what a shader source patch is made for.
package net.irisshaders.iris.pipeline.transform.parameter;

import net.irisshaders.iris.pipeline.transform.PatchShaderType;

public class Parameters {
    private PatchShaderType type;

    public PatchShaderType getType() { return type; }

    public void setType(PatchShaderType type) { this.type = type; }
}
