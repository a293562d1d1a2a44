/*
 * Draws the hippocampus chest on top of the usual hippocampus rendering by overriding the
 * renderer's m_7392_.
 */
package com.lorrato.abyssalascentcore.mixins.compat.mots;

import com.lorrato.abyssalascentcore.client.entity.hippocampus.HippocampusChestRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com.cerbon.myths_of_the_sea.entity.custom.hippocampus.HippocampusEntityRenderer", remap = false)
public abstract class MixinHippocampusRendererChest extends EntityRenderer<Entity> {

    protected MixinHippocampusRendererChest(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // The super call runs first, so the entity is drawn before HippocampusChestRenderer adds
        // to the same pose stack and buffers. Yaw is not passed on; only partialTick and light
        // are.
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        HippocampusChestRenderer.render(entity, partialTick, poseStack, buffers, light);
    }
}
