// Stand-in for Citadel's AdvancedEntityModel: an entity model built from AdvancedModelBox parts (one root box unless a model has its own).
package com.github.alexthe666.citadel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public abstract class AdvancedEntityModel<T extends Entity> extends EntityModel<T> {
    /** The one box of a model that has no jointed parts of its own. */
    private final AdvancedModelBox root = new AdvancedModelBox("root");

    /** Every part, children included, in a fixed order; by default the one root box (jointed models override this). */
    public Iterable<AdvancedModelBox> getAllParts() {
        return List.of(root);
    }

    /** By default the model keeps its default pose. */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        resetToDefaultPose();
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    public void resetToDefaultPose() {
        getAllParts().forEach(AdvancedModelBox::resetToDefaultPose);
    }

    /** Drawing does nothing on the stand-in. */
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
    }
}
