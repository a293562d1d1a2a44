// Stand-in for Alex's Caves' QuarrySmasherModel: the model drawn for the QuarrySmasherEntity; posing keeps its default pose.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;
import java.util.List;

public class QuarrySmasherModel extends AdvancedEntityModel<QuarrySmasherEntity> {
    private final AdvancedModelBox root = new AdvancedModelBox("root");

    @Override
    public Iterable<AdvancedModelBox> getAllParts() {
        return List.of(root);
    }

    @Override
    public Iterable<BasicModelPart> parts() {
        return List.of(root);
    }

    @Override
    public void setupAnim(QuarrySmasherEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        resetToDefaultPose();
    }
}
