// Stand-in for Alex's Caves' QuarryBlockRenderer: draws a quarry block entity; drawing does nothing.
package com.github.alexmodguy.alexscaves.client.render.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;

public class QuarryBlockRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    public QuarryBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(T blockEntity, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    }
}
