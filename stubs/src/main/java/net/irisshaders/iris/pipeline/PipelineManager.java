// Stand-in for Iris' PipelineManager: one rendering pipeline per dimension, made on demand by a factory.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PipelineManager {
    private final Function<NamespacedId, WorldRenderingPipeline> pipelineFactory;
    private final Map<NamespacedId, WorldRenderingPipeline> pipelinesPerDimension = new HashMap<>();
    private WorldRenderingPipeline pipeline;

    public PipelineManager(Function<NamespacedId, WorldRenderingPipeline> pipelineFactory) {
        this.pipelineFactory = pipelineFactory;
    }

    /** Makes (or reuses) the dimension's pipeline and makes it current. */
    public WorldRenderingPipeline preparePipeline(NamespacedId currentDimension) {
        pipeline = pipelinesPerDimension.computeIfAbsent(currentDimension, pipelineFactory);
        return pipeline;
    }

    public WorldRenderingPipeline getPipelineNullable() { return pipeline; }

    public void destroyPipeline() {
        pipelinesPerDimension.values().forEach(WorldRenderingPipeline::destroy);
        pipelinesPerDimension.clear();
        pipeline = null;
    }
}
