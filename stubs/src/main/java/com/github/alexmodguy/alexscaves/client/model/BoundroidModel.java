// Stand-in for Alex's Caves' BoundroidModel: the model drawn for the Entity; posing keeps its default pose.
package com.github.alexmodguy.alexscaves.client.model;

import net.minecraft.world.entity.Entity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;
import java.util.List;

public class BoundroidModel extends AdvancedEntityModel<Entity> {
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
    public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        resetToDefaultPose();
    }
}
