// Stand-in for Minecraft's BlockModelShaper: the baked model of each block state.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    public final Map<BlockState, BakedModel> models = new HashMap<>();

    /**
     * Unknown states give null here; Minecraft returns its missing model.
     */
    public BakedModel m_110893_(BlockState state) { return models.get(state); }

    public TextureAtlasSprite m_110882_(BlockState state) {
        BakedModel model = m_110893_(state);
        return model == null ? null : model.m_6160_();
    }
}
