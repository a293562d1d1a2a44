// Stand-in for Citadel's AdvancedEntityModel: an entity model built from AdvancedModelBox parts.
package com.github.alexthe666.citadel.client.model;

import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public abstract class AdvancedEntityModel<T extends Entity> extends EntityModel<T> {
    /** Every part, children included, in a fixed order. */
    public abstract Iterable<AdvancedModelBox> getAllParts();

    public abstract Iterable<BasicModelPart> parts();

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    public void resetToDefaultPose() {
        getAllParts().forEach(AdvancedModelBox::resetToDefaultPose);
    }

    /** Drawing does nothing on the stand-in. */
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
    }
}
