// Stand-in for Iris' WorldRenderingPipeline: the shader programs one dimension is drawn with.
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
    void destroy();
}
