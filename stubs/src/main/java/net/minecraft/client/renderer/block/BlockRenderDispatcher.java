// Stand-in for Minecraft's BlockRenderDispatcher: block models and the model renderer; drawing does nothing.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockModelShaper m_110907_() { return blockModelShaper; }
    public ModelBlockRenderer m_110937_() { return modelRenderer; }
    public BakedModel m_110910_(BlockState state) { return blockModelShaper.m_110893_(state); }
}
