// Stand-in for Minecraft's SkullBlockRenderer: the skull block entity renderer, its skin table and its models by skull type.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.SkullModelBase;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

public class SkullBlockRenderer implements BlockEntityRenderer<SkullBlockEntity> {
    public static final Map<SkullBlock.Type, ResourceLocation> f_112519_ = new HashMap<>();
    /** The model of each skull type, as the mods register them in Forge's CreateSkullModels when the client boots. */
    public static final Map<SkullBlock.Type, SkullModelBase> MODELS = new HashMap<>();

    public SkullBlockRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(SkullBlockEntity skull, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {}
}
