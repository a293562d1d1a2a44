// Stand-in for Alex's Caves' HullbreakerModel: the hullbreaker's jointed body (root, two body segments, head and jaw, three tail segments).
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import java.util.List;

public class HullbreakerModel extends AdvancedEntityModel<HullbreakerEntity> {
    public boolean straighten;
    private final AdvancedModelBox root = new AdvancedModelBox("root");
    private final AdvancedModelBox body = new AdvancedModelBox("body");
    private final AdvancedModelBox body2 = new AdvancedModelBox("body2");
    private final AdvancedModelBox tail = new AdvancedModelBox("tail");
    private final AdvancedModelBox head = new AdvancedModelBox("head");
    private final AdvancedModelBox jaw = new AdvancedModelBox("jaw");
    private final AdvancedModelBox tail2 = new AdvancedModelBox("tail2");
    private final AdvancedModelBox tail3 = new AdvancedModelBox("tail3");
    private final List<AdvancedModelBox> all = List.of(root, body, body2, tail, head, jaw, tail2, tail3);

    public HullbreakerModel() {
        root.setRotationPoint(0, 24, 0);
        body.setRotationPoint(0, 0, 0);
        body2.setRotationPoint(0, 0, 16);
        tail.setRotationPoint(0, 0, 16);
        head.setRotationPoint(0, 0, -24);
        jaw.setRotationPoint(0, 4, -8);
        tail2.setRotationPoint(0, 0, 16);
        tail3.setRotationPoint(0, 0, 16);
        root.addChild(body);
        body.addChild(body2);
        body2.addChild(tail);
        tail.addChild(tail2);
        tail2.addChild(tail3);
        body.addChild(head);
        head.addChild(jaw);
        all.forEach(AdvancedModelBox::updateDefaultPose);
    }

    @Override
    public Iterable<AdvancedModelBox> getAllParts() {
        return all;
    }

    /** A swimming wave down the tail; straightened models keep the default pose. */
    @Override
    public void setupAnim(HullbreakerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        if (straighten) return;
        float swing = Math.min(1.0F, limbSwingAmount);
        tail.rotateAngleY = 0.3F * swing * (float) Math.sin(limbSwing * 0.3F);
        tail2.rotateAngleY = 0.3F * swing * (float) Math.sin(limbSwing * 0.3F - 0.5F);
        tail3.rotateAngleY = 0.3F * swing * (float) Math.sin(limbSwing * 0.3F - 1.0F);
        head.rotateAngleY = netHeadYaw * (float) Math.PI / 180.0F * 0.25F;
        head.rotateAngleX = headPitch * (float) Math.PI / 180.0F * 0.25F;
    }
}
