// Stand-in for Iris' PatchShaderType: the shader stages a program's sources are patched for.
package net.irisshaders.iris.pipeline.transform;

public enum PatchShaderType {
    VERTEX, GEOMETRY, TESS_CONTROL, TESS_EVAL, FRAGMENT, COMPUTE
}
